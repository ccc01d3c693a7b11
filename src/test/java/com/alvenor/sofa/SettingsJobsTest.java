package com.alvenor.sofa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.alvenor.sofa.activity.base.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final AppDriver app = new AppDriver();

    @After
    public void quit() {
        app.quit();
    }

    static final String SOFA = "C0:11:22:33:44:01 0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207011F000000A1B2C3D4E5010257 room=Den slot1=1,0\n";

    void openSettings(String sofas) throws Exception {
        File f = File.createTempFile("sofas", ".txt");
        Files.write(f.toPath(), sofas.getBytes("UTF-8"));
        System.setProperty("sofa.radio", f.getPath());
        AppDriver.phone();
        app.start();
        app.settle(1000);
        app.back();
        app.click("circle_logo");
        app.settle(12000);
        app.click("=Den");
        app.settle(1000);
        app.click("comm_title_right");
    }

    String dbRoom() {
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM T_Room", null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getLong(3)).append('\n');
        c.close();
        return sb.toString();
    }

    String sw() {
        ImageView iv = (ImageView) app.find("iv_switch");
        return app.getClass() == null ? "" : String.valueOf(shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = null;
        openSettings(SOFA);
        System.out.println(app.screen());
        app.click("=Scan switch");
        app.settle(12000);
        System.out.println(app.screen() + " sw=" + sw() + " db=" + dbRoom());
        for (int i = 0; i < 2; i++) {
            ShadowLog.clear();
            app.click("iv_switch");
            app.settle(1500);
            System.out.println(app.screen() + " sw=" + sw());
            for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("SofaRadio")) System.out.println("LOG " + li.msg);
            app.settle(4000);
            System.out.println(app.screen() + " sw=" + sw());
        }
        app.back();
        System.out.println(app.screen() + " db=" + dbRoom());
    }

    @Test
    public void explore2() throws Exception {
        openSettings(SOFA);
        app.click("=Help");
        System.out.println(app.screen() + app.top().getIntent().getExtras());
        app.click("iv_bed_help_id");
        System.out.println("pic=" + shadowOf(((ImageView) app.find("ivHelpPicId")).getDrawable()).getCreatedFromResId());
        app.back();
        app.click("=User agreement");
        System.out.println(app.screen() + "pic=" + shadowOf(((ImageView) app.find("image")).getDrawable()).getCreatedFromResId());
        app.back();
        app.click("=Manual");
        app.drag("rv_setting", 100, 300, 100, 50);
        System.out.println(app.screen());
        app.click("=English");
        System.out.println(app.screen() + app.top().getIntent().getExtras());
        app.settle(3000);
        System.out.println(app.screen());
        app.back();
        System.out.println(app.screen());
    }
}
