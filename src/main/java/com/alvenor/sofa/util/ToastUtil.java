package com.alvenor.sofa.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alvenor.sofa.activity.base.App;

/**
 * Short toasts with the application's Context, from any thread. One Toast is reused, so quick
 * messages replace each other instead of queueing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showShortToast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
        }
    }

    public static void showShortToast(int resId) {
        showShortToast(App.getInstance().getString(resId));
    }

    private static void show(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
