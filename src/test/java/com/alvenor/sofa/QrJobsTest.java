/*
 * Robolectric tests, run with native graphics so QR bitmaps can really be encoded and decoded,
 * that drive the app through AppDriver and check room QR codes: showing a stored room's code,
 * importing a room from a gallery picture or a camera frame, the permission prompts before each,
 * the dialogs for sofas or names already stored, the five-room limit, and T_Room's parsing rules.
 * Helpers build codes by hand (code and rec), write them as PNG files, and read T_Room and T_Sofa
 * back as sorted strings for comparison. The @After hook quits the driver after every test.
 */
package com.alvenor.sofa;

import static com.alvenor.sofa.AppDriver.db;
import static com.alvenor.sofa.AppDriver.sofas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.home.MainActivity;
import com.alvenor.sofa.activity.home.QRCodeActivity;
import com.alvenor.sofa.activity.home.QRScanActivity;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/** Show a room's QR code, import a room from a QR code (gallery and camera), and the code's rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrJobsTest {
    /** A two-seat sofa in room Living, slot 1 at cell 8 turned to direction 4; another at cell 10, direction 1. */
    static final String S1 = "C0:11:22:33:44:01 0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207011F000000A1B2C3D4E5010257 room=Living slot1=8,4";
    /**
     * Second sofa of room Living, slot 1 at cell 10, direction 1; the tests expect it stored as
     * 1,3 with direction 1.
     */
    static final String S3 = "C0:11:22:33:44:03 0201060B09416C76656E6F72446576030323151AFF5900C0112233440301010207011F000000A1B2C3D4E6010257 room=Living slot1=10,1";
    /**
     * Room names are measured and hex-encoded in this charset, so a common Chinese character takes
     * two of the eight name bytes.
     */
    static final Charset GB = Charset.forName("GB18030");

    /**
     * A fresh driver for each test instance; a test that restarts the app mid-way calls quit on it
     * first, then home again.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void quit() {
        app.quit();
    }



    /** Starts on home (the first-sofa guide, if it comes, closed). */
    private void home() {
        app.start();
        app.settle(1000);
        // Anything other than MainActivity on top is taken to be the guide, and one back press
        // closes it.
        if (!(app.top() instanceof MainActivity)) app.back();
    }

    /** Connect on home: the sofas in room Living register, the room list opens, a tap stores Living. */
    private void storeLiving() {
        app.click("circle_logo");
        // The long wait gives the connection time to register the sofas before the room list is
        // tapped.
        app.settle(12000);
        app.click("=Living");
        app.settle(3000);
    }

    /** A room's code as the QR holds it: 8 bytes of name (space padded), then a record a sofa. */
    static String code(String name, String... records) {
        StringBuilder n = new StringBuilder(name);
        while (n.toString().getBytes(GB).length < 8) n.append(' ');
        StringBuilder hex = new StringBuilder();
        // Masking keeps each byte in 0..255, so every byte yields exactly two lowercase hex
        // digits.
        for (byte b : n.toString().getBytes(GB)) hex.append(String.format("%02x", b & 0xff));
        // Records are appended unchecked, which lets the tests build malformed codes.
        for (String r : records) hex.append(r);
        // The Base64 wraps the ASCII hex text, not the raw bytes; NO_WRAP keeps it one line.
        return Base64.encodeToString(hex.toString().getBytes(), Base64.NO_WRAP);
    }

    /** Sofa C0:11:22:33:44:NN (address reversed), a type, two seats, three motors; its cell and direction. */
    static String rec(int nn, int type, int cell, int dir) {
        // rec(1, 1, 8, 4) gives aaff, 01443322 11c0, 01, 0207011f000000, 08, 04: 36 hex chars, 18
        // bytes; the type byte plus the seven after it is what T_Sofa stores as deviceInfo
        // 010207011f000000.
        return String.format("aaff%02x443322" + "11c0" + "%02x0207011f000000%02x%02x", nn, type, cell, dir);
    }

    private static File png(Bitmap b) throws Exception {
        // Temporary picture, removed when the JVM exits.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    private static File qr(String text) throws Exception {
        return png(QRCodeEncoder.syncEncodeQRCode(text, 400));
    }

    /** The camera sees this code once spotting has (re)started. */
    private void scan(String text) throws Exception {
        // Waits first so the frame reaches the scanner after it has started spotting again, e.g.
        // after a dialog closes.
        app.settle(2100);
        app.frame("view_qr_scan", qr(text));
    }

    /** The gallery, asked by the album button's picker, returns this picture. */
    private void pick(final File picture) {
        app.click("text_photo");
        // Reads the first outside request without removing it, so it must be the gallery picker.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(0).intent.getAction());
        app.awaitBackground(new Runnable() {
            @Override
            public void run() {
                app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            }
        });
    }

    /** The room's sofas as stored: address, type, device info, slot 1 cell and direction. */
    private static List<String> sofasOf(String room) {
        SQLiteDatabase db = db();
        // Ordered by address so lists compare in a fixed order; a row reads like C0:11:22:33:44:01
        // 1 010207011f000000 1,1 4.
        Cursor c = db.rawQuery("SELECT address, type, deviceInfo, loaction1X, loaction1Y, direction1 FROM T_Sofa"
                + " WHERE roomName = ? ORDER BY address", new String[]{room});
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getString(2) + " " + c.getInt(3) + ","
                    + c.getInt(4) + " " + c.getInt(5));
        }
        c.close();
        db.close();
        return rows;
    }

    private static List<String> rooms() {
        SQLiteDatabase db = db();
        List<String> names = new ArrayList<>();
        for (Room r : T_Room.getAllNoOrder(db)) names.add(r.name);
        db.close();
        // Sorted here because getAllNoOrder promises no order.
        Collections.sort(names);
        return names;
    }

    /** Stores a room with the sofas of these records, as a saved layout would. */
    private static void storeRoom(String name, String... records) {
        SQLiteDatabase db = db();
        T_Room.add(db, new Room(name));
        // Sofas come from the same parser that imports use, so stored cells match those of a
        // scanned code.
        T_Sofa.addAll(db, T_Room.parseBase64StrToSofas(code(name, records)), name, 1);
        db.close();
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void assertQrScreen(String room, String code) {
        assertTrue(app.top() instanceof QRCodeActivity);
        assertEquals(room, text(app, "tv_room_name"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.find("iv_qrcode")).getDrawable()).getBitmap();
        // Decoding the bitmap on screen must give back exactly the stored code text.
        assertEquals(code, QRCodeDecoder.syncDecodeQRCode(shown));
    }

    @Test
    public void storedRoomShowsItsCodeFromHomePopupAndFromCurrentRoomDialog() throws Exception {
        sofas(S1, S3);
        AppDriver.phone();
        home();
        storeLiving();
        SQLiteDatabase db = db();
        // The code of Living for slot 1, read straight from the database as the reference.
        String code = T_Room.getBase64ByRoomName(db, "Living", 1);
        db.close();
        assertEquals(Arrays.asList("C0:11:22:33:44:01", "C0:11:22:33:44:03"), addresses(T_Room.parseBase64StrToSofas(code)));

        assertTrue(app.top() instanceof SofaControlActivity);
        // Opens the current-room dialog, then its QR button.
        app.click("rl_nowroom");
        app.click("iv_qr");
        assertQrScreen("Living", code);
        // Two back presses return to home, as the next assert checks.
        app.back();
        app.back();

        assertTrue(app.top() instanceof MainActivity);
        app.click("imagee_qrcode");
        app.click("=Living");
        assertQrScreen("Living", code);
    }

    private static List<String> addresses(List<Sofa> sofas) {
        List<String> out = new ArrayList<>();
        for (Sofa s : sofas) out.add(s.getAddress());
        return out;
    }

    @Test
    public void galleryPictureOfAShownCodeStoresTheSameRoomOnAnEmptyApp() throws Exception {
        sofas(S1, S3);
        AppDriver.phone();
        home();
        storeLiving();
        SQLiteDatabase db = db();
        // Uses the room's own scene id, so the picture holds exactly what the app would show.
        File picture = qr(T_Room.getBase64ByRoomName(db, "Living", T_Sofa.getSceneIdByRoomName(db, "Living")));
        db.close();
        List<String> before = sofasOf("Living");
        // S1's slot1=8,4 is stored as cell 1,1, direction 4.
        assertEquals("C0:11:22:33:44:01 1 010207011f000000 1,1 4", before.get(0));

        // Quits, then empties both tables so the import runs on an app with no rooms.
        app.quit();
        db = db();
        db.delete("T_Room", null, null);
        db.delete("T_Sofa", null, null);
        db.close();
        home();
        app.click("image_scan");
        // A plain white picture holds no code, so the import must refuse it and stay on the scan
        // screen.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(png(blank));
        assertEquals("No valid QR code found.", AppDriver.toast());
        assertTrue(app.top() instanceof QRScanActivity);

        pick(picture);
        app.settle(5000);
        assertTrue(app.top() instanceof SofaControlActivity);
        assertEquals(Arrays.asList("Living"), rooms());
        // The imported rows equal the original ones, address, device info, cell and direction
        // alike.
        assertEquals(before, sofasOf("Living"));
    }

    @Test
    public void cameraFrameOfACodeThatIsNoRoomSaysNotParsedThenARoomIsStoredWithoutSofasInSight() throws Exception {
        // No sofas in sight, so the import cannot reach any.
        sofas();
        AppDriver.phone();
        home();
        app.click("image_scan");
        scan("hello");
        assertEquals("No valid QR code found.", AppDriver.toast());
        assertTrue(app.top() instanceof QRScanActivity);

        scan(code("Den", rec(1, 1, 8, 1), rec(3, 1, 10, 1)));
        app.settle(6000);
        assertEquals("No sofa found nearby.", AppDriver.toast());
        assertTrue(app.top() instanceof MainActivity);
        // Den is stored with both sofas even though none was found; cell 8 reads as 1,1 and cell
        // 10 as 1,3.
        assertEquals(Arrays.asList("C0:11:22:33:44:01 1 010207011f000000 1,1 1",
                "C0:11:22:33:44:03 1 010207011f000000 1,3 1"), sofasOf("Den"));
    }

    @Test
    public void cameraPermissionBeforeTheScanScreenAndStoragePermissionBeforeTheGallery() {
        AppDriver.phone();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        home();
        app.click("image_scan");
        // The scan screen does not open until the camera is granted.
        assertTrue(app.top() instanceof MainActivity);
        grantAsked(Manifest.permission.CAMERA);
        assertTrue(app.top() instanceof QRScanActivity);

        app.click("text_photo");
        assertTrue(app.top() instanceof QRScanActivity);
        grantAsked(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only after storage is granted does the gallery picker go out.
        assertEquals(Intent.ACTION_GET_CONTENT, app.outside.get(0).intent.getAction());
    }

    /** The top screen asked the system (and nothing else) for this permission alone; the user grants it. */
    private void grantAsked(String permission) {
        assertEquals(1, app.outside.size());
        // Removed, so the next outside request is at index 0 again.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", app.outside.remove(0).intent.getAction());
        Activity a = app.top();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Robolectric records the request without answering, so the test hands the grant to the
        // activity itself.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        app.settle(100);
    }

    @Test
    public void sofasAlreadyStoredAreDroppedOnNoKeptOnYesAndAllDroppedStopsTheImport() throws Exception {
        sofas(S1, S3);
        AppDriver.phone();
        home();
        // Other already holds sofa 01, which the Living code also carries.
        storeRoom("Other", rec(1, 1, 8, 1));
        app.click("image_scan");
        scan(code("Living", rec(1, 1, 8, 1), rec(3, 1, 10, 1)));
        assertTrue(app.screen().contains("Some sofas in this code are already saved."));
        // No drops the sofas already stored and imports the rest.
        app.click("=No");
        app.settle(3000);
        assertTrue(app.top() instanceof SofaControlActivity);
        // Living keeps only sofa 03, while Other still holds sofa 01.
        assertEquals(Arrays.asList("C0:11:22:33:44:03 1 010207011f000000 1,3 1"), sofasOf("Living"));
        assertEquals(1, sofasOf("Other").size());

        app.back();
        app.click("image_scan");
        scan(code("Den", rec(3, 1, 20, 2)));
        // Yes keeps the stored sofa and takes it into the new room.
        app.click("=Yes");
        app.settle(3000);
        assertEquals(Arrays.asList("C0:11:22:33:44:03 1 010207011f000000 3,1 2"), sofasOf("Den"));
        // Living is no longer listed once its only sofa has moved to Den.
        assertEquals(Arrays.asList("Den", "Other"), rooms());

        app.back();
        app.click("image_scan");
        scan(code("Attic", rec(1, 1, 8, 1)));
        // With sofa 01 dropped nothing remains, so the import stops on the scan screen and no room
        // is added.
        app.click("=No");
        assertEquals("Every sofa in this code is already saved. Nothing to add.", AppDriver.toast());
        assertTrue(app.top() instanceof QRScanActivity);
        assertEquals(Arrays.asList("Den", "Other"), rooms());
    }

    @Test
    public void nameAlreadyStoredIsReplacedOrKeptAndTheFiveRoomLimitDeletesAPickedRoom() throws Exception {
        sofas(S1, S3);
        AppDriver.phone();
        home();
        // Four rooms plus Living make five, with sofa addresses 11..14 and 20, none of them in
        // sight.
        for (int i = 1; i <= 4; i++) storeRoom("R" + i, rec(0x10 + i, 1, 8, 1));
        storeRoom("Living", rec(0x20, 1, 8, 1));
        app.click("image_scan");
        String living = code("Living", rec(3, 1, 10, 1));
        scan(living);
        assertTrue(app.screen().contains("A room with this name already exists. Replace it?"));
        app.click("=Cancel");
        // Cancel left the old Living and its sofa 20 in place.
        assertEquals("C0:11:22:33:44:20", sofasOf("Living").get(0).substring(0, 17));
        // The same code is scanned again, this time to accept the replacement.
        scan(living);
        app.click("=OK");
        app.settle(3000);
        assertTrue(app.top() instanceof SofaControlActivity);
        assertEquals(Arrays.asList("C0:11:22:33:44:03 1 010207011f000000 1,3 1"), sofasOf("Living"));

        app.back();
        app.click("image_scan");
        String den = code("Den", rec(1, 1, 8, 1));
        scan(den);
        assertTrue(app.screen().contains("You can save up to 5 rooms."));
        app.click("=Cancel");
        assertEquals(Arrays.asList("Living", "R1", "R2", "R3", "R4"), rooms());
        scan(den);
        app.click("=OK");
        // Picks R2 as the room to delete so that Den fits.
        app.click("=R2");
        app.click("btn_sure");
        app.settle(3000);
        assertEquals(Arrays.asList("Den", "Living", "R1", "R3", "R4"), rooms());
        // Deleting R2 removed its sofas too.
        assertTrue(sofasOf("R2").isEmpty());
        assertEquals(1, sofasOf("Den").size());
    }

    @Test
    public void codeOfAStoredRoomKeepsNameCellsAndDirectionsOfEitherSlot() throws Exception {
        AppDriver.phone();
        SQLiteDatabase db = db();
        List<Sofa> sofas = T_Room.parseBase64StrToSofas(code("x", rec(1, 1, 8, 4), rec(3, 1, 1, 3), rec(4, 1, 36, 4)));
        // Slot 2 cell and direction for each of the three parsed sofas, set apart from slot 1.
        int[][] slot2 = {{2, 0, 4}, {0, 0, 3}, {5, 5, 3}};
        for (int i = 0; i < 3; i++) {
            sofas.get(i).setLoaction2X(slot2[i][0]);
            sofas.get(i).setLoaction2Y(slot2[i][1]);
            sofas.get(i).setDirection2(slot2[i][2]);
        }
        Sofa bed = new Sofa();
        bed.setAddress("C0:11:22:33:44:02");
        // A fourth sofa built from device info; its address is absent from every code read back
        // below.
        Sofa.parseSofaByDeviceInfo(bed, new byte[]{2, 1, 3, 5, 3, 0, 0, 0});
        sofas.add(bed);
        // Eight-byte, over-long and Chinese names, each stored under the same sofas.
        for (String name : new String[]{"Bedroom8", "客厅卧室", "Den", "LivingRoom", "客厅卧室间"}) {
            T_Sofa.addAll(db, sofas, name, 1);
            String one = T_Room.getBase64ByRoomName(db, name, 1);
            // Names are cut to eight bytes: LivingRoom reads LivingRo, the ten-byte Chinese name
            // loses its last character, and Den comes back without padding.
            assertEquals(name.startsWith("客") ? "客厅卧室" : name.substring(0, Math.min(8, name.length())),
                    T_Room.parseBase64StrToName(one));
            assertTrue(T_Room.pretreatmentParseBase64Str(one));
            List<Sofa> back = T_Room.parseBase64StrToSofas(one);
            assertEquals(Arrays.asList("C0:11:22:33:44:01", "C0:11:22:33:44:03", "C0:11:22:33:44:04"), addresses(back));
            // Cells 8, 1 and 36 read back as 1,1, 0,0 and 5,5, with their directions.
            assertEquals("1,1,4 0,0,3 5,5,4", cells(back));
            // The third argument picks the slot: 2 yields the slot 2 cells and directions set
            // above.
            back = T_Room.parseBase64StrToSofas(T_Room.getBase64ByRoomName(db, name, 2));
            assertEquals("2,0,4 0,0,3 5,5,3", cells(back));
        }
        // stored straight from a code: the same address and cell as the other parsers read
        assertTrue(T_Room.parseBase64StrToDataBase(db, code("Attic", rec(1, 1, 12, 4))));
        db.close();
        assertEquals(Arrays.asList("C0:11:22:33:44:01 1 010207011f000000 1,5 4"), sofasOf("Attic"));
    }

    /**
     * Slot 1 of each sofa as x,y,direction, joined by spaces.
     */
    private static String cells(List<Sofa> sofas) {
        StringBuilder sb = new StringBuilder();
        for (Sofa s : sofas) {
            sb.append(sb.length() == 0 ? "" : " ").append(s.getLoaction1X()).append(',').append(s.getLoaction1Y())
                    .append(',').append(s.getDirection1());
        }
        return sb.toString();
    }

    @Test
    public void malformedCodesAreRefusedAndReadOnlyUpToTheFirstBadRecord() {
        String good = rec(1, 1, 8, 1);
        // Not Base64, Base64 of non-hex text, a name with no records, a wrong header, a record of
        // 24 of 36 hex chars, and type 3.
        String[] refused = {
                "not base64!",
                Base64.encodeToString("hello world, no hex".getBytes(), Base64.NO_WRAP),
                code("Living"),
                code("Living", "bbee" + good.substring(4)),
                code("Living", good.substring(0, 24)),
                code("Living", rec(1, 3, 8, 1)),
        };
        for (String bad : refused) {
            assertFalse(bad, T_Room.pretreatmentParseBase64Str(bad));
            assertTrue(bad, T_Room.parseBase64StrToSofas(bad).isEmpty());
        }
        // A name of eight bytes that is refused even though a valid record follows.
        String badName = Base64.encodeToString(("81208120812081ff" + good).getBytes(), Base64.NO_WRAP);
        assertFalse(T_Room.pretreatmentParseBase64Str(badName));
        // Unreadable input gives an empty name, while a code with no records still yields its
        // name.
        assertEquals("", T_Room.parseBase64StrToName(refused[0]));
        assertEquals("Living", T_Room.parseBase64StrToName(refused[2]));

        // Reading stops at the type 3 record, so the valid sofa 04 after it is also lost.
        String firstGood = code("Living", good, rec(3, 3, 10, 1), rec(4, 1, 12, 1));
        assertTrue(T_Room.pretreatmentParseBase64Str(firstGood));
        assertEquals(Arrays.asList("C0:11:22:33:44:01"), addresses(T_Room.parseBase64StrToSofas(firstGood)));
        // A trailing record of 30 of 36 hex chars is ignored and the whole record before it is
        // kept.
        assertEquals("1,1,1", cells(T_Room.parseBase64StrToSofas(code("Living", good, good.substring(0, 30)))));
        // Cell 6 reads as 0,5 and cell 7 as 1,0, so the values fit a six-wide grid counted from 1.
        assertEquals("0,5,1 1,0,1", cells(T_Room.parseBase64StrToSofas(code("Living", rec(1, 1, 6, 1), rec(3, 1, 7, 1)))));
    }
}
