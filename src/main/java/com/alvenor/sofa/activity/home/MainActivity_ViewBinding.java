/*
 * Connects MainActivity's layout views to its fields and click handling. The constructor looks up
 * each required view by id, casts it into the matching field, and sends clicks on the three
 * buttons to onViewClicked through debouncing listeners. The views that carry listeners are kept
 * in fields so unbind can detach them; unbind clears the target's fields and works only once.
 */
package com.alvenor.sofa.activity.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View view2131230879;

  private View view2131230880;

  private View view2131230784;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so ids anywhere in the activity's content are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.image_scan, "field 'imageScan' and method 'onViewClicked'");
    target.imageScan = Utils.castView(view, R.id.image_scan, "field 'imageScan'", ImageView.class);
    view2131230879 = view;
    // The debouncing listener ignores a second click in quick succession, so a rapid double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imagee_qrcode, "field 'imageeQrcode' and method 'onViewClicked'");
    target.imageeQrcode = Utils.castView(view, R.id.imagee_qrcode, "field 'imageeQrcode'", ImageView.class);
    view2131230880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.circle_logo, "field 'circleLogo' and method 'onViewClicked'");
    target.circleLogo = Utils.castView(view, R.id.circle_logo, "field 'circleLogo'", ImageView.class);
    view2131230784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rotate_logo gets no listener, so no view field is kept for it.
    target.rotate_logo = Utils.findRequiredViewAsType(source, R.id.rotate_logo, "field 'rotate_logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageScan = null;
    target.imageeQrcode = null;
    target.circleLogo = null;
    target.rotate_logo = null;

    view2131230879.setOnClickListener(null);
    view2131230879 = null;
    view2131230880.setOnClickListener(null);
    view2131230880 = null;
    view2131230784.setOnClickListener(null);
    view2131230784 = null;
  }
}
