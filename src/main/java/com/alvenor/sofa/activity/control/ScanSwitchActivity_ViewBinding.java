/*
 * Connects ScanSwitchActivity's two view fields to its layout and clears them again on unbind.
 */
package com.alvenor.sofa.activity.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.widget.CommTitleLayout;

public class ScanSwitchActivity_ViewBinding implements Unbinder {
  private ScanSwitchActivity target;

  @UiThread
  public ScanSwitchActivity_ViewBinding(ScanSwitchActivity target) {
    // With no root given, the activity's decor view is searched, so its content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanSwitchActivity_ViewBinding(ScanSwitchActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.rv_scanmode = Utils.findRequiredViewAsType(source, R.id.rv_scanmode, "field 'rv_scanmode'", RecyclerView.class);
    target.cl_title = Utils.findRequiredViewAsType(source, R.id.cl_title, "field 'cl_title'", CommTitleLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanSwitchActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_scanmode = null;
    target.cl_title = null;
  }
}
