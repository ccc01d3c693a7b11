// Stand-in for easyrecyclerview's com.jude.easyrecyclerview.adapter.BaseViewHolder
// (com.jude:easyrecyclerview, not served by any registry). Written from the app's callers:
// only the members they use.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row holder that receives its item through {@link #setData}.
 */
public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /** Inflates {@code res} for {@code parent} without attaching it. */
    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /** Called on every bind with the row's item; does nothing here. */
    public void setData(M data) {
    }

    /** Looks a child of the row up by id, typed by the assignment. */
    protected <V extends View> V $(@IdRes int id) {
        return itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
