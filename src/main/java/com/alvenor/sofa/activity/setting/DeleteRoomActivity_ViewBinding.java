/*
 * Finds DeleteRoomActivity's title bar and room RecyclerView by id and assigns them to its fields;
 * no click handlers are bound. The one-argument constructor searches the window's decor view.
 * unbind nulls both fields and throws IllegalStateException if it is called again.
 */
package com.alvenor.sofa.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvenor.sofa.R;
import com.alvenor.sofa.util.widget.CommTitleLayout;

public class DeleteRoomActivity_ViewBinding implements Unbinder {
  private DeleteRoomActivity target;

  @UiThread
  public DeleteRoomActivity_ViewBinding(DeleteRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeleteRoomActivity_ViewBinding(DeleteRoomActivity target, View source) {
    this.target = target;

    target.clTitle = Utils.findRequiredViewAsType(source, R.id.cl_title, "field 'clTitle'", CommTitleLayout.class);
    target.recyRoom = Utils.findRequiredViewAsType(source, R.id.recy_room, "field 'recyRoom'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeleteRoomActivity target = this.target;
    // Clearing target before the fields marks the binding as used, and that is what makes a second
    // unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clTitle = null;
    target.recyRoom = null;
  }
}
