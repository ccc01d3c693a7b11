/*
 * Binds a list of Room objects to a RecyclerView: each row inflates comm_recy_item and shows the
 * room's name in text_item.
 */
package com.alvenor.sofa.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.ble.Room;

public class RoomListAdapter extends RecyclerArrayAdapter<Object> {

    public RoomListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same holder and layout; viewType is ignored.
        return new ViewHolder(parent, R.layout.comm_recy_item);
    }

    class ViewHolder extends BaseViewHolder<Object> {
        TextView textView;

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            textView = $(R.id.text_item);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            // Items are stored as Object, so anything other than a Room here throws
            // ClassCastException.
            Room room = (Room) data;
            textView.setText(room.name);
        }
    }
}
