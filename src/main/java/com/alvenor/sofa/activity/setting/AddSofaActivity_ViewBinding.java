/*
 * Looks up AddSofaActivity's views by id, assigns them to its fields, and sends iv_save clicks to
 * onViewClicked through a debouncing listener. Every lookup is required, so a layout missing one
 * of these ids fails during binding instead of leaving a null field. unbind nulls every field,
 * removes the save listener and throws IllegalStateException if it is called a second time.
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

public class AddSofaActivity_ViewBinding implements Unbinder {
  private AddSofaActivity target;

  private View viewada;

  @UiThread
  public AddSofaActivity_ViewBinding(AddSofaActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddSofaActivity_ViewBinding(final AddSofaActivity target, View source) {
    this.target = target;

    View view;
    target.iv_up = Utils.findRequiredViewAsType(source, R.id.iv_up, "field 'iv_up'", ImageView.class);
    target.iv_real_up = Utils.findRequiredViewAsType(source, R.id.iv_real_up, "field 'iv_real_up'", ImageView.class);
    // iv_save is looked up once and serves two roles: the field, cast to ImageView, and the click
    // source kept in viewada for unbind.
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'iv_save' and method 'onViewClicked'");
    target.iv_save = Utils.castView(view, R.id.iv_save, "field 'iv_save'", ImageView.class);
    viewada = view;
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
    AddSofaActivity target = this.target;
    // target also marks whether the binding is live. It is cleared first, so a repeated unbind
    // fails immediately instead of nulling the fields twice.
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

    viewada.setOnClickListener(null);
    viewada = null;
  }
}
