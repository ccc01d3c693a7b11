/*
 * Binds AddNewRoomActivity's title bar and sends clicks on the camera and Bluetooth rows to
 * onViewClicked through debouncing listeners. unbind clears the field and detaches both listeners.
 * It can run only once, because a second call finds target null and throws IllegalStateException.
 */
package com.alvenor.sofa.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.widget.CommTitleLayout;

public class AddNewRoomActivity_ViewBinding implements Unbinder {
  private AddNewRoomActivity target;

  /**
   * view95a and viewadf keep the two rows so that unbind can remove their click listeners.
   */
  private View view95a;

  private View viewadf;

  @UiThread
  public AddNewRoomActivity_ViewBinding(AddNewRoomActivity target) {
    // Searches the whole window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddNewRoomActivity_ViewBinding(final AddNewRoomActivity target, View source) {
    this.target = target;

    View view;
    target.cl_title = Utils.findRequiredViewAsType(source, R.id.cl_title, "field 'cl_title'", CommTitleLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_scan_by_camera, "method 'onViewClicked'");
    view95a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_scan_by_bluetooth, "method 'onViewClicked'");
    viewadf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_title = null;

    view95a.setOnClickListener(null);
    view95a = null;
    viewadf.setOnClickListener(null);
    viewadf = null;
  }
}
