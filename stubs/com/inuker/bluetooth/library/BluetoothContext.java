// Stand-in for BluetoothKit's BluetoothContext: a shared main-looper Handler for delayed work
// (postDelayed, remove one runnable, clear all of them).
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.Looper;

public class BluetoothContext {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    public static void remove(Runnable r) {
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    /** Drops every runnable still pending here (only those posted through this class). */
    public static void clear() {
        handler.removeCallbacksAndMessages(null);
    }
}
