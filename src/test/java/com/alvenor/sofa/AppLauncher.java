package com.alvenor.sofa;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start: runs the launcher activity in the real App under Robolectric on a phone with BLE and
 * Bluetooth on, performs the steps in the system property launcher.actions (comma separated), and after each
 * step prints the screen's views and saves target/launcher/NN.png. Steps:
 * click:ID or click:=TEXT, hold:ID:MS, tap:ID:X:Y (a short press at X,Y inside the view), drag:ID:X1:Y1:X2:Y2,
 * type:ID:TEXT, wait:MS, back, bluetooth:on|off, answer:ok|cancel (to a request made outside the app; answer:ok:FILE
 * returns that file's Uri, as a gallery would), frame:ID:FILE (the camera hands the QR view ID a preview of the picture).
 * The sofas nearby are the ones in the file that the system property sofa.radio names (see stubs/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Sets up the phone before the app starts, so the launcher activity already sees BLE and
        // Bluetooth on.
        AppDriver.phone();
        AppDriver app = new AppDriver().start();
        show(app, 0, "start");
        String actions = System.getProperty("launcher.actions", "");
        int n = 0;
        // An empty property or a trailing comma gives empty entries, which are skipped; with no
        // steps only the start screen 00.png is saved.
        for (String action : actions.split(",")) {
            if (action.trim().isEmpty()) continue;
            // A colon inside TEXT or FILE splits it further and the rest is dropped; "type:ID"
            // with no text types an empty string.
            String[] a = action.trim().split(":");
            switch (a[0]) {
                case "click": app.click(a[1]); break;
                case "hold": app.hold(a[1], Long.parseLong(a[2])); break;
                // A tap is a 50 ms hold at X,Y.
                case "tap": app.hold(a[1], Float.parseFloat(a[2]), Float.parseFloat(a[3]), 50); break;
                case "drag": app.drag(a[1], Float.parseFloat(a[2]), Float.parseFloat(a[3]),
                        Float.parseFloat(a[4]), Float.parseFloat(a[5])); break;
                case "type": app.type(a[1], a.length > 2 ? a[2] : ""); break;
                case "wait": app.settle(Long.parseLong(a[1])); break;
                case "back": app.back(); break;
                case "bluetooth": AppDriver.bluetooth("on".equals(a[1])); app.settle(100); break;
                // -1 and 0 are Activity.RESULT_OK and Activity.RESULT_CANCELED.
                case "answer": app.awaitBackground(() -> app.answer("ok".equals(a[1]) ? -1 : 0,
                        a.length > 2 ? new Intent().setData(Uri.fromFile(new File(a[2]))) : null)); break;
                case "frame": app.frame(a[1], new File(a[2])); break;
                default: throw new IllegalArgumentException("unknown step " + action);
            }
            // n counts only the steps run, so NN.png matches the printed step number; 00 is the
            // start.
            show(app, ++n, action.trim());
        }
        System.out.println("LAUNCHER OK");
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        // Two digits keep files in step order up to 99; step 100 onward gets three.
        File png = new File("target/launcher", String.format("%02d.png", n));
        app.screenshot(png);
        System.out.println("=== step " + n + ": " + step + " -> " + png);
        System.out.print(app.screen());
    }
}
