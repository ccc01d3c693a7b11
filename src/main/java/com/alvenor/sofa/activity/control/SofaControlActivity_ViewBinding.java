/*
 * Connects SofaControlActivity's fields to views in its layout and routes five clickable views to
 * the activity's onViewClicked. Each clickable view is also held in a private field so unbind can
 * remove its listener. Two of them, the room list and current room rows, are held only for that
 * and have no activity field. unbind nulls every activity field and listener and may run once per
 * binding.
 */
package com.alvenor.sofa.activity.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.widget.CommTitleLayout;

public class SofaControlActivity_ViewBinding implements Unbinder {
    private SofaControlActivity target;

    /**
     * These hold the clickable views bound below, each stored alongside its listener, so unbind
     * can detach them later.
     */
    private View view2131230936;
    private View view2131230916;
    private View view2131230914;
    private View view2131231043;
    private View view2131231041;

    @UiThread
    public SofaControlActivity_ViewBinding(SofaControlActivity target) {
        // With no root given, the search starts at the activity's decor view, which must already
        // hold the content layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SofaControlActivity_ViewBinding(final SofaControlActivity target, View source) {
        this.target = target;

        // view is reused for each clickable id: found untyped, cast to the field's type where
        // there is a field, stored for unbind, then given a listener.
        View view;
        target.cl_title = Utils.findRequiredViewAsType(source, R.id.cl_title, "field 'cl_title'", CommTitleLayout.class);
        target.sv_sofa_control = Utils.findRequiredViewAsType(source, R.id.sv_sofa_control, "field 'sv_sofa_control'", ScrollView.class);
        view = Utils.findRequiredView(source, R.id.iv_sofa_item, "field 'iv_sofa_item' and method 'onViewClicked'");
        target.iv_sofa_item = Utils.castView(view, R.id.iv_sofa_item, "field 'iv_sofa_item'", ImageView.class);
        view2131230936 = view;
        // DebouncingOnClickListener drops a click that arrives before it re-enables on the main
        // thread's next pass, so quick repeated taps reach onViewClicked once; the clicked view is
        // passed on unchanged.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // iv_sofa_item1, the three layouts and the arrow and preset images are bound without
        // listeners, so any handling of them lives in the activity.
        target.iv_sofa_item1 = Utils.findRequiredViewAsType(source, R.id.iv_sofa_item1, "field 'iv_sofa_item1'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_lock_status, "field 'iv_lock_status' and method 'onViewClicked'");
        target.iv_lock_status = Utils.castView(view, R.id.iv_lock_status, "field 'iv_lock_status'", ImageView.class);
        view2131230916 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_light, "field 'iv_light' and method 'onViewClicked'");
        target.iv_light = Utils.castView(view, R.id.iv_light, "field 'iv_light'", ImageView.class);
        view2131230914 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ll_head = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'll_head'", LinearLayout.class);
        target.ll_foot = Utils.findRequiredViewAsType(source, R.id.ll_foot, "field 'll_foot'", LinearLayout.class);
        target.ll_waist = Utils.findRequiredViewAsType(source, R.id.ll_waist, "field 'll_waist'", LinearLayout.class);
        target.iv_head_up = Utils.findRequiredViewAsType(source, R.id.iv_head_up, "field 'iv_head_up'", ImageView.class);
        target.iv_head_down = Utils.findRequiredViewAsType(source, R.id.iv_head_down, "field 'iv_head_down'", ImageView.class);
        target.iv_foot_up = Utils.findRequiredViewAsType(source, R.id.iv_foot_up, "field 'iv_foot_up'", ImageView.class);
        target.iv_foot_down = Utils.findRequiredViewAsType(source, R.id.iv_foot_down, "field 'iv_foot_down'", ImageView.class);
        target.iv_waist_up = Utils.findRequiredViewAsType(source, R.id.iv_waist_up, "field 'iv_waist_up'", ImageView.class);
        target.iv_waist_down = Utils.findRequiredViewAsType(source, R.id.iv_waist_down, "field 'iv_waist_down'", ImageView.class);
        target.iv_p1 = Utils.findRequiredViewAsType(source, R.id.iv_p1, "field 'iv_p1'", ImageView.class);
        target.iv_homeorreset = Utils.findRequiredViewAsType(source, R.id.iv_homeorreset, "field 'iv_homeorreset'", ImageView.class);
        target.iv_p2 = Utils.findRequiredViewAsType(source, R.id.iv_p2, "field 'iv_p2'", ImageView.class);
        // rl_room_list and rl_nowroom have no activity field; they are looked up only to attach
        // click routing, and findRequiredView still throws if either is missing.
        view = Utils.findRequiredView(source, R.id.rl_room_list, "method 'onViewClicked'");
        view2131231043 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_nowroom, "method 'onViewClicked'");
        view2131231041 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * target is cleared before anything else, so a repeated call throws without touching the views
     * again.
     */
    @Override
    @CallSuper
    public void unbind() {
        SofaControlActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the activity drop its view references after unbinding.
        target.cl_title = null;
        target.sv_sofa_control = null;
        target.iv_sofa_item = null;
        target.iv_sofa_item1 = null;
        target.iv_lock_status = null;
        target.iv_light = null;
        target.ll_head = null;
        target.ll_foot = null;
        target.ll_waist = null;
        target.iv_head_up = null;
        target.iv_head_down = null;
        target.iv_foot_up = null;
        target.iv_foot_down = null;
        target.iv_waist_up = null;
        target.iv_waist_down = null;
        target.iv_p1 = null;
        target.iv_homeorreset = null;
        target.iv_p2 = null;

        // Each listener holds the final target it captured, so removing it breaks the link from
        // the view back to the activity.
        view2131230936.setOnClickListener(null);
        view2131230936 = null;
        view2131230916.setOnClickListener(null);
        view2131230916 = null;
        view2131230914.setOnClickListener(null);
        view2131230914 = null;
        view2131231043.setOnClickListener(null);
        view2131231043 = null;
        view2131231041.setOnClickListener(null);
        view2131231041 = null;
    }
}
