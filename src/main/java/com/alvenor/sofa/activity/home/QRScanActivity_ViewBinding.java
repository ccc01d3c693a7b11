/*
 * Connects QRScanActivity's view fields and click handler to its layout and clears them again. The
 * constructor finds each required view by id under source, assigns it to the activity's field, and
 * wires text_back and text_photo to onViewClicked through debouncing listeners. unbind nulls the
 * fields and removes the listeners, and a second call throws.
 */
package com.alvenor.sofa.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alvenor.sofa.R;

public class QRScanActivity_ViewBinding implements Unbinder {
    private QRScanActivity target;

    private View textBackView;
    private View textPhotoView;

    @UiThread
    public QRScanActivity_ViewBinding(QRScanActivity target) {
        // The window's decor view is searched, so this must run after setContentView, as onCreate
        // does.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QRScanActivity_ViewBinding(final QRScanActivity target, View source) {
        this.target = target;

        View view;
        target.viewQrScan = Utils.findRequiredViewAsType(source, R.id.view_qr_scan, "field 'viewQrScan'", ZXingView.class);
        view = Utils.findRequiredView(source, R.id.text_back, "field 'textBack' and method 'onViewClicked'");
        target.textBack = Utils.castView(view, R.id.text_back, "field 'textBack'", TextView.class);
        // The view is kept so unbind can remove its listener.
        textBackView = view;
        // The debouncing wrapper drops rapid repeated taps before calling onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.text_photo, "field 'textPhoto' and method 'onViewClicked'");
        target.textPhoto = Utils.castView(view, R.id.text_photo, "field 'textPhoto'", TextView.class);
        textPhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_comm, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QRScanActivity target = this.target;
        // target doubles as the bound flag, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewQrScan = null;
        target.textBack = null;
        target.textTitle = null;
        target.textPhoto = null;
        target.toolbar = null;

        // Removing the listeners stops the views from keeping a reference to the activity after
        // unbinding.
        textBackView.setOnClickListener(null);
        textBackView = null;
        textPhotoView.setOnClickListener(null);
        textPhotoView = null;
    }
}
