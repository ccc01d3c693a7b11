/*
 * Stores the activity's PDFView in its pdfView field when built and sets it back to null on
 * unbind. After that, the binder cannot be used again.
 */
package com.alvenor.sofa.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * Binds the PDF view; activity_pdf must hold a PDFView with id pdfView or binding throws.
 */
public class PDFActivity_ViewBinding implements Unbinder {
  private PDFActivity target;

  @UiThread
  public PDFActivity_ViewBinding(PDFActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PDFActivity_ViewBinding(PDFActivity target, View source) {
    // target is kept so that unbind reaches the same activity later.
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PDFActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field drops the activity's hold on the view; any code reading pdfView after
    // unbind sees null.
    target.pdfView = null;
  }
}
