/*
 * Drives the app's connect paths under Robolectric against a scripted radio. A typical test names
 * the nearby sofas with AppDriver.sofas, seeds preferences or the database, starts the app, clicks
 * and lets time pass with settle, and then checks the top activity, dialog texts and the frames
 * BleManager wrote. Those frames are read back from the BleManager log tag, so every frame
 * assertion depends on that log line format. The last tests call BleManager, Sofa and
 * RegisterCallBackRelegate directly to pin down the parsing and registration rules the screens
 * rest on. quit closes the driver and clears the radio property after each test, so one test's
 * sofas do not reach the next.
 */
package com.alvenor.sofa;

import static com.alvenor.sofa.AppDriver.db;
import static com.alvenor.sofa.AppDriver.sofas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.home.CreateSceneActivity;
import com.alvenor.sofa.activity.home.MainActivity;
import com.alvenor.sofa.activity.home.RoomListActivity;
import com.alvenor.sofa.activity.setting.AddNewRoomActivity;
import com.alvenor.sofa.activity.setting.HelpViewActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.RegisterCallBackRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.SharedPreferencesTools;
import com.alvenor.sofa.util.widget.CanvasView;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.search.SearchResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Connect from home, registration, the room list, the first-sofa guide, add a room by Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobsTest {
    /**
     * Two MAC addresses that differ only in the last byte; the radio, the logged frames and the
     * stored rows are all keyed on them.
     */
    static final String SOFA = "C0:11:22:33:44:01";
    static final String BED = "C0:11:22:33:44:02";
    /**
     * An advertisement that is recognised as is. The advertisement test shows it parses to type 1
     * with 2 children and 3 motors, and that its bytes A1B2C3D4E501 become the device id.
     */
    static final String SOFA_ADV = "0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207011F000000A1B2C3D4E5010257";
    /**
     * The same advertisement with its last two bytes set to zero, which these tests treat as scan
     * time 0. parseSofa rejects it when asked to test scan time and accepts it otherwise.
     */
    static final String NO_TIME_ADV = SOFA_ADV.substring(0, SOFA_ADV.length() - 4) + "0000";
    /**
     * The bed counterpart: type 2 with 2 motors and both light belts but no waist, as
     * advertisementIsRecognisedAndParsed asserts.
     */
    static final String BED_ADV = "0201060B09416C76656E6F72446576030323151AFF5900C01122334402010201030503000000A1B2C3D4E5020257";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    /**
     * Runs after every test, pass or fail. It closes the app through the driver and clears
     * sofa.radio, so the next test's sofas call starts from nothing.
     */
    @After
    public void quit() {
        app.quit();
        System.clearProperty("sofa.radio");
    }

    /** Lists the sofas nearby (one line each) for the radio. */

    /** Starts at home with the first-sofa guide already seen. */
    private void startHome() {
        AppDriver.phone();
        // lastVersion 102 is the value the guide records once it has been seen, as
        // firstSofaGuideOpensOnceAndRecordsLastVersion shows, so home opens here without the
        // guide.
        SharedPreferencesTools.getInstance().putInt("lastVersion", 102);
        SharedPreferencesTools.getInstance().commitValue();
        app.start();
    }

    /** The frames BleManager wrote, as "MAC CMD" (command byte in hex). */
    private static List<String> frames() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BleManager")) {
            // Only lines containing " write:" are kept, and a match at offset 0 is skipped.
            int at = l.msg.indexOf(" write:");
            // The command sits at at+13: past the 7 characters of " write:", the 4 of the 5555
            // header and the 2 of the length byte. For example "C0:11:22:33:44:03
            // write:555512054b…" gives "C0:11:22:33:44:03 05".
            if (at > 0) out.add(l.msg.substring(0, at) + " " + l.msg.substring(at + 13, at + 15));
        }
        return out;
    }


    /**
     * Builds a Sofa the way a scan does, from a SearchResult for this MAC at RSSI -50 that carries
     * the advertisement bytes. With testScanTime true, parseSofa throws for an advertisement whose
     * scan time is 0.
     */
    private static Sofa sofa(String mac, String adv, boolean testScanTime) throws Exception {
        return Sofa.parseSofa(new SearchResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -50,
                hex(adv)), testScanTime);
    }

    /**
     * Two hex digits per byte, so a trailing odd digit is ignored and a non-hex pair throws
     * NumberFormatException.
     */
    private static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    // ---- home connect ----

    @Test
    public void homeConnectWithoutSofasShowsNoSofaDialogAndIgnoresClicksWhileScanning() throws Exception {
        // a sofa out of its scan time counts only for a phone that stores a room
        sofas(SOFA + " " + NO_TIME_ADV);
        startHome();
        MainActivity home = (MainActivity) app.top();
        // The tap starts a scan: isRunning and the animated rotate_logo show it is in progress.
        app.click("circle_logo");
        assertTrue(home.isRunning());
        assertTrue(app.find("rotate_logo").getAnimation() != null);
        // A tap on the scan icon during that scan keeps home on top.
        app.click("image_scan");
        assertTrue(app.top() == home);
        // After 5 s the scan ends with nothing counted, because the only sofa is out of its scan
        // time and no room is stored; no frame is written.
        app.settle(5000);
        assertFalse(home.isRunning());
        assertEquals("No sofa found nearby.", ((android.widget.TextView) app.find("tv_info_content")).getText().toString());
        assertTrue(frames().isEmpty());
        // a start while a scan runs joins it instead of cancelling it
        final List<String> got = new ArrayList<>();
        // Records each outcome in order, so the number of entries shows whether the two starts
        // merged.
        BleManager.ScanCallBack joined = new BleManager.ScanCallBack() {
            public void success() {
                got.add("found");
            }

            public void fail(int code) {
                got.add("fail " + code);
            }
        };
        // The second startScan, one second into the first, joins it. After 15 s a single fail with
        // code 256 is recorded, not one per call and not a cancel.
        BleManager.getInstance().startScan(home, joined);
        app.settle(1000);
        BleManager.getInstance().startScan(home, joined);
        app.settle(15000);
        assertEquals(Collections.singletonList("fail 256"), got);
    }

    @Test
    public void homeConnectRegistersNewSofasThenOpensNewRoomLayout() throws Exception {
        sofas(SOFA + " " + SOFA_ADV, BED + " " + BED_ADV);
        startHome();
        app.click("circle_logo");
        app.settle(6000);
        // Neither sofa has a room, so both are registered. In scan order, each sofa gets command
        // 01 and then 06.
        assertEquals(Arrays.asList(SOFA + " 01", SOFA + " 06", BED + " 01", BED + " 06"), frames());
        // With only new sofas found, both go under RegisterCallBackRelegate.empty and the new-room
        // layout opens.
        assertTrue(app.top() instanceof CreateSceneActivity);
        assertEquals(2, BleManager.getInstance().getSofas().size());
        assertEquals(2, BleManager.getInstance().roomMap.get(RegisterCallBackRelegate.empty).size());
        // A freshly registered sofa has no place yet, so its first location and direction are -1.
        Sofa bed = BleManager.getInstance().getSofas().get(1);
        assertEquals(Arrays.asList(-1, -1, -1), Arrays.asList(bed.getLoaction1X(), bed.getLoaction1Y(), bed.getDirection1()));
    }

    @Test
    public void homeConnectWithStoredRoomOpensItsControlDirectly() throws Exception {
        // The radio puts the sofa in Den at slot 8 facing 1, and the database already stores Den
        // with that sofa. That is why the out-of-time advertisement still counts here.
        sofas(SOFA + " " + NO_TIME_ADV + " room=Den slot1=8,1");
        AppDriver.phone();
        SQLiteDatabase db = db();
        T_Room.add(db, new Room("Den"));
        T_Sofa.addAll(db, Collections.singletonList(sofa(SOFA, SOFA_ADV, true)), "Den", 1);
        db.close();
        startHome();
        // A stored room makes the QR code entry visible on home.
        assertEquals(View.VISIBLE, app.find("imagee_qrcode").getVisibility());
        app.click("circle_logo");
        app.settle(5000);
        // Home goes straight to Den's control. Unlike the new-sofa path, no registration frame is
        // written.
        assertTrue(app.top() instanceof SofaControlActivity);
        assertEquals("Den", app.top().getIntent().getStringExtra("roomName"));
        assertTrue(frames().isEmpty());
    }

    // ---- the room list ----

    @Test
    public void roomListListsNamedRoomsAndATapStoresThatRoom() throws Exception {
        // Living's sofa reports slots 8,1 and 15,3. The bed reports no room, so the list also
        // offers a New room entry that counts it.
        sofas(SOFA + " " + SOFA_ADV + " room=Living slot1=8,1 slot2=15,3", BED + " " + BED_ADV);
        startHome();
        app.click("circle_logo");
        app.settle(6000);
        assertTrue(app.top() instanceof RoomListActivity);
        // find here only confirms that a Living row is shown.
        app.find("=Living");
        app.click("=New room (1 sofa(s) without a room)");
        assertTrue(app.top() instanceof CreateSceneActivity);
        // just the sofa without a room is laid out, so saving the new room leaves Living's sofa alone
        assertEquals(1, ((CanvasView) app.find("cv_setsofa")).items.size());
        app.back();
        assertTrue(app.top() instanceof RoomListActivity);
        // Tapping Living opens its control and writes the room and its sofa to the database.
        app.click("=Living");
        assertTrue(app.top() instanceof SofaControlActivity);
        assertEquals("Living", app.top().getIntent().getStringExtra("roomName"));
        SQLiteDatabase db = db();
        assertTrue(T_Room.find(db, "Living") != null);
        // The stored row holds both slots, each split into row, column and direction by the rule
        // cell = row × 6 + column + 1.
        List<Sofa> stored = T_Sofa.getListByRoomName(db, "Living", 1);
        db.close();
        assertEquals(1, stored.size());
        Sofa s = stored.get(0);
        assertEquals(SOFA, s.getAddress());
        // cell 8 = row 1, column 1; cell 15 = row 2, column 2
        assertEquals(Arrays.asList(1, 1, 1, 2, 2, 3), Arrays.asList(s.getLoaction1X(), s.getLoaction1Y(),
                s.getDirection1(), s.getLoaction2X(), s.getLoaction2Y(), s.getDirection2()));
    }

    // ---- the first-sofa guide ----

    @Test
    public void firstSofaGuideOpensOnceAndRecordsLastVersion() throws Exception {
        // No lastVersion is stored, so the guide is due. About 1.5 s after home starts with a sofa
        // in range, HelpViewActivity opens over it and lastVersion becomes 102.
        sofas(SOFA + " " + SOFA_ADV);
        AppDriver.phone();
        app.start();
        assertTrue(app.top() instanceof MainActivity);
        app.settle(1500);
        assertTrue(app.top() instanceof HelpViewActivity);
        assertEquals(2, app.stack.size());
        assertEquals(102, SharedPreferencesTools.getInstance().getInt("lastVersion", -1));
        // After closing the guide and restarting, 8 s pass and home stays on top, because 102 is
        // now stored.
        app.back();
        app.quit();
        app.start();
        app.settle(8000);
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void firstSofaGuideWatchEndsWithTheHomeScreen() throws Exception {
        // With no sofa at first the guide's watch keeps waiting, and quitting home must end that
        // watch.
        sofas();
        AppDriver.phone();
        app.start();
        app.settle(1000);
        app.quit();
        // a sofa comes in range after home is gone: nothing opens the guide
        sofas(SOFA + " " + SOFA_ADV);
        app.settle(8000);
        // Nothing is on top and lastVersion is still absent (-1), so the late sofa caused nothing.
        assertNull(app.top());
        assertEquals(-1, SharedPreferencesTools.getInstance().getInt("lastVersion", -1));
    }

    // ---- add a new room by Bluetooth ----

    private void openAddNewRoom() {
        // Opens settings for Den from the top activity, then its Add a new room entry. The 100 ms
        // settle lets the settings screen come up before the click.
        IntentUtils.redirectSetting(app.top(), "Den", 1);
        app.settle(100);
        app.click("=Add a new room");
        assertTrue(app.top() instanceof AddNewRoomActivity);
    }

    @Test
    public void addNewRoomByBluetoothSearchesRegistersAndOpensRoomList() throws Exception {
        sofas(SOFA + " " + SOFA_ADV + " room=Living", BED + " " + BED_ADV);
        startHome();
        openAddNewRoom();
        app.click("ll_scan_by_bluetooth");
        // The status text switches to Searching… as soon as the scan starts, before any sofa is
        // found.
        assertEquals("Searching…", ((android.widget.TextView) app.find("tv_writeupload")).getText().toString());
        app.settle(6000);
        // Registration writes 01 and then 06 to each sofa in turn, as it does from home.
        assertEquals(Arrays.asList(SOFA + " 01", SOFA + " 06", BED + " 01", BED + " 06"), frames());
        // One sofa already names Living, so the room list opens rather than a new-room layout.
        assertTrue(app.top() instanceof RoomListActivity);
        app.find("=Living");
    }

    @Test
    public void addNewRoomByBluetoothReportsNoSofaAndRegistrationErrors() throws Exception {
        // With no sofa, the no-sofa dialog shows after the 15 s wait. Its OK button closes the
        // dialog before the next try.
        sofas();
        startHome();
        openAddNewRoom();
        app.click("ll_scan_by_bluetooth");
        app.settle(15000);
        assertEquals("No sofa found nearby.", ((android.widget.TextView) app.find("tv_info_content")).getText().toString());
        app.click("tv_info_sure");
        // every sofa fails: the last failure's message
        sofas(SOFA + " " + SOFA_ADV + " error=3", BED + " " + BED_ADV + " conn=5");
        app.click("ll_scan_by_bluetooth");
        app.settle(6000);
        // Both registrations failed, so the screen stays open and shows the message of the bed's
        // conn=5 failure, the one reported last.
        assertTrue(app.top() instanceof AddNewRoomActivity);
        assertEquals("Too many connections to the device.",
                ((android.widget.TextView) app.find("tv_info_content")).getText().toString());
        // one sofa fails and the last registers: the failed one is dropped
        app.click("tv_info_sure");
        sofas(SOFA + " " + SOFA_ADV + " error=3", BED + " " + BED_ADV);
        app.click("ll_scan_by_bluetooth");
        app.settle(6000);
        // Only the bed stays in BleManager's list.
        assertEquals(1, BleManager.getInstance().getSofas().size());
        assertEquals(BED, BleManager.getInstance().getSofas().get(0).getAddress());
    }

    // ---- Bluetooth off ----

    @Test
    public void bluetoothOffAsksToTurnItOnAndRefusalEndsTheScan() throws Exception {
        sofas(SOFA + " " + SOFA_ADV);
        startHome();
        // Bluetooth is switched off after home starts, so the logo tap has to ask the system to
        // enable it.
        AppDriver.bluetooth(false);
        MainActivity home = (MainActivity) app.top();
        app.click("circle_logo");
        // The request goes out through the driver as ACTION_REQUEST_ENABLE, while the scan already
        // counts as running.
        assertEquals(1, app.outside.size());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, app.outside.get(0).intent.getAction());
        assertTrue(home.isRunning());
        // Refusing ends the scan and clears the scan callback. The 5 s wait then shows that
        // nothing else opens and no frame is written.
        app.answer(Activity.RESULT_CANCELED, null);
        assertFalse(home.isRunning());
        assertNull(BleManager.getInstance().getScanCallBack());
        app.settle(5000);
        assertTrue(app.top() == home);
        assertTrue(frames().isEmpty());
        // a new tap asks again: the refused scan is not left running
        app.click("circle_logo");
        assertEquals(1, app.outside.size());
    }

    // ---- the rules ----

    @Test
    public void advertisementIsRecognisedAndParsed() throws Exception {
        // isAlvenorBLE accepts SOFA_ADV. It rejects the same bytes with one byte changed, and a
        // copy cut short.
        assertTrue(BleManager.isAlvenorBLE(new Beacon(hex(SOFA_ADV))));
        assertFalse(BleManager.isAlvenorBLE(new Beacon(hex(SOFA_ADV.replace("416C76656E6F72446576", "41884D15A41DE00B3C0D")))));
        assertFalse(BleManager.isAlvenorBLE(new Beacon(hex("0201060B09416C76656E6F72446576030323151AFF"))));
        // Type, child count, motor count, feature flags and device id come from the advertisement;
        // the address comes from the SearchResult.
        Sofa s = sofa(SOFA, SOFA_ADV, true);
        assertEquals(1, s.getType());
        assertEquals(2, s.getChildCount());
        assertEquals(3, s.getElectric_count());
        assertTrue(s.isHave_foot() && s.isHave_head() && s.isHave_waist() && s.isHave_home() && s.isHave_read_lamp());
        assertFalse(s.isHave_heating());
        assertEquals("a1b2c3d4e501", s.getDeviceId().toLowerCase());
        assertEquals(SOFA, s.getAddress());
        Sofa bed = sofa(BED, BED_ADV, true);
        assertEquals(2, bed.getType());
        assertEquals(2, bed.getElectric_count());
        assertTrue(bed.isHave_light_belt() && bed.isHave_colorfullight_belt() && !bed.isHave_waist());
        // scan time 0: skipped only when asked
        assertEquals(1, sofa(SOFA, NO_TIME_ADV, false).getType());
        try {
            sofa(SOFA, NO_TIME_ADV, true);
            fail("a sofa out of its scan time is skipped");
        } catch (Exception expected) {
        }
        // Changing the byte this test marks as the type makes parseSofa throw even without the
        // scan-time check.
        try {
            sofa(SOFA, SOFA_ADV.replace("4401010102", "4401010302"), false);
            fail("an unknown type is skipped");
        } catch (Exception expected) {
        }
    }

    @Test
    public void registerAndLocationPayloadsAndCells() throws Exception {
        // A 10-byte register reply. Byte 0 gives the connect count 3, bytes 1 to 5 give the
        // version as hex, bytes 6 and 7 give the two locks, and byte 9 gives the first status
        // code.
        Sofa s = new Sofa();
        BleManager.getInstance().parseRegisterData(s, new byte[]{3, 1, 2, 0x0A, 0, (byte) 0xFF, 1, 0, 0, 4});
        assertEquals(3, s.getConnectCount());
        assertEquals("01020a00ff", s.getVersionInfo().toLowerCase());
        assertTrue(s.isLock1());
        assertFalse(s.isLock2());
        assertEquals(4, s.getStatusCode1());
        // A 9-byte reply leaves the connect count at 0.
        Sofa shorter = new Sofa();
        BleManager.getInstance().parseRegisterData(shorter, new byte[9]);
        assertEquals(0, shorter.getConnectCount());
        // Cells run from 1 to 36 over a 6 by 6 grid, with row i / 6 and column i % 6. For example,
        // row 1, column 1 gives 1 × 6 + 1 + 1 = 8.
        for (int cell = 1; cell <= 36; cell++) {
            int i = cell - 1;
            assertEquals(cell, BleManager.getLoactionPoint(i / 6, i % 6) & 0xff);
        }
        // A negative row or column gives 0xFF; the result is a byte, so it is masked to 255 before
        // comparing.
        assertEquals(0xFF, BleManager.getLoactionPoint(-1, 2) & 0xff);
        assertEquals(0xFF, BleManager.getLoactionPoint(2, -1) & 0xff);
    }

    /** Records what BleManager reports to a connect callback. */
    static class Calls implements BleManager.ConnectCallBack {
        /**
         * Outcomes in arrival order. A data reply is written as its command in decimal and then
         * its payload in hex, so command 0x05 reads "5 …".
         */
        final List<String> got = new ArrayList<>();

        @Override
        public void success() {
            got.add("ok");
        }

        @Override
        public void fail(String mac, int code, String desc) {
            got.add("fail " + code + " " + desc);
        }

        @Override
        public void dataCallBack(String mac, byte commandId, byte[] data) {
            got.add(commandId + " " + com.alvenor.sofa.util.Tools.bytesToHexString(data));
        }
    }

    @Test
    public void bleManagerFramesAndReplies() throws Exception {
        String third = "C0:11:22:33:44:03";
        sofas(SOFA + " " + SOFA_ADV + " error=4", BED + " " + BED_ADV + " conn=5",
                third + " " + SOFA_ADV + " room=Den slot1=8,1");
        startHome();
        BleManager ble = BleManager.getInstance();
        Calls ok = new Calls();
        // The third sofa has a room and no error flag, so the connect reports success within 500
        // ms.
        ble.connect(third, ok);
        app.settle(500);
        assertEquals(Collections.singletonList("ok"), ok.got);
        // a frame: 55 55, whole length, command, payload, 00 00; queued frames go one reply at a time
        byte[] save = {'K', 'i', 't', 0, 0, 0, 0, 0, 15, 2, (byte) 0xFF, (byte) 0xFF};
        // Two writes are queued back to back. Only the first goes out until its reply arrives, so
        // at first the log holds just 01 (the connect) and 05.
        ble.performWrite(third, (byte) 0x05, save);
        ble.performWrite(third, (byte) 0x06, null);
        assertEquals(Arrays.asList(third + " 01", third + " 05"), frames());
        app.settle(500);
        // After the replies, the 05 frame is on the log: 55 55, length 0x12 = 18 (2 + 1 + 1 + 12
        // payload bytes + 2), command 05, the 12 bytes of save, then 00 00.
        assertTrue(ShadowLog.getLogsForTag("BleManager").toString().contains(
                third + " write:555512054b697400000000000f02ffff0000"));
        // Both replies carry the same payload, and each reaches dataCallBack under its own
        // command.
        String layout = "014b697400000000000f02ffff00";
        assertEquals(Arrays.asList("ok", "5 " + layout, "6 " + layout), ok.got);
        // a saved room name over 8 bytes is cut to 8 in the frame
        Sofa kit = new Sofa();
        kit.setAddress(third);
        // startSave writes only the first eight bytes of LivingRoomOne, and the frame keeps the
        // same length 0x12 as the layout write above.
        ble.startSave(Arrays.asList(kit), "LivingRoomOne", null);
        assertTrue(ShadowLog.getLogsForTag("BleManager").toString().contains(
                third + " write:555512054c6976696e67526fffffffff0000"));
        app.settle(500);
        // the error byte of a reply fails the connect with its message (4: busy)
        Calls busy = new Calls();
        // error=4 in the radio makes the reply fail the connect with code 4.
        ble.connect(SOFA, busy);
        app.settle(500);
        assertEquals(Collections.singletonList("fail 4 The device is busy."), busy.got);
        // five connections or more: full (7), and the link is dropped
        Calls full = new Calls();
        ble.connect(BED, full);
        app.settle(500);
        assertEquals(Collections.singletonList("fail 7 Too many connections to the device."), full.got);
        // A connect status of 0 shows that the link to the bed was closed.
        assertEquals(0, ble.getmClient().getConnectStatus(BED));
        // a failed write reported after the queue was cleared (Bluetooth off) is dropped
        ble.defaultBleWriteResponse.onResponse(-1);
        // a connect that ends in a timeout (-7) fails too
        Calls late = new Calls();
        // An unknown address is connected and then handed a -7 response by hand; the callback gets
        // code 256.
        ble.connect("C0:11:22:33:44:09", late);
        ble.bleConnectResponse.onResponse(-7, null);
        assertEquals(Collections.singletonList("fail 256 Connection failed."), late.got);
    }

    @Test
    public void registerResultsFollowStoredRoomsAndSofaNames() throws Exception {
        // Four found lists run through handleRegisterData, with roomMap cleared each time. A blank
        // sofa alone gives 0. A blank sofa plus one named Living gives 1 and groups them under
        // "empty" and "Living". Once Den is stored, Den's sofa plus a blank one gives 2. A lone
        // Living sofa, whose room is not stored, gives 3 and leaves roomMap empty.
        BleManager ble = BleManager.getInstance();
        Sofa blank = new Sofa(), living = new Sofa(), den = new Sofa();
        blank.setAddress(SOFA);
        living.setAddress(BED);
        living.setRoomName("Living");
        den.setAddress("C0:11:22:33:44:03");
        den.setRoomName("Den");
        int[] results = new int[4];
        List<List<Sofa>> found = Arrays.asList(Arrays.asList(blank), Arrays.asList(blank, living),
                Arrays.asList(den, blank), Arrays.asList(living));
        for (int i = 0; i < 4; i++) {
            // Den is added before the third case and stays in the database for the fourth.
            if (i == 2) {
                SQLiteDatabase db = db();
                T_Room.add(db, new Room("Den"));
                db.close();
            }
            ble.getSofas().clear();
            ble.getSofas().addAll(found.get(i));
            ble.roomMap.clear();
            results[i] = new RegisterCallBackRelegate().handleRegisterData();
            if (i == 1) assertEquals(Arrays.asList("empty", "Living"), new ArrayList<>(ble.roomMap.keySet()));
            if (i == 3) assertTrue(ble.roomMap.isEmpty());
        }
        assertEquals("[0, 1, 2, 3]", Arrays.toString(results));
    }
}
