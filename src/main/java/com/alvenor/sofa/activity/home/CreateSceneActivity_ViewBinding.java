/*
 * Binds the layout views of CreateSceneActivity to its fields, with Utils throwing if a required
 * view is missing or of the wrong type, and routes clicks on iv_save to onViewClicked through a
 * DebouncingOnClickListener. unbind() nulls every bound field and detaches the click listener; a
 * second call throws IllegalStateException.
 */
package com.alvenor.sofa.activity.home;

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

public class CreateSceneActivity_ViewBinding implements Unbinder {
  private CreateSceneActivity target;

  private View ivSaveView;

  @UiThread
  public CreateSceneActivity_ViewBinding(CreateSceneActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateSceneActivity_ViewBinding(final CreateSceneActivity target, View source) {
    this.target = target;

    target.iv_up = Utils.findRequiredViewAsType(source, R.id.iv_up, "field 'iv_up'", ImageView.class);
    target.iv_real_up = Utils.findRequiredViewAsType(source, R.id.iv_real_up, "field 'iv_real_up'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'iv_save' and method 'onViewClicked'");
    target.iv_save = Utils.castView(view, R.id.iv_save, "field 'iv_save'", ImageView.class);
    // Kept so unbind() can remove the listener.
    ivSaveView = view;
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
    CreateSceneActivity target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_up = null;
    target.iv_real_up = null;
    target.iv_save = null;
    target.iv_down = null;
    target.iv_real_down = null;
    target.cv_setsofa = null;
    target.et_room_name = null;
    target.sv_createscene = null;

    ivSaveView.setOnClickListener(null);
    ivSaveView = null;
  }
}
