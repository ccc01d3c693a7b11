/*
 * Sets or adjusts a view's layout params and measures a view's natural size. Both setters follow
 * one path: a view with no params gets new RelativeLayout params if it is an ImageView or
 * TextView; otherwise its existing params are edited in place. Any exception ends in a short toast
 * instead of propagating. The measure methods run an unconstrained measure pass before reading the
 * measured size.
 */
package com.alvenor.sofa.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View工具类
 */

public class ViewHelpUtil {
    public static void setViewLayoutParams(View v, int width, int height) {
        try {
            // ImageView is tested before TextView. A view with no params that is neither type
            // reaches the else branch with null params, and the resulting exception shows the
            // toast.
            if (v.getLayoutParams() == null && v instanceof ImageView) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                v.setLayoutParams(params);
            } else if (v.getLayoutParams() == null && v instanceof TextView) {
                // New TextView params ignore the height argument and always use MATCH_PARENT.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // A width of 0 or less keeps the current width, so MATCH_PARENT (-1) and
                // WRAP_CONTENT (-2) cannot be set here; for example, width 0 and height 300 change
                // only the height.
                if (width > 0) {
                    params.width = width;
                }
                if (height > 0) {
                    params.height = height;
                }
                // Setting the params again makes the view request a new layout, so the edited
                // values take effect.
                v.setLayoutParams(params);
            }
        } catch (Exception e) {
            ToastUtil.showShortToast("View高宽属性设置异常");
        }
    }

    /**
     * Same as setViewLayoutParams, plus a top margin (marginTop); the margin is applied only to new
     * ImageView params or existing RelativeLayout params, never to a new TextView.
     */
    public static void setViewLayoutParamsControl(View v, int width, int height, int marginTop) {
        try {
            if (v.getLayoutParams() == null && v instanceof ImageView) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.setMargins(0, marginTop, 0, 0);
                v.setLayoutParams(params);
            } else if (v.getLayoutParams() == null && v instanceof TextView) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                if (width > 0) {
                    params.width = width;
                }
                if (height > 0) {
                    params.height = height;
                }
                // setMargins also resets the left, right and bottom margins to 0.
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) params;
                    rParams.setMargins(0, marginTop, 0, 0);
                }
                v.setLayoutParams(params);
            }
        } catch (Exception e) {
            ToastUtil.showShortToast("View高宽属性设置异常");
        }
    }

    private static void measureView(View child) {
        // UNSPECIFIED with size 0 lets the view report its preferred size without any parent
        // limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 获取指定子View 的测量宽度
     */
    public static int measureWidth(View v) {
        // This overwrites whatever measured size the view held from its last layout pass.
        measureView(v);
        return v.getMeasuredWidth();
    }

    /**
     * 获取指定子View 的测量高度
     */
    public static int measureHeight(View v) {
        measureView(v);
        return v.getMeasuredHeight();
    }
}
