/*
 * Fills two LinearLayout fields of the activity from a view tree and clears them again on unbind.
 * The one-argument constructor searches the window's decor view; the two-argument one searches any
 * root it is given.
 */
package com.alvenor.sofa.activity.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;

/**
 * Binds the waist and foot light rows of BedLightControlActivity; the other views are looked up
 * with findViewById in the activity itself.
 */
public class BedLightControlActivity_ViewBinding implements Unbinder {
  private BedLightControlActivity target;

  @UiThread
  public BedLightControlActivity_ViewBinding(BedLightControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BedLightControlActivity_ViewBinding(BedLightControlActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source or the view is not a
    // LinearLayout; the quoted text names the field in that error.
    target.ll_yaobu = Utils.findRequiredViewAsType(source, R.id.ll_yaobu, "field 'll_yaobu'", LinearLayout.class);
    target.ll_jiaodi = Utils.findRequiredViewAsType(source, R.id.ll_jiaodi, "field 'll_jiaodi'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BedLightControlActivity target = this.target;
    // Only the first unbind succeeds; a second one throws, because target was set to null by the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's fields are null and must not be used.
    target.ll_yaobu = null;
    target.ll_jiaodi = null;
  }
}
