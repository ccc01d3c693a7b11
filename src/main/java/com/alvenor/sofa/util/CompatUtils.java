package com.alvenor.sofa.util;

import android.content.Context;

public class CompatUtils {
    /**
     * dp to px, rounded to the nearest pixel; negative values keep their sign.
     */
    public static int dip2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }
}
