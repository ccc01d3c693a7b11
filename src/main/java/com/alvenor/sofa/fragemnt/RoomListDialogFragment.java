package com.alvenor.sofa.fragemnt;

import android.app.Activity;
import android.app.DialogFragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.adapter.RoomListAdapter;
import com.alvenor.sofa.ble.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Room switcher shown from the control screen: lists the rooms it is given and, on a tap, hands
 * the room's name and this dialog's database to the listener, then closes. The database is
 * available from construction, so the caller can read the rooms with it before show().
 */
public class RoomListDialogFragment extends DialogFragment {

    public interface ItemOnclickListener {
        void onItemClick(String roomName, SQLiteDatabase sqliteDatabase);
    }

    private SQLiteDatabase sqliteDatabase;
    private List<Room> rooms;
    private ItemOnclickListener itemOnclickListener;

    /** For the framework, which re-creates fragments with no arguments. */
    public RoomListDialogFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    public RoomListDialogFragment(Activity activity) {
        this();
    }

    /** The dialog's own database handle, reopened if something closed it. */
    public SQLiteDatabase getSqliteDatabase() {
        if (sqliteDatabase == null || !sqliteDatabase.isOpen()) {
            sqliteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
        }
        return sqliteDatabase;
    }

    public void setRoomData(List<Room> rooms) {
        this.rooms = rooms == null ? new ArrayList<Room>() : new ArrayList<>(rooms);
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

    @Override
    public void onStart() {
        super.onStart();
        // Re-created by the framework after the caller went away: nothing to show or report to.
        if (rooms == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
            sqliteDatabase.close();
        }
        sqliteDatabase = null;
    }
}
