package com.alvenor.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.home.CreateSceneActivity;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.widget.CanvasView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Issue 4: lay out a new room, edit a room, add sofas to a room, delete rooms, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class RoomLayoutJobsTest {
    static final String SOFA = "C0:11:22:33:44:01";
    static final String BED = "C0:11:22:33:44:02";
    static final String SOFA_AD = "0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207011F000000A1B2C3D4E5010257";
    static final String BED_AD = "0201060B09416C76656E6F72446576030323151AFF5900C01122334402010201030503000000A1B2C3D4E5020257";

    private final AppDriver app = new AppDriver();

    @After
    public void quit() {
        app.quit();
    }

    private static void sofas(String... lines) throws Exception {
        File f = File.createTempFile("sofas", ".txt");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            for (String l : lines) w.write(l + "\n");
        }
        System.setProperty("sofa.radio", f.getPath());
    }

    private static SQLiteDatabase db() {
        return App.getInstance().getDataBaseHelper().getWritableDatabase();
    }

    /** The radio's answers to this sofa, as hex, in order. */
    private static List<String> answers(String mac) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SofaRadio")) {
            if (l.msg.startsWith(mac + " answers ")) out.add(l.msg.substring(mac.length() + 9));
        }
        return out;
    }

    private CanvasView canvas() {
        return (CanvasView) app.find("cv_setsofa");
    }

    /** Home, first sofa guide closed, connect: the found sofas are registered. */
    private void connect() {
        AppDriver.phone();
        app.start();
        app.settle(1000);
        app.back();
        app.click("circle_logo");
        app.settle(12000);
    }


    static final String SOFA_INFO = "010207011F000000";

    /** A sofa as stored, at row x, column y, direction d of slot 1. */
    static Sofa stored(String mac, int x, int y, int d) throws Exception {
        Sofa s = new Sofa();
        s.setAddress(mac);
        Sofa.parseSofaByDeviceInfo(s, com.alvenor.sofa.util.Tools.hexStringToBytes(SOFA_INFO));
        s.setLoaction1X(x);
        s.setLoaction1Y(y);
        s.setDirection1(d);
        return s;
    }

    /** Stores a room with its sofas in slot 1, as a saved layout leaves it. */
    static void storeRoom(String name, Sofa... sofas) {
        SQLiteDatabase db = db();
        T_Room.add(db, new com.alvenor.sofa.ble.Room(name));
        T_Sofa.addAll(db, java.util.Arrays.asList(sofas), name, 1);
        db.close();
    }

    /** Home, connect: the control of the stored room opens; then its settings. */
    private void settings() {
        connect();
        assertTrue(app.top() instanceof SofaControlActivity);
        app.click("comm_title_right");
    }

    @Test
    public void layOutNewRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD, BED + " " + BED_AD);
        connect();
        assertTrue(app.top() instanceof CreateSceneActivity);
        CanvasView cv = canvas();
        float cell = cv.getWidth() / 6f;
        assertEquals(2, cv.items.size());
        // the two-seat sofa over cells 0-1 of row 0, the bed at cell 2
        assertEquals(0, cv.items.get(0).getY());
        assertEquals(2, cv.items.get(1).getY());
        // tap the sofa, press up, then down: 0x11, 0x12, each stopped with 0x13 on release
        app.hold("cv_setsofa", cell / 2, cell / 2, 50);
        app.settle(1000);
        app.hold("iv_up", 500);
        app.settle(500);
        app.hold("iv_down", 500);
        app.settle(500);
        System.out.println(answers(SOFA));
        // drag it two rows down, then turn it a quarter with a long press
        app.drag("cv_setsofa", cell / 2, cell / 2, cell / 2, cell * 2.5f);
        app.hold("cv_setsofa", cell / 2, cell * 2.5f, 800);
        assertEquals(2, cv.items.get(0).getX());
        assertEquals(1, cv.items.get(0).getDirection());
        // delete the bed with its mark and the confirm dialog
        app.hold("cv_setsofa", cell * 3 - 4, 4, 50);
        System.out.println(app.screen());
        app.click("tv_info_sure");
        assertEquals(1, cv.items.size());
        app.type("et_room_name", "Living");
        app.click("iv_save");
        app.settle(3000);
        System.out.println(app.screen());
        System.out.println(answers(SOFA));
        assertTrue(app.top() instanceof SofaControlActivity);
        SQLiteDatabase db = db();
        assertNotNull(T_Room.find(db, "Living"));
        List<Sofa> stored = T_Sofa.getListByRoomName(db, "Living", 1);
        assertEquals(1, stored.size());
        assertEquals(SOFA, stored.get(0).getAddress());
        assertEquals(2, stored.get(0).getLoaction1X());
        assertEquals(0, stored.get(0).getLoaction1Y());
        assertEquals(1, stored.get(0).getDirection1());
        assertEquals(1, T_Sofa.getSceneIdByRoomName(db, "Living"));
        assertNull(T_Sofa.getByAddress(db, BED));
    }

    @Test
    public void editRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0", BED + " " + BED_AD);
        storeRoom("Living", stored(SOFA, 0, 0, 0));
        settings();
        app.click("=Edit this room");
        System.out.println(app.screen());
        CanvasView cv = canvas();
        float cell = cv.getWidth() / 6f;
        assertEquals(1, cv.items.size());
        // find new sofas: the bed is placed by itself at the bottom right
        app.click("comm_title_right");
        app.settle(12000);
        System.out.println(app.screen());
        assertEquals(2, cv.items.size());
        CanvasView.Item bed = cv.items.get(1);
        assertEquals(5, bed.getX());
        assertEquals(5, bed.getY());
        // again: nothing new
        app.click("comm_title_right");
        app.settle(12000);
        System.out.println(app.screen());
        app.click("tv_info_sure");
        // test the bed, move the sofa one row down, rename, save
        app.hold("cv_setsofa", cell * 5.5f, cell * 5.5f, 50);
        app.settle(1000);
        app.hold("iv_up", 300);
        app.settle(500);
        app.drag("cv_setsofa", cell / 2, cell / 2, cell / 2, cell * 1.5f);
        app.type("et_room_name", "Lounge");
        app.click("iv_save");
        app.settle(3000);
        System.out.println(app.screen());
        System.out.println(answers(SOFA));
        System.out.println(answers(BED));
        assertTrue(app.top() instanceof SofaControlActivity);
        SQLiteDatabase db = db();
        assertNull(T_Room.find(db, "Living"));
        assertNotNull(T_Room.find(db, "Lounge"));
        List<Sofa> list = T_Sofa.getListByRoomName(db, "Lounge", 1);
        assertEquals(2, list.size());
        assertEquals(1, T_Sofa.getSceneIdByRoomName(db, "Lounge"));
        assertEquals(1, T_Sofa.getByAddress(db, SOFA).getLoaction1X());
    }

    @Test
    public void addSofasToRoom() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=1,0", BED + " " + BED_AD);
        storeRoom("Living", stored(SOFA, 0, 0, 0));
        settings();
        app.click("=Add sofas to this room");
        System.out.println(app.screen());
        CanvasView cv = canvas();
        float cell = cv.getWidth() / 6f;
        assertEquals(2, cv.items.size());
        assertEquals(0, cv.items.get(0).getX());
        assertEquals(5, cv.items.get(1).getX());
        assertEquals(5, cv.items.get(1).getY());
        app.click("iv_save");
        System.out.println(app.screen());
        app.click("tv_info_sure");
        app.hold("cv_setsofa", cell / 2, cell / 2, 50);
        app.settle(1000);
        app.hold("iv_up", 300);
        app.settle(500);
        app.hold("cv_setsofa", cell * 5.5f, cell * 5.5f, 50);
        app.settle(1000);
        app.hold("iv_down", 300);
        app.settle(500);
        app.click("iv_save");
        app.settle(3000);
        System.out.println(app.screen());
        System.out.println(answers(SOFA));
        System.out.println(answers(BED));
        assertTrue(app.top() instanceof SofaControlActivity);
        SQLiteDatabase db = db();
        assertEquals(2, T_Sofa.getSceneIdByRoomName(db, "Living"));
        Sofa bed = T_Sofa.getByAddress(db, BED);
        assertEquals("Living", bed.getRoomName());
        assertEquals(5, bed.getLoaction2X());
    }
}
