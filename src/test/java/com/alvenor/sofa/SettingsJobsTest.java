/*
 * Drives the app under Robolectric through the settings screens. It uses AppDriver, a simulated
 * radio (SofaRadio) whose answers are logged under the tag "SofaRadio", and the app's database.
 * Most tests start from openSettings, which registers the Den sofa, connects and stops on
 * SettingActivity. Waiting is done with app.settle or, where work runs on background threads, with
 * the real-time polling helper until. Radio answers are read back from ShadowLog as hex frames.
 * The last two tests call ScanSwitchListAdapter and ScanTimeDelegate directly instead of going
 * through the screens.
 */
package com.alvenor.sofa;

import static com.alvenor.sofa.AppDriver.db;
import static com.alvenor.sofa.AppDriver.sofas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.control.ScanSwitchActivity;
import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.alvenor.sofa.activity.setting.AddNewRoomActivity;
import com.alvenor.sofa.activity.setting.AddSofaActivity;
import com.alvenor.sofa.activity.setting.AgreementActivity;
import com.alvenor.sofa.activity.setting.DeleteRoomActivity;
import com.alvenor.sofa.activity.setting.EditRoomActivity;
import com.alvenor.sofa.activity.setting.HelpViewActivity;
import com.alvenor.sofa.activity.setting.PDFActivity;
import com.alvenor.sofa.activity.setting.SettingActivity;
import com.alvenor.sofa.adapter.ScanSwitchListAdapter;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.ScanTimeDelegate;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.github.barteksc.pdfviewer.PDFView;
import com.inuker.bluetooth.library.SofaRadio;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Settings, each room's scan switch, help, agreement, manual. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The two simulated sofa addresses; SOFA2 is used only in the last test, which gives its
     * advertisement inline.
     */
    private static final String SOFA1 = "C0:11:22:33:44:01";
    private static final String SOFA2 = "C0:11:22:33:44:02";
    /** A two-seat sofa in room Den, advertising a scan time of 0x0257 = 599 s. */
    private static final String DEN = SOFA1 + " 0201060B09416C76656E6F72446576030323151AFF5900C0112233440101"
            + "010207011F000000A1B2C3D4E5010257 room=Den slot1=1,0\n";

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh driver, and
     * quit runs after each one.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void quit() {
        app.quit();
    }


    /** From the start: home, connect, the room list's Den, its control, the title's right button. */
    private void openSettings() throws Exception {
        // The Den sofa is registered with the radio before the app starts, so the connect scan
        // below can find it.
        sofas(DEN);
        AppDriver.phone();
        app.start();
        app.settle(1000);
        // Back closes the first-sofa guide shown on the home screen.
        app.back();
        app.click("circle_logo");
        // Twelve seconds of settled time cover the connect scan.
        app.settle(12000);
        // A leading "=" finds a view by its shown text instead of by its id name; here it picks
        // Den from the room list.
        app.click("=Den");
        app.settle(1000);
        assertTrue(app.top() instanceof SofaControlActivity);
        app.click("comm_title_right");
        assertTrue(app.top() instanceof SettingActivity);
    }

    /** Settles in small steps until done (background threads run on real time), for at most 10 s of real time. */
    private void until(Callable<Boolean> done) throws Exception {
        // The deadline is taken once, 10_000_000_000 ns = 10 s ahead. The condition is checked
        // before each settle, so an already true condition costs no settling. On timeout the loop
        // simply ends, and callers assert afterwards.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !done.call(); ) {
            app.settle(100);
        }
    }

    private boolean shows(String what) {
        // Both a null result and an IllegalStateException from find count as not shown.
        try {
            return app.find(what) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private String waitText(final String id, final String regex) throws Exception {
        // Returns the text after the wait even if the regex never matched, so the caller's
        // assertion reports the last value seen.
        until(() -> text(id).matches(regex));
        return text(id);
    }

    private int picture(String id) {
        // Compares drawables by the resource id Robolectric records for them, not by pixels.
        return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
    }


    /** The 0x03 answers the sofas gave: seconds of scan time each now advertises. */
    private static List<String> scanAnswers() {
        List<String> out = new ArrayList<>();
        // Keeps only frames starting with 55550B03 and reduces each to "address=XXXX", where XXXX
        // are the four hex digits after 55550B030101. For example "C0:11:22:33:44:01 answers
        // 55550B0301010257…" becomes "C0:11:22:33:44:01=0257".
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SofaRadio")) {
            if (l.msg.contains(" answers 55550B03")) out.add(l.msg.replaceAll(" answers 55550B030101(....).*", "=$1"));
        }
        return out;
    }

    @Test
    public void settingsOpensEachScreenWithItsExtrasAndClosesWhenARoomIsSaved() throws Exception {
        openSettings();
        // Eight rows but only seven screens: the loop below opens the first seven, and Manual is
        // handled separately because it opens into a language list.
        String[] rows = {"Add a new room", "Add sofas to this room", "Edit this room", "Delete rooms", "Scan switch",
                "Help", "User agreement", "Manual"};
        Class<?>[] screens = {AddNewRoomActivity.class, AddSofaActivity.class, EditRoomActivity.class,
                DeleteRoomActivity.class, ScanSwitchActivity.class, HelpViewActivity.class, AgreementActivity.class};
        // Looks up every row first, so a missing row fails before any screen is opened.
        for (String row : rows) app.find("=" + row);
        for (int i = 0; i < screens.length; i++) {
            app.click("=" + rows[i]);
            assertEquals(screens[i], app.top().getClass());
            Bundle extras = app.top().getIntent().getExtras();
            // Index 5 is Help, whose extras carry the language instead of the room name and scene
            // id.
            if (i == 5) {
                assertEquals("en", extras.getString("lang"));
            } else {
                assertEquals("Den", extras.getString("roomName"));
                assertEquals(1, extras.getInt("sceneId"));
            }
            app.settle(2000);
            app.back();
            // Waits until the Manual row shows again, meaning the settings list is back on top.
            until(() -> shows("=Manual"));
            assertTrue(rows[i], app.top() instanceof SettingActivity);
        }
        // The manual opens into its two languages, each a pdf extra.
        app.click("=Manual");
        // Scrolls the list up so that the English and Chinese rows under Manual can be clicked.
        app.drag("rv_setting", 100, 300, 100, 50);
        String[] languages = {"English", "Chinese"};
        for (int pdf = 0; pdf < 2; pdf++) {
            app.click("=" + languages[pdf]);
            assertEquals(PDFActivity.class, app.top().getClass());
            // The extra is the language's index, 0 for English and 1 for Chinese; -1 would mean it
            // is missing.
            assertEquals(pdf, app.top().getIntent().getIntExtra("pdf", -1));
            app.back();
        }
        // A room saved from one of its screens (MessageEvent.FLAG_ROOM_SAVED) closes the settings.
        Activity settings = app.top();
        app.click("=Edit this room");
        app.settle(3000);
        app.click("iv_save");
        app.settle(8000);
        assertTrue(settings.isFinishing());
        assertTrue(app.top() instanceof SofaControlActivity);
        // Each entry of the stack is read through get(); no entry may still be a settings screen.
        for (int i = 0; i < app.stack.size(); i++) assertFalse(app.stack.get(i).get() instanceof SettingActivity);
    }

    @Test
    public void scanSwitchShowsEachRoomFromItsSofasAndSetsOrFails() throws Exception {
        openSettings();
        app.click("=Scan switch");
        assertEquals("Den", text("tv_name"));
        // On from the sofa's advertised scan time, counting down.
        String first = waitText("tv_seconds", "09:[0-5]\\d");
        assertEquals(R.mipmap.bt_on_n, picture("iv_switch"));
        // The negative lookahead waits for a 09:ss value other than the first one. Equal-width
        // "mm:ss" strings compare in time order, for example "09:58" is less than "09:59", so a
        // smaller value shows the countdown moved down.
        assertTrue(waitText("tv_seconds", "(?!" + first + ")09:[0-5]\\d").compareTo(first) < 0);
        // Out of range: the write fails and the switch goes back on.
        SofaRadio.get().setPresent(SOFA1, false);
        app.click("iv_switch");
        // The switch shows off at once, before the failed write is reported.
        app.settle(1100);
        assertEquals(R.mipmap.bt_off_n, picture("iv_switch"));
        until(() -> shows("=Setting failed."));
        assertTrue(shows("=Setting failed."));
        // About a second after the failure, the picture goes back on.
        app.settle(1100);
        assertEquals(R.mipmap.bt_on_n, picture("iv_switch"));
        // Bluetooth off: it says so and the screen closes; the room's state is stored.
        AppDriver.bluetooth(false);
        app.click("iv_switch");
        assertEquals("Bluetooth is off. Please turn it on.", AppDriver.toast());
        assertTrue(app.top() instanceof SettingActivity);
        // The room's stored scan state is still on after the refused tap.
        assertTrue(T_Room.find(db(), "Den").scanEnable);
        // Opened again, the sofa still away: the stored state shows.
        AppDriver.bluetooth(true);
        app.click("=Scan switch");
        app.settle(1100);
        assertEquals(R.mipmap.bt_on_n, picture("iv_switch"));
        // In range again: the tap writes 0 minutes, the sofa answers 0 s, "set" and off.
        SofaRadio.get().setPresent(SOFA1, true);
        // Gives the app time to see the sofa again before the tap.
        app.settle(4000);
        // Clears the log so that scanAnswers sees only this tap's answer.
        ShadowLog.clear();
        app.click("iv_switch");
        until(() -> shows("=Setting saved."));
        assertTrue(shows("=Setting saved."));
        app.settle(1100);
        // Exactly one answer, with zero seconds.
        assertEquals(Arrays.asList(SOFA1 + "=0000"), scanAnswers());
        assertEquals(R.mipmap.bt_off_n, picture("iv_switch"));
        assertEquals("", text("tv_seconds"));
        // the sofa goes on advertising 0 s; the room stays off, and a tap turns it on
        app.settle(3000);
        ShadowLog.clear();
        app.click("iv_switch");
        until(() -> shows("=Setting saved."));
        // Turning it on writes the advertised scan time again, so the answer carries 0257.
        assertEquals(Arrays.asList(SOFA1 + "=0257"), scanAnswers());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpTabsSwapThePicturesInTheLanguageAsked() throws Exception {
        openSettings();
        app.click("=Help");
        assertEquals("zh", app.top().getIntent().getStringExtra("lang"));
        assertEquals(R.mipmap.intro_sofa_zh_app, picture("ivHelpPicId"));
        app.click("iv_bed_help_id");
        assertEquals(R.mipmap.intro_bed_zh_app, picture("ivHelpPicId"));
        assertEquals(R.mipmap.bt_bed_selected1, picture("iv_bed_help_id"));
        assertEquals(R.mipmap.bt_sofa_unselected1, picture("iv_sofa_help_id"));
        app.click("iv_sofa_help_id");
        assertEquals(R.mipmap.intro_sofa_zh_app, picture("ivHelpPicId"));
        assertEquals(R.mipmap.bt_sofa_selected1, picture("iv_sofa_help_id"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void agreementShowsThePictureOfTheDevicesLanguage() throws Exception {
        openSettings();
        app.click("=User agreement");
        assertEquals(R.drawable.icon_agreement_cn, picture("image"));
    }

    @Test
    public void manualLoadsItsPdfFromTheAssetsWithTheLoadingPopup() throws Exception {
        openSettings();
        app.click("=Manual");
        app.drag("rv_setting", 100, 300, 100, 50);
        String[] rows = {"English", "Chinese"};
        String[] assets = {"en.pdf", "cn.pdf"};
        for (int i = 0; i < 2; i++) {
            // Clearing the log makes the first PDFView entry below belong to this load.
            ShadowLog.clear();
            app.click("=" + rows[i]);
            assertEquals("Loading…", text("tv_writeupload"));
            PDFView pdf = (PDFView) app.find("pdfView");
            // The viewer's copy of the asset is expected in the activity's cache directory, named
            // after the asset with "-pdfview.pdf" appended.
            File copy = new File(app.top().getCacheDir(), assets[i] + "-pdfview.pdf");
            until(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty());
            // The viewer copied the asset and opened it: only its native part (pdfium) is missing here.
            long size = 0;
            // Counts the asset's bytes one by one; an equal length in the copy shows the whole
            // asset was copied.
            try (InputStream in = app.top().getAssets().open(assets[i])) {
                while (in.read() >= 0) size++;
            }
            assertEquals(size, copy.length());
            ShadowLog.LogItem error = ShadowLog.getLogsForTag("PDFView").get(0);
            assertTrue(error.throwable instanceof UnsatisfiedLinkError);
            assertTrue(pdf.isRecycled());
            // The loading popup stays up, since the native load failed and never finished.
            assertEquals("Loading…", text("tv_writeupload"));
            app.back();
        }
    }

    @Test
    public void scanTimeCountdownCarriesRoundedSecondsAndExpiresAfter599s() {
        ScanSwitchListAdapter adapter = new ScanSwitchListAdapter(RuntimeEnvironment.getApplication());
        // At 59,200 ms ago, 599 − 59.2 = 539.8 s remain, which rounds to 540 s and shows "09:00".
        // At 600,000 ms ago, the 599 s have passed, so nothing is shown and scanEnable is cleared.
        long[] ago = {59_200, 600_000};
        String[] shown = {"09:00", ""};
        for (int i = 0; i < ago.length; i++) {
            BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            Room room = new Room("Den", true, System.currentTimeMillis() - ago[i]);
            // The adapter keeps the rooms from earlier rounds, so position i is the room just
            // added.
            adapter.addAll(Arrays.asList(room));
            adapter.onBindViewHolder(holder, i);
            assertEquals(shown[i], ((TextView) holder.itemView.findViewById(R.id.tv_seconds)).getText().toString());
            assertEquals(i == 0, room.scanEnable);
        }
    }

    @Test
    public void scanTimeDelegateFailsOnlyWhenEverySofaOfTheRoomFails() throws Exception {
        // The second sofa's advertisement follows DEN's newline as its own line.
        sofas(DEN + SOFA2 + " 0201060B09416C76656E6F72446576030323151AFF5900C0112233440201010207011F000000A1B2C3D4E50200\n");
        AppDriver.phone();
        app.start();
        List<Sofa> sofas = new ArrayList<>();
        for (String mac : new String[]{SOFA1, SOFA2}) {
            Sofa s = new Sofa();
            s.setAddress(mac);
            sofas.add(s);
        }
        // Both sofas are stored into Den's slot 1 directly, without going through any screen.
        T_Room.add(db(), new Room("Den"));
        T_Sofa.addAll(db(), sofas, "Den", 1);
        final List<String> results = new ArrayList<>();
        ScanTimeDelegate delegate = new ScanTimeDelegate();
        delegate.setSetCallBackListener(new ScanTimeDelegate.setCallBackListener() {
            public void complite() { results.add("set"); }
            public void fail() { results.add("failed"); }
        });
        // One of two answering is enough; none answering, or no sofas at all, fails.
        String[][] away = {{SOFA2}, {SOFA1, SOFA2}, {}};
        String[] rooms = {"Den", "Den", "Nobody"};
        for (int i = 0; i < 3; i++) {
            // Presence is reset each round, since the previous round marked some sofas away.
            SofaRadio.get().setPresent(SOFA1, true);
            SofaRadio.get().setPresent(SOFA2, true);
            for (String mac : away[i]) SofaRadio.get().setPresent(mac, false);
            ShadowLog.clear();
            delegate.setScanTime(new Room(rooms[i]), true);
            // A final copy of the round count for the lambda; the wait ends once that many results
            // have arrived.
            final int asked = i + 1;
            until(() -> results.size() == asked);
            // Only the first round checks the frames: the sofa in range answered with 0257.
            if (i == 0) assertEquals(Arrays.asList(SOFA1 + "=0257"), scanAnswers());
        }
        assertEquals(Arrays.asList("set", "failed", "failed"), results);
    }
}
