package com.alvenor.sofa.util;

import android.widget.Toast;

import com.alvenor.sofa.activity.base.App;

/**
 * Short toasts with the application's Context. One Toast is reused, so quick
 * messages replace each other instead of queueing.
 */
public class ToastUtil {
    private static Toast toast;

    public static void showShortToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShortToast(int resId) {
        showShortToast(App.getInstance().getString(resId));
    }
}
