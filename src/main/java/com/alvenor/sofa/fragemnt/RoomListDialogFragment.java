package com.alvenor.sofa.fragemnt;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.adapter.RoomListAdapter;
import com.alvenor.sofa.ble.Room;

/**
 * Room switcher shown from the control screen: lists the rooms it is given and, on a tap, hands
 * the room's name and this dialog's database to the listener, then closes. The database is
 * available from construction, so the caller can read the rooms with it before show().
 */
public class RoomListDialogFragment extends RoomDialogFragment {

    public interface ItemOnclickListener {
        void onItemClick(String roomName, SQLiteDatabase sqliteDatabase);
    }

    private ItemOnclickListener itemOnclickListener;

    public RoomListDialogFragment() {
    }

    public RoomListDialogFragment(Activity activity) {
    }

    public void setItemOnclickListener(ItemOnclickListener itemOnclickListener) {
        this.itemOnclickListener = itemOnclickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_room_list, container, false);
        RecyclerView recyRoom = (RecyclerView) view.findViewById(R.id.recy_room);
        recyRoom.setLayoutManager(new LinearLayoutManager(getActivity()));
        final RoomListAdapter adapter = new RoomListAdapter(getActivity());
        recyRoom.setAdapter(adapter);
        if (rooms != null) {
            adapter.addAll(rooms);
        }
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String roomName = ((Room) adapter.getItem(position)).name;
                if (itemOnclickListener != null) {
                    itemOnclickListener.onItemClick(roomName, getSqliteDatabase());
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
