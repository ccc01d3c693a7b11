// Stand-in for KLog's com.socks.library.KLog (com.github.zhaokaiqiang.klog, not served by any
// registry): the two calls the app makes, written over android.util.Log.
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static final String DEFAULT_TAG = "KLog";

    private KLog() {
    }

    /** Logs the objects, joined by spaces, at info level under {@code tag}. */
    public static void i(String tag, Object... objects) {
        StringBuilder sb = new StringBuilder();
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(String.valueOf(objects[i]));
            }
        }
        // KLog also prefixes the caller's file and line; this stub does not.
        Log.i(tag, sb.toString());
    }

    /** Logs {@code msg} at error level under the default tag. */
    public static void e(Object msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }
}
