/*
 * After AppDriver.phone(), starts the app through the driver and checks the result: MainActivity
 * is on top, the sofa.db file exists, circle_logo and image_scan are visible, and the screen text
 * holds #circle_logo but not #imagee_qrcode.
 */
package com.alvenor.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alvenor.sofa.activity.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts in its own App, opens its database and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppDriver app = new AppDriver();

    /**
     * JUnit runs this after every test, whether it passes or fails, so the started app is always
     * quit.
     */
    @After
    public void quit() {
        app.quit();
    }

    @Test
    public void startShowsHomeWithoutQrButtonWhileNoRoomIsStored() {
        AppDriver.phone();
        app.start();
        assertTrue(app.top() instanceof MainActivity);
        // getDatabasePath only builds the path; exists() shows that start-up actually created the
        // file.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("sofa.db").exists());
        assertEquals(View.VISIBLE, app.find("circle_logo").getVisibility());
        assertEquals(View.VISIBLE, app.find("image_scan").getVisibility());
        assertTrue(app.screen().contains("#circle_logo"));
        assertTrue(!app.screen().contains("#imagee_qrcode"));
    }
}
