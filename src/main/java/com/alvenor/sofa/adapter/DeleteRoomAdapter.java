package com.alvenor.sofa.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.adapter.listener.DeleteRoomListener;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.T_Sofa;

/**
 * Grid cells of the delete-rooms screen: the room's name, how many sofas are stored for it, and a
 * delete control that hands the cell's position to the DeleteRoomListener. The database belongs to
 * the activity, which keeps it open and closes it; it is only read here.
 */
public class DeleteRoomAdapter extends RecyclerArrayAdapter<Room> {

    /**
     * Only read here; the adapter never closes it.
     */
    private final SQLiteDatabase sqliteDatabase;
    private DeleteRoomListener deleteRoomListener;

    public DeleteRoomAdapter(Context context, SQLiteDatabase sqliteDatabase) {
        super(context);
        this.sqliteDatabase = sqliteDatabase;
    }

    public void setDeleteRoomListener(DeleteRoomListener deleteRoomListener) {
        this.deleteRoomListener = deleteRoomListener;
    }

    /**
     * The capital O is EasyRecyclerView's own method name; a lowercase override would not be
     * called.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_delete_room);
    }

    /** Stored sofas of the room, or -1 when the database cannot be read. */
    private int sofaCount(String roomName) {
        // An absent or closed database gives -1, shown as a blank count.
        if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
            return -1;
        }
        try {
            // -1 means no sofa is stored for the room, shown as 0.
            int sceneId = T_Sofa.getSceneIdByRoomName(sqliteDatabase, roomName);
            if (sceneId == -1) {
                return 0;
            }
            // Counts only the sofas in the scene that getSceneIdByRoomName returns.
            return T_Sofa.getListByRoomName(sqliteDatabase, roomName, sceneId).size();
        } catch (Exception e) {
            return -1;
        }
    }

    class ViewHolder extends BaseViewHolder<Room> {
        TextView tvRoomName;
        TextView tvSofaCount;
        ImageView ivDelete;

        public ViewHolder(ViewGroup parent, @LayoutRes int res) {
            super(parent, res);
            tvRoomName = $(R.id.tv_room_name);
            tvSofaCount = $(R.id.tv_sofa_count);
            ivDelete = $(R.id.iv_delete);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it stays right after earlier cells are
                    // removed.
                    int position = getAdapterPosition();
                    // Taps on a cell being removed report NO_POSITION and are dropped.
                    if (deleteRoomListener != null && position != RecyclerView.NO_POSITION) {
                        deleteRoomListener.deleteRoomItem(position);
                    }
                }
            });
        }

        @Override
        public void setData(Room data) {
            super.setData(data);
            tvRoomName.setText(data.name);
            // Queried on every bind, so a rebind shows the current stored count.
            int count = sofaCount(data.name);
            if (count < 0) {
                // Blank rather than a misleading number when the count could not be read.
                tvSofaCount.setText("");
            } else {
                tvSofaCount.setText(getContext().getString(R.string.room_sofa_count, count));
            }
        }
    }
}
