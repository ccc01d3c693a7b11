/*
 * Models an Android task stack under Robolectric so a test can drive the app as one phone screen.
 * The stack list holds activity controllers from bottom to top: open pushes or reuses screens,
 * close tears them down, and settle advances the main looper in steps and calls follow after each
 * step. follow turns what the app did into stack changes: finished screens are closed and their
 * results delivered, started in-app intents are opened, and out-of-app requests are queued in
 * outside until answer replies. The view helpers (find, click, hold, drag, type, back) search the
 * top activity's visible windows and then settle, so navigation caused by an action is already
 * applied when they return. awaitBackground routes AsyncTasks to a real thread pool and waits for
 * them.
 */
package com.alvenor.sofa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.ble.BleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app inside Robolectric as a phone would: starts the manifest's launcher activity, follows every
 * activity the app starts (and the ones that finish), and lets a caller press, hold and type on the
 * visible windows. Used by the launcher (the README's start) and by the tests.
 */
public class AppDriver {
    /**
     * Index size-1 is the visible screen; entries leave the list only through close, and top()
     * reads the last one.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Requests for activities outside the app (Bluetooth enable, gallery), waiting for an answer. */
    public final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    /**
     * The screen that was on top when the latest outside request was queued; answer delivers its
     * result to this activity.
     */
    private Activity outsideAsker;

    /** A phone with BLE and Bluetooth on, every manifest permission granted. */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        // BLE is reported as present, so code that checks the feature before scanning carries on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        bluetooth(true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing, so code that looks for the back camera finds one.
        ShadowCamera.addCameraInfo(0, back);
    }

    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Besides setting the adapter state, a state-changed broadcast is sent so receivers that
        // track Bluetooth hear about the switch.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** The sofas nearby: writes these lines (SofaRadio's format) to a file and points the radio at it. */
    public static void sofas(String... lines) throws IOException {
        File f = File.createTempFile("sofas", ".txt");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            for (String l : lines) w.write(l + "\n");
        }
        // Each call writes a new temporary file and overwrites the property, so the latest call
        // decides which sofas are seen.
        System.setProperty("sofa.radio", f.getPath());
    }

    /** The app's database, as its screens open it (the caller closes it). */
    public static SQLiteDatabase db() {
        return App.getInstance().getDataBaseHelper().getWritableDatabase();
    }

    /** Starts the launcher activity of the manifest. */
    public AppDriver start() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity explicitly, which open needs because it
        // loads the class from the intent's component.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        // A short settle runs the first screen's posted work and follows any screen it opens at
        // once.
        settle(50);
        return this;
    }

    /** Leaves every screen (so nothing stays registered for the next test) and drops the sofas' links. */
    public void quit() {
        while (!stack.isEmpty()) close(stack.size() - 1);
        BleManager.getInstance().clearDevice();
        // Runs whatever the destroy callbacks posted, so nothing is left queued for the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // For a reused screen everything above it is closed, and it gets the intent through
            // onNewIntent and is then resumed instead of being created again.
            int i = reused(intent);
            if (i >= 0) {
                while (stack.size() - 1 > i) close(stack.size() - 1);
                stack.get(i).newIntent(intent).resume();
                return;
            }
            // The old top is paused before the new screen is set up and stopped only afterwards,
            // matching the order in which a phone moves between activities.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            // Only the first screen is the task root, so isTaskRoot checks in the app see the
            // stack as a phone would.
            shadowOf(c.get()).setIsTaskRoot(stack.isEmpty());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
            stack.add(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stack index of the screen that this intent brings back (singleTask, CLEAR_TOP, SINGLE_TOP), or -1. */
    private int reused(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0;
            // The loop condition includes reuse, so without the launch mode or flags the search is
            // skipped and -1 is returned; otherwise the screen of that class nearest the top wins.
            for (int i = stack.size() - 1; reuse && i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) return i;
            }
            return -1;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(int i) {
        // The controller leaves the list before its callbacks run, so top() inside them already
        // returns the screen below.
        ActivityController<? extends Activity> c = stack.remove(i);
        c.pause().stop().destroy();
    }

    /** Runs the main looper for ms of app time, letting background threads work, and follows navigation. */
    public void settle(long ms) {
        // uptimeMillis is Robolectric's looper clock, which idleFor advances; for example
        // settle(100) idles 50 ms, then 50 ms, reaches the end and exits.
        long end = SystemClock.uptimeMillis() + ms;
        do {
            try {
                // The short real sleep lets background threads make progress between looper steps,
                // since the looper clock alone does not run them.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Each step is at most 50 ms and never negative, and the do-while makes settle(0)
            // still run one pass and follow navigation.
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(50, Math.max(0, end - SystemClock.uptimeMillis())),
                    TimeUnit.MILLISECONDS);
            follow();
        } while (SystemClock.uptimeMillis() < end);
        // A last idle runs tasks already due at the end time, and the final follow applies any
        // navigation they cause.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    private void follow() {
        boolean moved = true;
        // Repeats until a pass changes nothing, because closing or opening a screen can finish or
        // start further screens.
        while (moved) {
            moved = false;
            Activity finishedTop = null;
            // Scanning from the top down keeps lower indices valid after close(i). When the two
            // top screens both finish, the lower one becomes the last index after the first
            // removal, so finishedTop ends as the lowest screen of a finishing run at the top.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    if (i == stack.size() - 1) finishedTop = stack.get(i).get();
                    close(i);
                    moved = true;
                }
            }
            Activity top = top();
            // One started intent is taken per pass; others wait for the next pass, which happens
            // because moved is set.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ShadowActivity.IntentForResult next = null;
            Intent inApp = null;
            if (started != null) {
                ShadowActivity.IntentForResult asked = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
                // When the top screen asked for a result with this same intent, that request is
                // consumed so its request code is kept; otherwise -1 marks a plain start.
                if (asked != null && asked.intent.filterEquals(started)) {
                    next = shadowOf(top).getNextStartedActivityForResult();
                } else {
                    next = new ShadowActivity.IntentForResult(started, -1);
                }
                // Implicit intents are resolved through the package manager; only a target in this
                // app's package is opened here, anything else goes to outside.
                ComponentName cn = started.getComponent() != null ? started.getComponent()
                        : started.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
                if (cn != null && cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    inApp = new Intent(started).setComponent(cn);
                }
            }
            if (finishedTop != null && top != null) {
                // As on a phone, a screen brought back by a new intent gets it before it resumes.
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.restart();
                ShadowActivity sf = shadowOf(finishedTop);
                // A screen that finished with RESULT_CANCELED and no data, as after a plain back
                // press, delivers no result.
                if (sf.getResultIntent() != null || sf.getResultCode() != Activity.RESULT_CANCELED) {
                    // The finished screen's own starting intent is passed so Robolectric can pair
                    // the result with the request that started it.
                    shadowOf(top).receiveResult(finishedTop.getIntent(), sf.getResultCode(), sf.getResultIntent());
                }
                if (inApp == null || reused(inApp) < 0) below.resume();
            }
            if (next != null) {
                if (inApp != null) {
                    open(inApp);
                } else {
                    outside.add(next);
                    // The screen on top now is the one that answer will reply to.
                    outsideAsker = top;
                }
                moved = true;
            }
        }
    }

    /** Answers the oldest request made to an activity outside the app. */
    public void answer(int resultCode, Intent data) {
        // Requests are answered oldest first; with none pending remove(0) throws
        // IndexOutOfBoundsException.
        ShadowActivity.IntentForResult r = outside.remove(0);
        shadowOf(outsideAsker).receiveResult(r.intent, resultCode, data);
        // Settling runs the screen's result handling and any navigation it triggers.
        settle(100);
    }

    /** The root views of the top activity's windows (its own, then its dialogs and popups). */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            View root = wmg.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE
                    && (root == top().getWindow().getDecorView() || activityOf(root.getContext()) == top())) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The shown view with this id name (or, with a leading '=', this text), searched from the front window back. */
    public View find(String what) {
        List<View> roots = windows();
        // Windows are searched from the last root to the first, so a dialog is searched before the
        // screen under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), what);
            if (v != null) return v;
        }
        throw new IllegalStateException("no view " + what + " on " + top());
    }

    private static View find(View v, String what) {
        // isShown checks every ancestor too, so a hidden subtree is skipped as a whole.
        if (!v.isShown()) return null;
        // With '=' the text must equal the TextView's whole text, so find("=OK") matches a button
        // reading exactly OK; otherwise the resource entry name of the id is compared. The search
        // is depth-first and returns the first match in child order.
        if (what.startsWith("=") ? v instanceof TextView && what.substring(1).contentEquals(((TextView) v).getText())
                : what.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), what);
                if (f != null) return f;
            }
        }
        return null;
    }

    public void click(String what) {
        View v = find(what);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle(100);
    }

    /** Presses a view at (x, y) inside it for ms, then lifts. */
    public void hold(String what, float x, float y, long ms) {
        View v = find(what);
        long down = SystemClock.uptimeMillis();
        // Events go straight to the view, so x and y are in the view's own coordinates; all events
        // of one press share the down time.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Settling between down and up advances the looper clock by ms, so long-press timers
        // posted on press can fire.
        settle(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle(100);
    }

    public void hold(String what, long ms) {
        View v = find(what);
        // Uses the view's centre; before layout the size is zero and the press lands at (0, 0).
        hold(what, v.getWidth() / 2f, v.getHeight() / 2f, ms);
    }

    /** Drags inside a view from one point to another. */
    public void drag(String what, float x1, float y1, float x2, float y2) {
        View v = find(what);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Five equal moves 20 ms apart; from x 0 to 100 they land at 20, 40, 60, 80 and 100.
        for (int i = 1; i <= 5; i++) {
            settle(20);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        settle(100);
    }

    public void type(String what, String text) {
        ((EditText) find(what)).setText(text);
        settle(50);
    }

    public void back() {
        Activity a = top();
        // A down and an up are both dispatched because the activity handles back on the key's
        // release.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(100);
    }

    public static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    static String idName(View v) {
        // View.NO_ID and 0 both mean no id; ids not defined in resources make getResourceEntryName
        // throw, which is caught and also gives null.
        if (v.getId() == View.NO_ID || v.getId() == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shown views of the top activity's windows, one a line, indented by depth. */
    public String screen() {
        StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        for (View root : windows()) dump(root, 0, sb);
        if (toast() != null) sb.append("toast: ").append(toast()).append('\n');
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        boolean leaf = !(v instanceof ViewGroup);
        // A ViewGroup with no id and no text prints no line and does not add indentation, so only
        // leaves and labelled containers shape the tree.
        if (id != null || (text != null && !text.isEmpty()) || leaf) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (text != null && !text.isEmpty()) sb.append(" \"").append(text).append('"');
            if (v instanceof ImageView && ((ImageView) v).getDrawable() == null) sb.append(" (no image)");
            if (!v.isEnabled()) sb.append(" (disabled)");
            sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth, sb);
        }
    }

    /** Draws the top activity's windows, back to front, into a PNG. */
    public void screenshot(File out) throws Exception {
        View decor = top().getWindow().getDecorView();
        // The bitmap is at least 1x1 because a zero-sized view would give a zero dimension, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windows()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            if (root != decor) {
                // Every window other than the activity's own is drawn after a translucent black
                // layer and centred on the screen.
                canvas.drawARGB(0x60, 0, 0, 0);
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /**
     * The host's camera: hands the camera that the QR view with this id (BGAQRCode's QRCodeView) opened one
     * preview frame in NV21, the picture's grey levels centred on white, at the camera's preview size.
     */
    public void frame(String what, File picture) {
        // Reads the QR view's private mCamera field by reflection; it is null until the view has
        // opened the camera.
        Camera camera = ReflectionHelpers.getField(find(what), "mCamera");
        if (camera == null) throw new IllegalStateException("the camera of " + what + " is not open");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap src = BitmapFactory.decodeFile(picture.getPath());
        // The picture is scaled to fit inside the preview with its aspect ratio kept; for a
        // 640x480 preview and a 1000x500 picture, s is min(0.64, 0.96) = 0.64, giving 640x320
        // placed 80 rows down.
        float s = Math.min(size.width / (float) src.getWidth(), size.height / (float) src.getHeight());
        Bitmap b = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * s), (int) (src.getHeight() * s), false);
        // NV21 is a full-size luma plane followed by interleaved chroma at half resolution in both
        // directions, 1.5 bytes per pixel in total. Luma 255 is white and chroma 128 carries no
        // colour, so the area around the picture is plain white.
        final byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
        java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        int ox = (size.width - b.getWidth()) / 2, oy = (size.height - b.getHeight()) / 2;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                // Integer luma with weights 0.299, 0.587 and 0.114; pure red 255 gives
                // 299*255/1000 = 76.
                int grey = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                nv21[(oy + y) * size.width + ox + x] = (byte) grey;
            }
        }
        final Camera seeing = camera;
        // The frame is delivered inside awaitBackground, so any AsyncTask the preview callback
        // starts finishes and reports back before frame returns.
        awaitBackground(new Runnable() {
            @Override
            public void run() {
                shadowOf(seeing).invokePreviewCallback(nv21);
            }
        });
    }

    /** Runs the action, then waits (up to 20 s of real time) for the AsyncTasks it started and delivers their results. */
    public void awaitBackground(Runnable action) {
        final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger();
        // Every AsyncTask started while the override is active is counted, run on the real thread
        // pool, and counted down in finally, so a task that throws does not keep the wait going.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(final Runnable task) {
                pending.incrementAndGet();
                android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            pending.decrementAndGet();
                        }
                    }
                });
            }
        });
        try {
            action.run();
            long end = System.currentTimeMillis() + 20000;
            // Settles in 20 ms steps until no counted task is left or 20 s of wall-clock time have
            // passed; waiting does not fail at the limit.
            do {
                settle(20);
            } while (pending.get() > 0 && System.currentTimeMillis() < end);
        } finally {
            // The override is removed even if the action throws, so later AsyncTasks go back to
            // Robolectric's default handling.
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // A final settle delivers the results that the finished tasks posted to the main looper.
        settle(100);
    }
}
