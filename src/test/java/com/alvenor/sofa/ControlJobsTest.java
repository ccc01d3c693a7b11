package com.alvenor.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.alvenor.sofa.activity.control.SofaControlActivity;
import com.inuker.bluetooth.library.SofaRadio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: control a room; the lights of a sofa and of a bed; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {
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

    /** The frames the app wrote to this sofa since the last call, as hex. */
    private int seen;

    private List<String> sent(String mac) {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BleManager")) {
            if (l.msg.startsWith(mac + " write:")) all.add(l.msg.substring(mac.length() + 7));
        }
        List<String> out = new ArrayList<>(all.subList(Math.min(seen, all.size()), all.size()));
        seen = all.size();
        return out;
    }

    /** Home's connect with the sofas in room Living: the room list, then the room's control. */
    private void openLiving() {
        AppDriver.phone();
        app.start();
        app.click("circle_logo");
        app.settle(12000);
        app.click("=Living");
        app.settle(1500);
    }

    private int alpha(String id) {
        return ((ImageView) app.find(id)).getDrawable().getAlpha();
    }

    @Test
    public void explore() throws Exception {
        sofas(SOFA + " " + SOFA_AD + " room=Living slot1=8,1", BED + " " + BED_AD + " room=Living slot1=11,1");
        openLiving();
        sent(SOFA);
        app.hold("cv_oneroom", 74, 74, 50);
        app.settle(1500);
        app.click("iv_light");
        app.settle(1500);
        System.out.println(app.screen());
        System.out.println("L1 " + sent(SOFA));
        app.click("image_cup_onoff");
        app.settle(500);
        System.out.println("L2 " + sent(SOFA));
        android.widget.SeekBar sb = (android.widget.SeekBar) app.find("seekbar_cup_bright");
        System.out.println("W " + sb.getWidth() + " " + sb.getProgress() + " " + sb.isEnabled());
        app.drag("seekbar_cup_bright", sb.getWidth() / 2f, 5, sb.getWidth() * 0.8f, 5);
        app.settle(500);
        System.out.println("L3 " + sb.getProgress() + sent(SOFA));
        android.widget.SeekBar sc = (android.widget.SeekBar) app.find("seekbar_cup_colorful");
        app.drag("seekbar_cup_colorful", 10, 5, sc.getWidth() * 0.4f, 5);
        app.settle(500);
        System.out.println("L4 " + sc.getProgress() + sent(SOFA));
        android.widget.SeekBar st = (android.widget.SeekBar) app.find("seekbar_cup_time");
        app.drag("seekbar_cup_time", 10, 5, st.getWidth() * 0.7f, 5);
        app.settle(500);
        System.out.println("L5 " + st.getProgress() + sent(SOFA));
        app.click("image_kanshudeng");
        app.settle(500);
        System.out.println("L6 " + sent(SOFA) + app.screen());
        app.click("image_dengbei");
        app.settle(500);
        System.out.println("L7 " + sent(SOFA) + " " + sb.getProgress() + " " + sc.getProgress() + " " + st.getProgress());
        app.click("image_dengdai");
        app.settle(500);
        app.click("image_led_onoff");
        app.settle(500);
        System.out.println("L8 " + sent(SOFA) + app.screen());
        app.back();
        app.settle(500);
        // the bed
        app.click("rl_nowroom");
        app.settle(1500);
        sent(BED);
        app.hold("cv_oneroom", 4.5f * 296 / 6, 74, 50);
        app.settle(1500);
        System.out.println("B1 " + sent(BED) + app.screen());
        app.hold("iv_head_up", 500);
        app.settle(300);
        System.out.println("B2 " + sent(BED));
        app.click("iv_light");
        app.settle(1500);
        System.out.println("B3 " + sent(BED) + app.screen());
        app.click("image_led_onoff");
        app.settle(500);
        app.click("image_dengbei");
        app.settle(500);
        app.click("image_cup_onoff");
        app.settle(500);
        app.click("image_kanshudeng");
        app.settle(500);
        app.click("image_book_onoff");
        app.settle(500);
        app.click("image_dengbei");
        app.settle(500);
        System.out.println("B4 " + sent(BED) + app.screen());
    }
}
