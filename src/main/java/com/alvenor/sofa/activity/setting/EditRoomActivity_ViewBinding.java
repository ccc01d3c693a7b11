/*
 * Binds EditRoomActivity's title bar, the iv_up and iv_down images, the save button, the canvas,
 * the room-name field and the scroll view by id. Save clicks go to onViewClicked through a
 * debouncing listener. Every lookup is required, so a missing id fails during binding. unbind
 * reverses this work: it nulls all nine fields, detaches the save listener kept in viewf31 and
 * throws IllegalStateException on a repeated call.
 */
package com.alvenor.sofa.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.widget.CanvasView;
import com.alvenor.sofa.util.widget.CommTitleLayout;

public class EditRoomActivity_ViewBinding implements Unbinder {
  private EditRoomActivity target;

  /**
   * Keeps the iv_save view so that unbind can still remove its click listener after the field has
   * been nulled.
   */
  private View viewf31;

  @UiThread
  public EditRoomActivity_ViewBinding(EditRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditRoomActivity_ViewBinding(final EditRoomActivity target, View source) {
    this.target = target;

    View view;
    target.cl_title = Utils.findRequiredViewAsType(source, R.id.cl_title, "field 'cl_title'", CommTitleLayout.class);
    target.iv_up = Utils.findRequiredViewAsType(source, R.id.iv_up, "field 'iv_up'", ImageView.class);
    target.iv_real_up = Utils.findRequiredViewAsType(source, R.id.iv_real_up, "field 'iv_real_up'", ImageView.class);
    // The same view serves as the iv_save field, cast to ImageView, and as the click source.
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'iv_save' and method 'onViewClicked'");
    target.iv_save = Utils.castView(view, R.id.iv_save, "field 'iv_save'", ImageView.class);
    viewf31 = view;
    // Debouncing keeps a quick double tap on save from calling onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.iv_down = Utils.findRequiredViewAsType(source, R.id.iv_down, "field 'iv_down'", ImageView.class);
    target.iv_real_down = Utils.findRequiredViewAsType(source, R.id.iv_real_down, "field 'iv_real_down'", ImageView.class);
    target.cv_setsofa = Utils.findRequiredViewAsType(source, R.id.cv_setsofa, "field 'cv_setsofa'", CanvasView.class);
    target.et_room_name = Utils.findRequiredViewAsType(source, R.id.et_room_name, "field 'et_room_name'", EditText.class);
    target.sv_createscene = Utils.findRequiredViewAsType(source, R.id.sv_createscene, "field 'sv_createscene'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRoomActivity target = this.target;
    // A null target means the binding was already released, so the call fails instead of touching
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_title = null;
    target.iv_up = null;
    target.iv_real_up = null;
    target.iv_save = null;
    target.iv_down = null;
    target.iv_real_down = null;
    target.cv_setsofa = null;
    target.et_room_name = null;
    target.sv_createscene = null;

    viewf31.setOnClickListener(null);
    viewf31 = null;
  }
}
