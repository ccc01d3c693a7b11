// Stand-in for easyrecyclerview's com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter
// (com.jude:easyrecyclerview, not served by any registry). Written from the app's callers:
// only the members they use.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over an in-memory list. Subclasses create their holders in
 * {@link #OnCreateViewHolder}; binding hands each item to {@link BaseViewHolder#setData}.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Called with the adapter position of the tapped row. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    protected final List<T> mObjects;
    private OnItemClickListener mItemClickListener;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
        mObjects = new ArrayList<>();
    }

    /** The list is copied: later changes to the caller's list do not reach the adapter. */
    public RecyclerArrayAdapter(Context context, List<T> objects) {
        mContext = context;
        mObjects = objects == null ? new ArrayList<T>() : new ArrayList<>(objects);
    }

    /** Creates the holder for one row; called by {@link #onCreateViewHolder}. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        if (mItemClickListener != null) {
            attachItemClick(holder);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        // A listener set after the holder was created is attached here, unless the row root
        // already has a click listener of its own.
        if (mItemClickListener != null && !holder.itemView.hasOnClickListeners()) {
            attachItemClick(holder);
        }
        holder.setData(getItem(position));
    }

    private void attachItemClick(final BaseViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        // Counts items only; the library also counts its header, footer and more-view rows, which
        // this stub lacks.
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    /** A copy of the items, in adapter order. */
    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        int start = mObjects.size();
        mObjects.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public void remove(int position) {
        mObjects.remove(position);
        notifyItemRemoved(position);
    }
}
