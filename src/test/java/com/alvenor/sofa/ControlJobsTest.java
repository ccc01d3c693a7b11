/*
 * Drives room control and the light screens end to end. A typical test sets the radio's sofas,
 * stores a room or lets the app store one, connects from home, picks a sofa in the room grid and
 * presses buttons. It then compares the exact frames the app wrote with the expected hex. sent
 * keeps a per-address offset into the BleManager log, so each call returns only the frames since
 * the previous call; a bare call is used to discard frames before the step under test. The last
 * tests call the relegate classes and SofaResIdUtil directly over a link made by link, pinning
 * payloads per seat, part and light, and pictures per lock and fault state.
 */
package com.alvenor.sofa;

import static com.alvenor.sofa.AppDriver.db;
import static com.alvenor.sofa.AppDriver.sofas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.control.BedLightControlActivity;
import com.alvenor.sofa.activity.control.LightControlActivity;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.home.QRCodeActivity;
import com.alvenor.sofa.activity.setting.SettingActivity;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.DownControlRelegate;
import com.alvenor.sofa.ble.IControlRelegate;
import com.alvenor.sofa.ble.LightRequest;
import com.alvenor.sofa.ble.LightStateControlRelegate;
import com.alvenor.sofa.ble.MemoryGoToRelegate;
import com.alvenor.sofa.ble.MemoryResetRelegate;
import com.alvenor.sofa.ble.MemorySaveRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaResIdUtil;
import com.alvenor.sofa.ble.StopControlRelegate;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.ble.UpControlRelegate;
import com.alvenor.sofa.ble.UpDownStopControlRelegate;
import com.inuker.bluetooth.library.SofaRadio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Control a room; the lights of a sofa and of a bed; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {
    static final String SOFA = "C0:11:22:33:44:01";
    static final String BED = "C0:11:22:33:44:02";
    /** Two seats; foot, head and waist motors; then the feature and lamp bytes put in. */
    static final String SOFA_AD = "0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207%s000000A1B2C3D4E5010257";
    /** One place; foot and head motors; home, waist and foot lights; colour light strip. */
    static final String BED_AD = "0201060B09416C76656E6F72446576030323151AFF5900C01122334402010201030503000000A1B2C3D4E5020257";
    /**
     * The lamp bytes most sofas here use; lightsOfASofaWithCupAndReadingLamps swaps in 011C
     * instead.
     */
    static final String ALL_LAMPS = "011F";
    /**
     * The drawable alpha of an enabled control (255) and of a greyed one (120), as read by alpha.
     */
    static final int GREY = 120, FULL = 255;

    private final AppDriver app = new AppDriver();
    /**
     * Per address, how many logged writes sent has already returned.
     */
    private final Map<String, Integer> seen = new HashMap<>();

    /**
     * App.isConnectOther is static, so it is reset here along with quitting the app; otherwise the
     * next test would start with this test's value.
     */
    @After
    public void quit() {
        app.quit();
        App.isConnectOther = false;
    }


    /** The frames the app wrote to this sofa since the last call, as hex. */
    private List<String> sent(String mac) {
        // Collects every write to this address, cutting off the MAC and the 7 characters of "
        // write:". It returns those past the stored offset (0 on the first call) and moves the
        // offset to the end.
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BleManager")) {
            if (l.msg.startsWith(mac + " write:")) all.add(l.msg.substring(mac.length() + 7));
        }
        Integer from = seen.get(mac);
        List<String> out = new ArrayList<>(all.subList(from == null ? 0 : from, all.size()));
        seen.put(mac, all.size());
        return out;
    }

    /** Control frames (0x10) with these payloads. */
    private static List<String> control(String... payloads) {
        // Each payload is 5 bytes, so the frame is 55 55, length 0x0b = 11 (2 + 1 + 1 + 5 + 2),
        // command 10, the payload, then 00 00. For example, "110102ffff" becomes
        // "55550b10110102ffff0000".
        List<String> out = new ArrayList<>();
        for (String p : payloads) out.add("55550b10" + p + "0000");
        return out;
    }

    /**
     * Builds a Sofa from 8 device-info bytes given as 16 hex digits. Its first seat is placed at
     * this row and column, facing 1, where the room grid looks for it.
     */
    private static Sofa sofa(String mac, String info, int row, int col) throws Exception {
        Sofa s = new Sofa();
        s.setAddress(mac);
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) Integer.parseInt(info.substring(2 * i, 2 * i + 2), 16);
        Sofa.parseSofaByDeviceInfo(s, b);
        s.setLoaction1X(row);
        s.setLoaction1Y(col);
        s.setDirection1(1);
        return s;
    }


    /** A room stored through the app's tables, as a saved layout leaves it. */
    private static void store(String room, long time, Sofa... sofas) {
        // Opens the app database, adds the room with its handle_time and the sofas under it, and
        // closes the database. roomListSwitchesRoomsAndTitleOpensSettingsAndQrCode gives Living
        // 2000 and Bedroom 1000 and expects Living to open first.
        SQLiteDatabase db = db();
        Room r = new Room(room);
        r.handle_time = time;
        T_Room.add(db, r);
        T_Sofa.addAll(db, Arrays.asList(sofas), room, 1);
        db.close();
    }

    /** Home's connect: the found sofas' room list (tap NAME) or the stored room's control. */
    private void connect(String roomToPick) {
        // Waits 12 s for the scan and registration, taps the named room if one is given, and waits
        // for the control screen. It then discards the frames sent so far to both addresses, so
        // each test sees only its own.
        AppDriver.phone();
        app.start();
        app.click("circle_logo");
        app.settle(12000);
        if (roomToPick != null) app.click("=" + roomToPick);
        app.settle(1500);
        assertTrue(app.top() instanceof SofaControlActivity);
        sent(SOFA);
        sent(BED);
    }

    /** A stored room Living with the sofa and the bed, opened from home. */
    private void livingWithSofaAndBed() throws Exception {
        // Neither sofa reports a room, but the stored Living holds them at row 1, columns 1 and 4,
        // so connect(null) opens Living's control.
        sofas(SOFA + " " + String.format(SOFA_AD, ALL_LAMPS), BED + " " + BED_AD);
        store("Living", 1000, sofa(SOFA, "010207011F000000", 1, 1), sofa(BED, "0201030503000000", 1, 4));
        connect(null);
    }

    /** Taps the sofa at row 1 of this column in the room dialog (upper seat of a two-seat one). */
    private void pick(int column) {
        // The grid is 6 cells wide. The tap goes to the centre of the column, 1.5 cells down,
        // which is row 1 counting from 0. On a 600-pixel view, column 4 gives x = 450, y = 150.
        float cell = app.find("cv_oneroom").getWidth() / 6f;
        app.hold("cv_oneroom", (column + 0.5f) * cell, 1.5f * cell, 50);
        app.settle(1000);
    }

    private int alpha(String id) {
        return ((ImageView) app.find(id)).getDrawable().getAlpha();
    }

    private int visibility(int id) {
        return app.top().findViewById(id).getVisibility();
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private SeekBar bar(String id) {
        return (SeekBar) app.find(id);
    }

    /** Slides a seek bar to this fraction of its width (start tracking, move, stop tracking). */
    private void slide(String id, float to) {
        // The drag starts at the bar's middle, so a target fraction below 0.5 moves the thumb
        // left; the 300 ms settle lets the frame go out.
        SeekBar b = bar(id);
        app.drag(id, b.getWidth() / 2f, b.getHeight() / 2f, b.getWidth() * to, b.getHeight() / 2f);
        app.settle(300);
    }

    // ---- control a room ----

    @Test
    public void controlRoomMovesSeatsAndKeepsP1WithTheWaist() throws Exception {
        sofas(SOFA + " " + String.format(SOFA_AD, ALL_LAMPS) + " room=Living slot1=8,1",
                BED + " " + BED_AD + " room=Living slot1=11,1");
        connect("Living");
        assertEquals(View.VISIBLE, app.find("iv_qr").getVisibility());
        pick(1);
        assertTrue(ShadowToast.showedToast(app.top().getString(R.string.sofa_connecting)));
        assertEquals(app.top().getString(R.string.sofa_connection_succeeded), AppDriver.toast());
        assertEquals(View.VISIBLE, app.find("iv_sofa_item1").getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.ll_waist));
        assertEquals(FULL, alpha("iv_head_up"));
        // Picking column 1 connects the sofa with a single frame of command 01 and sends nothing
        // to the bed.
        assertEquals(Arrays.asList("555506010000"), sent(SOFA));
        assertEquals(Arrays.asList(), sent(BED));
        // seat 1: head and waist up for a second each; each release stops that part
        app.hold("iv_head_up", 1000);
        app.hold("iv_waist_up", 1000);
        // Payloads read sub-command, seat, part, ffff: 11 raises and 13 stops, seat 01, part 02
        // for the head and 03 for the waist.
        assertEquals(control("110102ffff", "130102ffff", "110103ffff", "130103ffff"), sent(SOFA));
        // P1: nothing saved yet; held 3.5 s it saves every part; a tap goes back there
        app.hold("iv_p1", 50);
        assertEquals(app.top().getString(R.string.no_memory_position), AppDriver.toast());
        app.hold("iv_p1", 3500);
        assertEquals(app.top().getString(R.string.memory_setting_success), AppDriver.toast());
        // The save writes sub-command 21 for parts 01, 02 and 03 of seat 1, and the positions it
        // reaches are stored in the database.
        assertEquals(control("2101010000", "2101020000", "2101030000"), sent(SOFA));
        SQLiteDatabase db = db();
        Sofa stored = T_Sofa.getByAddress(db, SOFA);
        db.close();
        int head = stored.getLocatioin_head1(), waist = stored.getLocatioin_waist1();
        assertTrue(head > 0 && waist > 0);
        // The head is moved down and its frames are discarded. Tapping P1 then sends sub-command
        // 22 with each stored position as four hex digits; the foot's stored position is 0 here.
        app.hold("iv_head_down", 500);
        sent(SOFA);
        app.hold("iv_p1", 50);
        app.settle(300);
        assertEquals(control("2201010000", String.format("220102%04x", head), String.format("220103%04x", waist)),
                sent(SOFA));
        // seat 2 on the sofa's picture: foot down, then home held (all down) and released (all stop)
        View picture = app.find("iv_sofa_item1");
        // A tap on the right quarter of the picture selects seat 2, so the frames that follow
        // carry seat 02. The home button uses part 00 for all parts.
        app.hold("iv_sofa_item1", picture.getWidth() * 0.75f, picture.getHeight() / 2f, 50);
        app.hold("iv_foot_down", 500);
        app.hold("iv_homeorreset", 1500);
        assertEquals(control("120201ffff", "130201ffff", "120200ffff", "130200ffff"), sent(SOFA));
        // lock: the controls grey and nothing moves; unlock restores them
        app.click("iv_lock_status");
        assertEquals(GREY, alpha("iv_head_up"));
        app.hold("iv_head_up", 300);
        app.click("iv_lock_status");
        assertEquals(FULL, alpha("iv_head_up"));
        // Lock and unlock each write a 6-byte frame with command 10 and no payload. The head
        // button, held while locked, wrote nothing between them.
        assertEquals(Arrays.asList("555506100000", "555506100000"), sent(SOFA));
    }

    @Test
    public void lockedSofaGreysAndRefusesUnlockAndAFailedConnectGreys() throws Exception {
        // The locked flag makes the radio report the sofa as locked, so its controls grey as soon
        // as it is picked.
        sofas(SOFA + " " + String.format(SOFA_AD, ALL_LAMPS) + " locked", BED + " " + BED_AD);
        store("Living", 1000, sofa(SOFA, "010207011F000000", 1, 1), sofa(BED, "0201030503000000", 1, 4));
        connect(null);
        pick(1);
        assertEquals(GREY, alpha("iv_head_up"));
        // both seats locked: the picture of a two-seat sofa locked on both sides
        assertEquals(R.mipmap.bt_sandianjiselyou_l_l,
                shadowOf(((ImageView) app.find("iv_sofa_item1")).getDrawable()).getCreatedFromResId());
        app.click("iv_lock_status");
        // Only the connect frame and one command-10 frame go out; the refused unlock leaves the
        // head button inactive.
        assertEquals(app.top().getString(R.string.no_right_to_unlock), AppDriver.toast());
        app.hold("iv_head_up", 300);
        assertEquals(Arrays.asList("555506010000", "555506100000"), sent(SOFA));
        // the bed out of range: connecting fails after the timeout and its controls grey
        SofaRadio.get().setPresent(BED, false);
        // rl_nowroom reopens the room so pick(4) can reach the bed; the 3.5 s settle covers the
        // connect timeout.
        app.click("rl_nowroom");
        app.settle(1000);
        pick(4);
        app.settle(3500);
        assertEquals(app.top().getString(R.string.sofa_connection_failed), AppDriver.toast());
        assertEquals(GREY, alpha("iv_head_up"));
    }

    @Test
    public void onlineWatchGreysWhenTheSofaGoesAlsoAfterScanSwitch() throws Exception {
        livingWithSofaAndBed();
        pick(1);
        assertEquals(FULL, alpha("iv_head_up"));
        // With the sofa gone for 12 s the watch greys the controls, and 5 s after it returns they
        // are full again.
        SofaRadio.get().setPresent(SOFA, false);
        app.settle(12000);
        assertEquals(GREY, alpha("iv_head_up"));
        SofaRadio.get().setPresent(SOFA, true);
        app.settle(5000);
        assertEquals(FULL, alpha("iv_head_up"));
        // settings, scan switch, back twice: the watch runs again
        app.click("comm_title_right");
        app.click("=" + app.top().getString(R.string.setting_scan_switch));
        app.click("comm_title_back");
        app.back();
        app.settle(1000);
        // After the settings round trip, the watch must still grey the controls when the sofa
        // leaves.
        assertTrue(app.top() instanceof SofaControlActivity);
        pick(1);
        assertEquals(FULL, alpha("iv_head_up"));
        SofaRadio.get().setPresent(SOFA, false);
        app.settle(12000);
        assertEquals(GREY, alpha("iv_head_up"));
    }

    @Test
    public void roomListSwitchesRoomsAndTitleOpensSettingsAndQrCode() throws Exception {
        sofas(SOFA + " " + String.format(SOFA_AD, ALL_LAMPS), BED + " " + BED_AD);
        store("Living", 2000, sofa(SOFA, "010207011F000000", 1, 1));
        store("Bedroom", 1000, sofa(BED, "0201030503000000", 1, 1));
        connect(null);
        // Living was stored with the later handle_time and opens first.
        assertEquals("Living", text("comm_title_text"));
        app.click("rl_room_list");
        app.click("=Bedroom");
        app.settle(1000);
        assertEquals("Bedroom", text("comm_title_text"));
        pick(1);
        // a bed: head and foot rows only, no memory buttons
        assertEquals(View.INVISIBLE, visibility(R.id.ll_waist));
        assertEquals(View.GONE, ((View) app.top().findViewById(R.id.iv_p1).getParent()).getVisibility());
        sent(BED);
        app.hold("iv_foot_up", 300);
        // On the bed, foot up addresses seat 01, part 01; pressing sends 11 and releasing sends
        // 13.
        assertEquals(control("110101ffff", "130101ffff"), sent(BED));
        app.click("comm_title_right");
        assertTrue(app.top() instanceof SettingActivity);
        app.back();
        app.click("rl_nowroom");
        app.settle(1000);
        app.click("iv_qr");
        assertTrue(app.top() instanceof QRCodeActivity);
    }

    @Test
    public void controlsWaitForAPickAndASofaAfterABedGetsItsOwnWaistButtons() throws Exception {
        livingWithSofaAndBed();
        pick(4);
        // the room opened again: until a pick, home/reset and the light button do nothing
        app.click("rl_room_list");
        app.click("=Living");
        app.hold("iv_homeorreset", 50);
        app.click("iv_light");
        // Neither press left the control screen, so without a pick the light button does not open
        // the light screen.
        assertTrue(app.top() instanceof SofaControlActivity);
        app.settle(1000);
        // Picking the sofa after the bed gives the waist-up button the sofa's own picture,
        // bt_yaobushang_n.
        pick(1);
        assertEquals(R.mipmap.bt_yaobushang_n,
                shadowOf(((ImageView) app.find("iv_waist_up")).getDrawable()).getCreatedFromResId());
    }

    // ---- lights ----

    @Test
    public void lightsOfASofaWithCupAndReadingLamps() throws Exception {
        // lamps 0x1C: colour cup lamp and reading lamp, no light strip
        sofas(SOFA + " " + String.format(SOFA_AD, "011C") + " room=Living slot1=8,1");
        connect("Living");
        pick(1);
        sent(SOFA);
        app.click("iv_light");
        SeekBar cupBright = bar("seekbar_cup_bright"), cupColour = bar("seekbar_cup_colorful"),
                cupTime = bar("seekbar_cup_time");
        app.settle(500);
        assertTrue(app.top() instanceof LightControlActivity);
        assertEquals(View.VISIBLE, app.find("image_dengbei").getVisibility());
        assertEquals(View.VISIBLE, app.find("image_kanshudeng").getVisibility());
        assertEquals(View.GONE, visibility(R.id.image_dengdai));
        // Opening the light screen asks for the cup lamp's state with payload 41 00 01 00 00; the
        // cup tab sends the same query below.
        assertTrue(sent(SOFA).contains("55550b1041000100000000"));
        // cup lamp: on (brightness 50, 15 min), brightness, colour, timer
        app.click("image_cup_onoff");
        slide("seekbar_cup_bright", 0.8f);
        int bright = cupBright.getProgress();
        slide("seekbar_cup_colorful", 0.4f);
        // Colour is sent as progress / 2 + 1, so progress 9 sends colour 5, and the screen shows a
        // colour back as colour × 2 - 1.
        int colour = cupColour.getProgress() / 2 + 1;
        slide("seekbar_cup_time", 0.7f);
        int time = cupTime.getProgress();
        // Each move resends the whole cup frame 26 00 colour brightness time. Turning on sends
        // colour 01, brightness 0x32 = 50 and time 0x0f = 15. The timer is (progress + 1) × 15, so
        // progress 3 sends 60 = 0x3c.
        assertEquals(control("260001320f", String.format("260001%02x0f", bright),
                String.format("2600%02x%02x0f", colour, bright),
                String.format("2600%02x%02x%02x", colour, bright, (time + 1) * 15)), sent(SOFA));
        // another tab and back: the panel shows what the sofa answers
        app.click("image_kanshudeng");
        // With the bar zeroed by hand, switching tabs re-reads the lamp (42 for the reading tab,
        // 41 for the cup tab). The bar is then restored from the reply, not from what it showed.
        cupBright.setProgress(0);
        app.click("image_dengbei");
        assertEquals(control("4200010000", "4100010000"), sent(SOFA));
        assertEquals(bright, cupBright.getProgress());
        assertEquals(colour * 2 - 1, cupColour.getProgress());
        assertEquals(time, cupTime.getProgress());
        // off sends brightness 0, and the sofa then reports it off
        app.click("image_cup_onoff");
        app.click("image_kanshudeng");
        app.click("image_dengbei");
        // After off, the reply reports brightness 0 and the bar is disabled.
        assertEquals(0, cupBright.getProgress());
        assertTrue(!cupBright.isEnabled());
        closedBeforeItsReadAfterBluetoothOnAsksNothing(SOFA);
    }

    /** Bluetooth back on, then the light screen closed before its re-read 5 s later: no light is asked. */
    private void closedBeforeItsReadAfterBluetoothOnAsksNothing(String mac) {
        // Turning Bluetooth off and on schedules a re-read. Closing the screen first and then
        // waiting 6 s must produce no query frame starting 55550b104.
        AppDriver.bluetooth(false);
        AppDriver.bluetooth(true);
        app.back();
        sent(mac);
        app.settle(6000);
        for (String frame : sent(mac)) assertTrue(frame, !frame.startsWith("55550b104"));
    }

    @Test
    public void bedLightsStripWaistAndFoot() throws Exception {
        sofas(BED + " " + BED_AD + " room=Bedroom slot1=8,1");
        connect("Bedroom");
        pick(1);
        sent(BED);
        app.click("iv_light");
        app.settle(500);
        assertTrue(app.top() instanceof BedLightControlActivity);
        // The bed's lamps show the waist, foot and colour-strip sections.
        assertEquals(View.VISIBLE, app.find("ll_yaobu").getVisibility());
        assertEquals(View.VISIBLE, app.find("ll_jiaodi").getVisibility());
        assertEquals(View.VISIBLE, app.find("layout_led_colorful").getVisibility());
        // In the expected frames below, the strip switch sends brightness 0x32 = 50, and the waist
        // (2a 01 03) and foot (2a 01 01) switches send 0x28 = 40, each after its 43 state query.
        app.click("image_led_onoff");
        app.click("image_dengbei");
        app.click("image_cup_onoff");
        app.click("image_kanshudeng");
        app.click("image_book_onoff");
        assertEquals(control("130100ffff", "4000010000", "2500013200", "4301030000", "2a01032800", "4301010000",
                "2a01012800"), sent(BED));
        // back on the waist light: the bed reports it on at 40 (the first of three steps)
        app.click("image_dengbei");
        assertEquals(0, bar("seekbar_cup_bright").getProgress());
        assertTrue(bar("seekbar_cup_bright").isEnabled());
        slide("seekbar_cup_bright", 0.95f);
        // The tab switch re-queries the waist with 43 01 03, and sliding to 0.95 then sends
        // brightness 0x46 = 70.
        assertEquals(control("4301030000", "2a01034600"), sent(BED));
        // off sends brightness 0 to the waist and the foot light
        app.click("image_cup_onoff");
        app.click("image_kanshudeng");
        app.click("image_book_onoff");
        // the strip reported at 50 while its slider stood at 10: a new timer keeps 50
        ((SeekBar) app.top().findViewById(R.id.seekbar_led_bright)).setProgress(10);
        app.click("image_dengdai");
        slide("seekbar_led_time", 0.9f);
        // The strip's timer frame keeps the reported brightness 0x32 = 50 and adds time 0x3c = 60.
        assertEquals(control("2a01030000", "4301010000", "2a01010000", "4000010000", "250001323c"), sent(BED));
        closedBeforeItsReadAfterBluetoothOnAsksNothing(BED);
    }

    // ---- the rules ----

    private BleManager.ConnectCallBack onSuccess(final Runnable r) {
        // Runs r only on success and ignores failures and data, so a relegate starts sending only
        // once its connect succeeds.
        return new BleManager.ConnectCallBack() {
            @Override
            public void success() {
                if (r != null) r.run();
            }

            @Override
            public void fail(String mac, int code, String message) {
            }

            @Override
            public void dataCallBack(String mac, byte cmd, byte[] data) {
            }
        };
    }

    /** BleManager linked to the sofa SOFA, as after a pick. */
    private void link() throws Exception {
        // Connects BleManager to SOFA directly, waits 500 ms and discards the connect frame, so
        // each relegate check sees only its own frames.
        sofas(SOFA + " " + String.format(SOFA_AD, ALL_LAMPS));
        AppDriver.phone();
        BleManager.getInstance().connect(SOFA, onSuccess(null));
        app.settle(500);
        sent(SOFA);
    }

    private List<String> frames(IControlRelegate r, Sofa s, Runnable start) {
        // Hands the relegate the sofa and a callback whose success calls start, then returns
        // whatever reached the sofa within 300 ms.
        r.control(RuntimeEnvironment.getApplication(), s, onSuccess(start));
        app.settle(300);
        return sent(s.getAddress());
    }

    @Test
    public void upDownStopFramesPerPartAndSeat() throws Exception {
        link();
        // two and one differ in their seat count, as the index-2 case below shows.
        Sofa two = sofa(SOFA, "0102070100000000", 0, 0), one = sofa(SOFA, "0101070100000000", 0, 0);
        // Sub-commands 11, 12 and 13 for up, down and stop. Each payload is sub-command, seat + 1,
        // part, ffff; for example, Down on seat index 1's head gives 120202ffff.
        String[] subs = {"11", "12", "13"};
        for (int k = 0; k < 3; k++) {
            for (int seat = 0; seat < 2; seat++) {
                for (int part = 1; part <= 3; part++) {
                    final UpDownStopControlRelegate r = k == 0 ? new UpControlRelegate()
                            : k == 1 ? new DownControlRelegate() : new StopControlRelegate();
                    if (part == 1) r.setOnlyControlFoot(seat);
                    else if (part == 2) r.setOnlyControlHead(seat);
                    else r.setOnlyControlWaist(seat);
                    assertEquals(control(subs[k] + "0" + (seat + 1) + "0" + part + "ffff"),
                            frames(r, two, r::start));
                }
            }
        }
        // index 2: every part of both seats of a two-seat sofa, of the only seat of a single one
        final UpDownStopControlRelegate both = new UpControlRelegate();
        both.setIndex(2);
        assertEquals(control("110100ffff", "110200ffff"), frames(both, two, both::start));
        assertEquals(control("110100ffff"), frames(both, one, both::start));
    }

    @Test
    public void memorySaveGoToAndResetFrames() throws Exception {
        link();
        // foot and head only: the waist gets no frame
        Sofa s = sofa(SOFA, "0102030100000000", 0, 0);
        // Positions go out as two bytes: foot1 300 as 012c, head1 5 as 0005, foot22 258 as 0102
        // and head22 7 as 0007.
        s.setLocatioin_foot1(300);
        s.setLocatioin_head1(5);
        s.setLocatioin_foot22(258);
        s.setLocatioin_head22(7);
        final MemorySaveRelegate save = new MemorySaveRelegate();
        // Save sends 21 for the foot and head of seat 1, and setIndex(1) moves it to seat 02.
        assertEquals(control("2101010000", "2101020000"), frames(save, s, save::start));
        save.setIndex(1);
        assertEquals(control("2102010000", "2102020000"), frames(save, s, save::start));
        final MemoryGoToRelegate go = new MemoryGoToRelegate();
        assertEquals(control("220101012c", "2201020005"), frames(go, s, go::start));
        // setPnumber(1) with setIndex(1) reads the foot22 and head22 positions and addresses seat
        // 02.
        go.setPnumber(1);
        go.setIndex(1);
        assertEquals(control("2202010102", "2202020007"), frames(go, s, go::start));
        final MemoryResetRelegate reset = new MemoryResetRelegate();
        // Reset by index: 0 moves seat 1 down with part 00, 1 does the same for seat 2, 2 sends
        // nothing, and 3 sends both seats in order.
        String[][] expected = {{"120100ffff"}, {"120200ffff"}, {}, {"120100ffff", "120200ffff"}};
        for (int i = 0; i < 4; i++) {
            reset.setIndex(i);
            assertEquals(control(expected[i]), frames(reset, s, reset::start));
        }
    }

    @Test
    public void lightFramesForEachLightAndItsStateQuery() throws Exception {
        link();
        // s carries the ALL_LAMPS bytes; noCup differs only there (11 instead of 1F), which drops
        // the cup lamp.
        final Sofa s = sofa(SOFA, "010207011F000000", 0, 0);
        final Sofa noCup = sofa(SOFA, "0102070111000000", 0, 0);
        final LightStateControlRelegate r = new LightStateControlRelegate();
        LightRequest light = new LightRequest();
        // Colour 3, brightness 70 = 0x46 and time 30 = 0x1e fill each set frame, except that the
        // reading lamp puts ff where the colour goes.
        light.setColorful(3);
        light.setBright(70);
        light.setTime(30);
        // the set frames of the types 1-5: strip, cup, reading (no colour), bed waist, bed foot
        String[] expected = {"250103461e", "260003461e", "2700ff461e", "2a0103461e", "2a0101461e"};
        for (int type = 1; type <= 5; type++) {
            final int t = type;
            // start gets 1 as its first argument only for the strip, which shows as 01 in its
            // frame against 00 for the cup and reading lamps.
            r.control(RuntimeEnvironment.getApplication(), s, light, onSuccess(() -> r.start(t == 1 ? 1 : 0, t)));
            app.settle(300);
            assertEquals(control(expected[type - 1]), sent(SOFA));
        }
        // the state queries: only for lamps the sofa has
        r.control(RuntimeEnvironment.getApplication(), noCup, light, onSuccess(() -> {
            r.getLedStart(0);
            r.getCupStart(0);
            r.getReadStart(1);
            r.getYaobuStart(0);
            r.getJiaodiStart(0);
        }));
        app.settle(500);
        // Five queries are asked but four are written: the cup query 41 is left out because noCup
        // has no cup lamp.
        assertEquals(control("4000010000", "4200010000", "4301030000", "4301010000"), sent(SOFA));
    }

    @Test
    public void sofaResIdUtilPicksLockedErrorAndSeatPictures() throws Exception {
        // Pictures for a two-seat sofa by seat index. A lock on seat 1 changes index 0's picture,
        // which getResIdReverseNoErr ignores, and a status code on a locked seat picks the
        // locked-error picture.
        Sofa two = sofa(SOFA, "0102070100000000", 0, 0);
        assertEquals(R.mipmap.bt_sanselyou_n, SofaResIdUtil.getResId(two, 0));
        assertEquals(R.mipmap.bt_sanselzuo_n, SofaResIdUtil.getResId(two, 1));
        two.setLock1(true);
        assertEquals(R.mipmap.bt_sandianjiselyou_ll, SofaResIdUtil.getResId(two, 0));
        assertEquals(R.mipmap.bt_sanselzuo_n, SofaResIdUtil.getResIdReverseNoErr(two, 0));
        two.setLock2(true);
        assertEquals(R.mipmap.bt_sandianjiselzuo_l_l, SofaResIdUtil.getResId(two, 1));
        two.setStatusCode2(3);
        assertEquals(R.mipmap.bt_sandianjiselzuo_ll_er, SofaResIdUtil.getResId(two, 1));
        two.setLock1(false);
        two.setLock2(false);
        // With both locks off, status code 3 on seat 2 still gives index 0 its _er picture.
        assertEquals(R.mipmap.bt_sandianjiselyou_er, SofaResIdUtil.getResId(two, 0));
        // the test page: a fault on one side alone shows the error picture
        assertEquals(R.mipmap.bt_sandianjisela_e_e, SofaResIdUtil.getResIdReverseForTest(two, 3));
        // A single seat shows its plain picture, then the locked picture, then the error picture
        // for status code 5.
        Sofa one = sofa(SOFA, "0101070100000000", 0, 0);
        assertEquals(R.mipmap.ic_sandianji_a, SofaResIdUtil.getResId(one, 0));
        one.setLock1(true);
        assertEquals(R.mipmap.bt_sandianjiunselsuo, SofaResIdUtil.getResId(one, 0));
        one.setStatusCode1(5);
        assertEquals(R.mipmap.bt_sandianjiunsel_e, SofaResIdUtil.getResId(one, 0));
        // A bed follows the same order; with status code 256, indexes 0 and 1 both give error
        // pictures.
        Sofa bed = sofa(BED, "0201030503000000", 0, 0);
        assertEquals(R.mipmap.bed_ic_shuangdianji_a, SofaResIdUtil.getResId(bed, 0));
        bed.setLock1(true);
        assertEquals(R.mipmap.bed_bt_shuangdianjiunselsuo, SofaResIdUtil.getResId(bed, 0));
        bed.setStatusCode1(256);
        assertEquals(R.mipmap.bed_bt_shuangdianjiunsel_e, SofaResIdUtil.getResId(bed, 0));
        assertEquals(R.mipmap.bed_bt_shuangdianjisel_e, SofaResIdUtil.getResId(bed, 1));
    }
}
