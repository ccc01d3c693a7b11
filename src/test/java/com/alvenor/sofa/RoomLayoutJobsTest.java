package com.alvenor.sofa;

import static com.alvenor.sofa.AppDriver.db;
import static com.alvenor.sofa.AppDriver.sofas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.home.CreateSceneActivity;
import com.alvenor.sofa.activity.home.delegate.CheckDelegate;
import com.alvenor.sofa.activity.setting.EditRoomActivity;
import com.alvenor.sofa.ble.AddItemToCanvasRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.dialog.CustomDialog;
import com.alvenor.sofa.util.widget.CanvasView;
import com.inuker.bluetooth.library.SofaRadio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lay out a new room, edit a room, add sofas to a room, delete rooms; and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class RoomLayoutJobsTest {
    static final String SOFA = "C0:11:22:33:44:01";
    static final String BED = "C0:11:22:33:44:02";
    /** A two-seat sofa and a one-place bed (stubs/sofas.txt). */
    static final String SOFA_AD = "0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207011F000000A1B2C3D4E5010257";
    static final String BED_AD = "0201060B09416C76656E6F72446576030323151AFF5900C01122334402010201030503000000A1B2C3D4E5020257";
    static final String SOFA_INFO = "010207011F000000";

    private final AppDriver app = new AppDriver();

    @After
    public void quit() {
        app.quit();
    }



    /** The radio's answers to this sofa (hex frames), in order. */
    private static String answers(String mac) {
        // Each answer is appended with a trailing space, so the patterns matched against this
        // string can tell where one frame ends and the next begins.
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SofaRadio")) {
            // The 9 skipped characters are " answers ". For a 17-character address the frame
            // therefore starts at index 26.
            if (l.msg.startsWith(mac + " answers ")) sb.append(l.msg.substring(mac.length() + 9)).append(' ');
        }
        return sb.toString();
    }

    /** The hex of a 0x05 answer: the stored name (8 bytes), cell1, dir1, cell2, dir2. */
    private static String saved(String name, String slots) {
        StringBuilder hex = new StringBuilder("5555140501");
        // Arrays.copyOf pads a short name with zero bytes up to 8, or cuts a longer one to 8.
        // getBytes uses the platform default charset.
        byte[] b = Arrays.copyOf(name.getBytes(), 8);
        // slots is the hex of both slots, written the way the sofa answers: "0D01FFFF" is cell
        // 0x0D with direction 1 in slot 1, and FFFF in slot 2.
        hex.append(Tools.bytesToHexString(b).toUpperCase()).append(slots).append("00");
        return hex.toString();
    }

    /** A sofa as stored, at row x, column y, direction d of slot 1. */
    static Sofa stored(String mac, int x, int y, int d) throws Exception {
        Sofa s = new Sofa();
        s.setAddress(mac);
        // Every stored sofa takes SOFA_INFO, whatever its address, so it has the two-seat sofa's
        // details.
        Sofa.parseSofaByDeviceInfo(s, Tools.hexStringToBytes(SOFA_INFO));
        s.setLoaction1X(x);
        s.setLoaction1Y(y);
        s.setDirection1(d);
        return s;
    }

    /** Stores a room last used at this time, with its sofas in slot 1. */
    static void storeRoom(String name, long time, Sofa... sofas) {
        // The handle is closed before returning, so tests open their own handle with db() when
        // they read back.
        SQLiteDatabase db = db();
        Room room = new Room(name);
        // handle_time orders the rooms by last use. The tests give small or closely spaced times
        // so the order is known.
        room.handle_time = time;
        T_Room.add(db, room);
        // Every sofa goes into slot 1 of this room.
        T_Sofa.addAll(db, Arrays.asList(sofas), name, 1);
        db.close();
    }

    private CanvasView canvas() {
        // The canvas is 6 cells wide, and the tests derive the cell size from its width. Tapping
        // at cell / 2 hits the middle of the top-left cell.
        return (CanvasView) app.find("cv_setsofa");
    }

    private String dialog() {
        return ((TextView) app.find("tv_info_content")).getText().toString();
    }

    /** Home, the first-sofa guide closed, connect. */
    private void connect() {
        AppDriver.phone();
        app.start();
        app.settle(1000);
        // This back press closes the first-sofa guide, not the home screen.
        app.back();
        app.click("circle_logo");
        // The wait covers the whole radio scan before the next screen is checked.
        app.settle(12000);
    }

    /** Connect opens the control of the stored room; its title's right button opens the settings. */
    private void settings(String row) {
        connect();
        assertTrue(app.top() instanceof SofaControlActivity);
        app.click("comm_title_right");
        app.click("=" + row);
    }

    @Test
    public void layOutNewRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD, BED + " " + BED_AD);
        connect();
        assertTrue(app.top() instanceof CreateSceneActivity);
        CanvasView cv = canvas();
        // getX is the row and getY the column, as the assertions below show.
        float cell = cv.getWidth() / 6f;
        // the two-seat sofa over cells 0-1 of row 0, the bed at cell 2
        assertEquals(2, cv.items.size());
        assertEquals(0, cv.items.get(0).getY());
        assertEquals(2, cv.items.get(1).getY());
        // tap the sofa; up then down, each stopped with 0x13 when let go
        app.hold("cv_setsofa", cell / 2, cell / 2, 50);
        app.settle(1000);
        app.hold("iv_up", 500);
        app.settle(500);
        app.hold("iv_down", 500);
        String frames = answers(SOFA);
        // \w* swallows the rest of each frame. The spaces keep one frame's match from running into
        // the next.
        assertTrue(frames, frames.matches(".*55550D100111010100\\w* 55550D100111020100\\w* "
                + "55550D100113\\w* 55550D100113\\w* 55550D100112\\w* 55550D100112\\w* 55550D100113.*"));
        // drag it two rows down, turn it a quarter with a long press
        app.drag("cv_setsofa", cell / 2, cell / 2, cell / 2, cell * 2.5f);
        // A hold of 50 ms is a tap. A hold of 800 ms is a long press, which turns the item a
        // quarter.
        app.hold("cv_setsofa", cell / 2, cell * 2.5f, 800);
        assertEquals(2, cv.items.get(0).getX());
        assertEquals(1, cv.items.get(0).getDirection());
        // delete the bed with its mark, after the question
        app.hold("cv_setsofa", cell * 3 - 4, 4, 50);
        assertEquals("Delete this bed?", dialog());
        app.click("tv_info_sure");
        assertEquals(1, cv.items.size());
        app.type("et_room_name", "Living");
        app.click("iv_save");
        app.settle(3000);
        // the sofa stored the name and cell 13 (row 2, column 0), direction 1, in slot 1
        assertTrue(answers(SOFA).contains(saved("Living", "0D01FFFF")));
        assertTrue(app.top() instanceof SofaControlActivity);
        assertEquals("Living", ((TextView) app.find("comm_title_text")).getText().toString());
        SQLiteDatabase db = db();
        assertNotNull(T_Room.find(db, "Living"));
        assertEquals(1, T_Sofa.getSceneIdByRoomName(db, "Living"));
        List<Sofa> stored = T_Sofa.getListByRoomName(db, "Living", 1);
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getLoaction1X());
        assertEquals(0, stored.get(0).getLoaction1Y());
        assertEquals(1, stored.get(0).getDirection1());
        // The deleted bed leaves no row behind, although it was found in the scan.
        assertNull(T_Sofa.getByAddress(db, BED));
    }

    @Test
    public void editRoomRenamesMovesAndAddsFoundSofas() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0", BED + " " + BED_AD);
        storeRoom("Living", 1000, stored(SOFA, 0, 0, 0));
        connect();
        // a sofa picked on the control screen is connecting when the saved edit brings the screen back
        app.hold("cv_oneroom", 25, 25, 50);
        app.settle(2000);
        app.click("comm_title_right");
        app.click("=Edit this room");
        CanvasView cv = canvas();
        float cell = cv.getWidth() / 6f;
        assertEquals(1, cv.items.size());
        // find new sofas: the bed is placed by itself at the bottom right; a second search finds none
        app.click("comm_title_right");
        app.settle(12000);
        assertEquals(2, cv.items.size());
        // The bottom-right cell is row 5, column 5, cell 5 × 6 + 5 + 1 = 36 = 0x24, as in the
        // bed's saved answer below.
        assertEquals(5, cv.items.get(1).getX());
        assertEquals(5, cv.items.get(1).getY());
        app.click("comm_title_right");
        app.settle(12000);
        assertEquals("No new sofa found.", dialog());
        app.click("tv_info_sure");
        // test the bed, move the sofa a row down, rename, save
        app.hold("cv_setsofa", cell * 5.5f, cell * 5.5f, 50);
        app.settle(1000);
        app.hold("iv_up", 300);
        // Row 1, column 0 is cell 7, hence "0700" in the sofa's answer.
        app.drag("cv_setsofa", cell / 2, cell / 2, cell / 2, cell * 1.5f);
        app.type("et_room_name", "Lounge");
        app.click("iv_save");
        app.settle(3000);
        assertTrue(answers(SOFA).contains(saved("Lounge", "0700FFFF")));
        assertTrue(answers(BED).contains(saved("Lounge", "2400FFFF")));
        assertEquals("Lounge", ((TextView) app.find("comm_title_text")).getText().toString());
        SQLiteDatabase db = db();
        // The rename replaces the room row, so the old name is gone rather than kept beside the
        // new one.
        assertNull(T_Room.find(db, "Living"));
        assertNotNull(T_Room.find(db, "Lounge"));
        assertEquals(2, T_Sofa.getListByRoomName(db, "Lounge", 1).size());
        assertEquals(1, T_Sofa.getSceneIdByRoomName(db, "Lounge"));
        assertEquals(1, T_Sofa.getByAddress(db, SOFA).getLoaction1X());
    }

    @Test
    public void addSofasKeepsTheNameInSlotTwo() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0", BED + " " + BED_AD);
        storeRoom("Living", 1000, stored(SOFA, 0, 0, 0));
        settings("Add sofas to this room");
        CanvasView cv = canvas();
        float cell = cv.getWidth() / 6f;
        // the room's sofa where it was stored, the found bed placed by itself at the bottom right
        assertEquals(2, cv.items.size());
        assertEquals(0, cv.items.get(0).getX());
        assertEquals(5, cv.items.get(1).getX());
        assertEquals(5, cv.items.get(1).getY());
        app.click("iv_save");
        // Save is refused while any sofa is untested, and the layout stays open.
        assertEquals("Please test every sofa first: select it and press up or down.", dialog());
        app.click("tv_info_sure");
        // tap each, wait for the link, press: a connect frees the buttons at once
        app.hold("cv_setsofa", cell / 2, cell / 2, 50);
        app.settle(1000);
        app.hold("iv_up", 300);
        app.hold("cv_setsofa", cell * 5.5f, cell * 5.5f, 50);
        app.settle(1000);
        app.hold("iv_down", 300);
        app.click("iv_save");
        app.settle(3000);
        // the name is kept: the layout goes to slot 2, slot 1 stays as it was
        assertTrue(answers(SOFA).contains(saved("Living", "01000100")));
        assertTrue(answers(BED).contains(saved("Living", "FFFF2400")));
        assertTrue(app.top() instanceof SofaControlActivity);
        SQLiteDatabase db = db();
        // With the layout in slot 2, the room's scene id becomes 2.
        assertEquals(2, T_Sofa.getSceneIdByRoomName(db, "Living"));
        Sofa bed = T_Sofa.getByAddress(db, BED);
        assertEquals("Living", bed.getRoomName());
        assertEquals(5, bed.getLoaction2X());
        assertEquals(5, bed.getLoaction2Y());
    }

    /** Taps the two-seat sofa at the top left, out of range, and deletes it while its link is still pending. */
    private void deleteWhileConnecting() {
        CanvasView cv = canvas();
        float cell = cv.getWidth() / 6f;
        int before = cv.items.size();
        // Taken out of range, the sofa's link stays pending, so the delete lands before the
        // connect fails.
        SofaRadio.get().setPresent(SOFA, false);
        app.hold("cv_setsofa", cell / 2, cell / 2, 50);
        // 4 px inside the top-right corner of the two-seat item, which spans columns 0-1, is its
        // delete mark.
        app.hold("cv_setsofa", cell * 2 - 4, 4, 50);
        app.click("tv_info_sure");
        // The wait lets the late connect failure arrive after the item is gone.
        app.settle(4000);
        assertEquals(before - 1, cv.items.size());
    }

    /** The late connect failure of a deleted sofa finds no selection. */
    @Test
    public void deletingTheSofaBeingConnectedKeepsTheNewRoomLayout() throws Exception {
        sofas(SOFA + " " + SOFA_AD, BED + " " + BED_AD);
        connect();
        deleteWhileConnecting();
        // The screen is still up, so the failure of the deleted sofa did not end it.
        assertTrue(app.top() instanceof CreateSceneActivity);
    }

    @Test
    public void deletingTheSofaBeingConnectedKeepsAddSofasAndEditRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0");
        storeRoom("Living", 1000, stored(SOFA, 0, 0, 0));
        settings("Add sofas to this room");
        deleteWhileConnecting();
        app.back();
        app.click("=Edit this room");
        // The same delete-while-connecting run is repeated on the edit screen, reached from the
        // settings.
        deleteWhileConnecting();
        assertTrue(app.top() instanceof EditRoomActivity);
    }

    /** T_Room.add's five-room rule as a rename meets it: the room just left on the control is the newest, so it goes. */
    @Test
    public void renameAtFiveRoomsReplacesOnlyTheRenamedRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0");
        long now = System.currentTimeMillis();
        // Living is the oldest of the five rooms. R1-R4 follow it 1 ms apart, all within seconds
        // of now.
        storeRoom("Living", now - 5000, stored(SOFA, 0, 0, 0));
        // This gives addresses 45:01 to 45:04. The pattern holds only for single-digit i.
        for (int i = 1; i <= 4; i++) storeRoom("R" + i, now - 5000 + i, stored("C0:11:22:33:45:0" + i, 0, 0, 0));
        settings("Add sofas to this room");
        float cell = canvas().getWidth() / 6f;
        app.hold("cv_setsofa", cell / 2, cell / 2, 50);
        app.settle(1000);
        app.hold("iv_up", 300);
        app.type("et_room_name", "Den");
        app.click("iv_save");
        app.settle(3000);
        assertEquals("Den", ((TextView) app.find("comm_title_text")).getText().toString());
        SQLiteDatabase db = db();
        List<String> names = new ArrayList<>();
        for (Room r : T_Room.getAll(db)) names.add(r.name);
        // Renaming at the limit still leaves exactly five rooms: Living is replaced by Den and no
        // other room is dropped.
        assertEquals(5, names.size());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Den", "R1", "R2", "R3", "R4")));
        assertEquals(1, T_Sofa.getSceneIdByRoomName(db, "Den"));
        assertEquals("Den", T_Sofa.getByAddress(db, SOFA).getRoomName());
        // The other rooms' sofas keep their room.
        assertEquals("R4", T_Sofa.getByAddress(db, "C0:11:22:33:45:04").getRoomName());
    }

    /** Presses the delete control in the grid cell of this room. */
    private void deleteCell(String room) {
        // This relies on the room's name view sitting two levels below its grid cell.
        View cell = (View) app.find("=" + room).getParent().getParent();
        cell.findViewById(R.id.iv_delete).performClick();
        app.settle(100);
    }

    @Test
    public void deleteRoomsAsksAndKeepsTheCurrentRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0");
        storeRoom("Living", 1000, stored(SOFA, 0, 0, 0));
        storeRoom("Den", 1001, stored(BED, 0, 0, 0));
        storeRoom("Office", 1002, stored("C0:11:22:33:44:03", 0, 0, 0));
        settings("Delete rooms");
        RecyclerView grid = (RecyclerView) app.find("recy_room");
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        deleteCell("Living");
        // The room open on the control cannot be deleted, and the grid keeps its three rooms.
        assertEquals("The current room cannot be deleted.", dialog());
        app.click("tv_info_sure");
        deleteCell("Den");
        assertEquals("Delete this room?", dialog());
        app.click("tv_info_sure");
        assertEquals(2, grid.getAdapter().getItemCount());
        SQLiteDatabase db = db();
        assertNull(T_Room.find(db, "Den"));
        // Deleting a room also deletes its sofas.
        assertNull(T_Sofa.getByAddress(db, BED));
        assertNotNull(T_Room.find(db, "Living"));
        assertNotNull(T_Sofa.getByAddress(db, SOFA));
    }

    // ---- the rules ----

    private static CanvasView grid() {
        CanvasView cv = new CanvasView(RuntimeEnvironment.getApplication());
        // Measuring and laying out at exactly 300 × 300 gives 50 px cells without any activity.
        int exactly = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        cv.measure(exactly, exactly);
        cv.layout(0, 0, 300, 300);
        return cv;
    }

    private static Sofa sofa(String mac) {
        Sofa s = new Sofa();
        s.setAddress(mac);
        return s;
    }

    /** Counts the listener's calls: "click:which", "pic", "fail:address". */
    static class Calls implements CanvasView.OnItemClickLinstner {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onItemClick(CanvasView.Item item, int which) {
            calls.add("click:" + which);
        }

        @Override
        public void onPicClick(List<CanvasView.Item> items, CanvasView.Item item) {
            calls.add("pic");
        }

        @Override
        public void addItemFail(Sofa sofa) {
            calls.add("fail:" + sofa.getAddress());
        }
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up come at one point 50 ms apart, so this is a click and not a long press or a
        // drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void canvasPlacesItemsAndTellsWhenNoPlaceIsFree() {
        CanvasView cv = grid();
        Calls l = new Calls();
        // by itself: the first free place in reading order, along a row
        cv.addItem(0, sofa("a"), 2, l);
        cv.addItem(0, sofa("b"), 2, l);
        assertEquals(2, cv.items.get(1).getY());
        // at a given cell over another item: the first free place instead
        cv.addItem(0, sofa("c"), 1, 0, 1, 0, true, l);
        assertEquals(0, cv.items.get(2).getX());
        assertEquals(4, cv.items.get(2).getY());
        // a given cell that fits, turned down a column
        cv.addItem(0, sofa("d"), 3, 2, 5, 1, true, l);
        assertEquals(2, cv.items.get(3).getX());
        assertEquals(1, cv.items.get(3).getDirection());
        // reverse: the last free place
        cv.addItemReverse(0, sofa("e"), 1, 0, true, l);
        assertEquals(5, cv.items.get(4).getX());
        assertEquals(5, cv.items.get(4).getY());
        // six seats need a free row or column: none is left, so addItemFail and nothing added
        cv.addItem(0, sofa("f"), 1, 3, 0, 0, true, l);
        cv.addItem(0, sofa("g"), 1, 4, 1, 0, true, l);
        cv.addItem(0, sofa("h"), 1, 1, 3, 0, true, l);
        // No row or column has six free cells left. i is reported through addItemFail and not
        // added, so 8 items remain.
        cv.addItem(0, sofa("i"), 6, l);
        assertEquals(8, cv.items.size());
        assertEquals(Arrays.asList("fail:i"), l.calls);
        // a tap on the two-seat item's left seat gives 1, its right seat 0; the red mark asks to delete
        tap(cv, 10, 25);
        tap(cv, 90, 25);
        // 4 px inside the top-right corner of the item's second cell is the red delete mark, which
        // calls onPicClick.
        tap(cv, 96, 4);
        assertEquals(Arrays.asList("fail:i", "click:1", "click:0", "pic"), l.calls);
        // placed by the relegate without delete controls: the same tap is a seat's
        Sofa two = sofa("j");
        two.setChildCount(2);
        two.setLoaction1X(0);
        two.setLoaction1Y(0);
        // With false, items are placed without delete controls, so the corner tap falls to the
        // seat.
        new AddItemToCanvasRelegate().setItems(cv, Arrays.asList(two), 1, false, l);
        tap(cv, 96, 4);
        assertEquals("click:0", l.calls.get(4));
    }

    private String checkRefusal(CheckDelegate check, boolean[] saved) {
        // The flag is reset so that a success from an earlier call cannot hide a refusal. A
        // refusal is read from the latest toast.
        saved[0] = false;
        check.save();
        return saved[0] ? null : AppDriver.toast();
    }

    @Test
    public void checkDelegateRefusesEachFailedCheckWithItsMessage() throws Exception {
        // Living and R1-R4 make five stored rooms, which is the limit checked below.
        storeRoom("Living", 1000, stored(SOFA, 0, 0, 0));
        for (int i = 1; i <= 4; i++) storeRoom("R" + i, 1000 + i, stored("C0:11:22:33:45:0" + i, 0, 0, 0));
        CanvasView cv = grid();
        Sofa a = sofa("C0:11:22:33:46:01");
        Calls taps = new Calls();
        cv.addItem(0, a, 1, taps);
        final boolean[] saved = {false};
        CheckDelegate check = new CheckDelegate();
        check.setContext(RuntimeEnvironment.getApplication());
        check.setCanvasView(cv);
        check.setSofas(new ArrayList<>(Arrays.asList(a)));
        check.setCheckCallBack(new CheckDelegate.checkCallBack() {
            @Override
            public void success() {
                saved[0] = true;
            }
        });
        // A name of only a space counts as no name.
        check.setRoomName(" ");
        assertEquals("Please enter a room name.", checkRefusal(check, saved));
        check.setRoomName("Living");
        assertEquals("A room with this name already exists. Please choose another name.", checkRefusal(check, saved));
        check.setRoomName("Den");
        assertEquals("You can save up to 5 rooms. Delete a room before adding another one.", checkRefusal(check, saved));
        // a room whose sofas all come into this one leaves its place free
        Sofa living = stored(SOFA, 0, 0, 0);
        // living is the only sofa of room Living. Bringing it in would leave Living empty, so the
        // five-room limit no longer applies.
        cv.addItem(0, living, 2, null);
        check.setSofas(new ArrayList<>(Arrays.asList(a, living)));
        assertEquals("Please test every sofa first: select it and press up or down.", checkRefusal(check, saved));
        a.setRightTemp(true);
        living.setRightTemp(true);
        // The third sofa is in the list but not on the canvas.
        check.setSofas(new ArrayList<>(Arrays.asList(a, living, sofa("C0:11:22:33:46:02"))));
        assertEquals("Some sofas have no place on the layout.", checkRefusal(check, saved));
        check.setSofas(new ArrayList<>(Arrays.asList(a, living)));
        assertNull(checkRefusal(check, saved));
        // the name kept (setRoomCheck(false)): neither the name nor the room count is checked
        check.setSofas(new ArrayList<>(Arrays.asList(a)));
        // This drops living again, so the remaining room check passes only because the name and
        // count checks are off.
        cv.items.remove(1);
        check.setRoomName("Living");
        check.setRoomCheck(false);
        assertNull(checkRefusal(check, saved));
        // a passing check locks the canvas until the save paths unlock it
        tap(cv, 25, 25);
        // The canvas is locked after the passing check, so the tap on a's cell reaches no
        // listener.
        assertTrue(taps.calls.isEmpty());
    }

    /** A positive listener given with a text and no button id is not attached to a missing view. */
    @Test
    public void customDialogBuildsWithATextPositiveButton() {
        CustomDialog d = new CustomDialog.Builder(RuntimeEnvironment.getApplication(), R.layout.dialog_info)
                .setPositiveButton("OK", (dialog, which) -> { }).create();
        assertNotNull(d.findViewById(R.id.tv_info_sure));
    }

    @Test
    public void sofaTableStoresMovesBySlotAndClearsEmptyRooms() throws Exception {
        SQLiteDatabase db = db();
        Sofa one = stored(SOFA, 1, 2, 3);
        Sofa two = stored(BED, 0, 0, 0);
        assertTrue(T_Room.add(db, new Room("A")));
        // add refuses a name that already exists and returns false.
        assertFalse(T_Room.add(db, new Room("A")));
        T_Room.add(db, new Room("B"));
        T_Sofa.addAll(db, Arrays.asList(one, two), "A", 1);
        List<Sofa> a = T_Sofa.getListByRoomName(db, "A", 1);
        // The list holds the same sofas, in the order they were added.
        assertEquals(Arrays.asList(one, two), a);
        assertEquals(1, a.get(0).getLoaction1X());
        assertEquals(2, a.get(0).getLoaction1Y());
        assertEquals(3, a.get(0).getDirection1());
        // a sofa stored into another room moves there by its address (either case); slot 2 is kept per room
        two.setLoaction2X(4);
        T_Sofa.addAll(db, Arrays.asList(two), "B", 2);
        assertEquals(Arrays.asList(one), T_Sofa.getListByRoomName(db, "A", 1));
        // The address is matched without regard to case.
        assertEquals("B", T_Sofa.getByAddress(db, BED.toLowerCase()).getRoomName());
        assertEquals(4, T_Sofa.getByAddress(db, BED).getLoaction2X());
        assertEquals(1, T_Sofa.getSceneIdByRoomName(db, "A"));
        assertEquals(2, T_Sofa.getSceneIdByRoomName(db, "B"));
        // A room with no sofa rows has scene id -1.
        assertEquals(-1, T_Sofa.getSceneIdByRoomName(db, "C"));
        // storing again replaces the room's rows: what is not in the list goes
        T_Sofa.addAll(db, new ArrayList<Sofa>(), "A", 1);
        assertEquals(0, T_Sofa.getListByRoomName(db, "A", 1).size());
        // The handle is closed before checkClear, and a new one is opened to read the result.
        db.close();
        // a room left with no sofa is removed; one with a sofa stays
        T_Room.checkClear();
        db = db();
        assertNull(T_Room.find(db, "A"));
        assertNotNull(T_Room.find(db, "B"));
        db.close();
    }
}
