/*
 * Lists every stored room in a two-column grid and deletes a room after the user confirms in a
 * dialog. initData opens the database and reads the rooms, and the same SQLiteDatabase is handed
 * to DeleteRoomAdapter. The activity's rooms list and the adapter's items are kept in step by
 * index. The room named by the "roomName" extra cannot be deleted and only gets an information
 * dialog. The database is closed in onDestroy.
 */
package com.alvenor.sofa.activity.setting;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.adapter.DeleteRoomAdapter;
import com.alvenor.sofa.adapter.listener.DeleteRoomListener;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.dialog.InfoDialog;
import com.alvenor.sofa.util.widget.CommTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * * <pre>
 *     Activity 房间删除
 * </pre>
 */

public class DeleteRoomActivity extends BaseActivity implements DeleteRoomListener{

    @BindView(R.id.cl_title)
    CommTitleLayout clTitle;
    @BindView(R.id.recy_room)
    RecyclerView recyRoom;
    private DeleteRoomAdapter deleteRoomAdapter;
    /**
     * Holds the same order as the adapter's items, so a position reported by the adapter addresses
     * this list too.
     */
    private List<Room> rooms = new ArrayList<>();
    private SQLiteDatabase sqliteDatabase;
    private InfoDialog infoDialog;
    /**
     * Name of the room that may not be deleted, read from the launching intent.
     */
    private String roomName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_room);
        // initData must run first, because initUI passes sqliteDatabase to the adapter and fills
        // the adapter from rooms.
        initData();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sqliteDatabase.close();
    }

    private void initData() {
        sqliteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();
        rooms = T_Room.getAllNoOrder(sqliteDatabase);
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a null bundle fails here.
        roomName = extras.getString("roomName");
    }

    private void initUI() {
        recyRoom.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
        deleteRoomAdapter = new DeleteRoomAdapter(DeleteRoomActivity.this, sqliteDatabase);
        recyRoom.setAdapter(deleteRoomAdapter);
        deleteRoomAdapter.setDeleteRoomListener(this);
        deleteRoomAdapter.addAll(rooms);
    }

    @Override
    public void deleteRoomItem(final int position) {
        // The comparison is by name, so any room whose name equals roomName gets only the
        // information dialog.
        if (roomName.equals(rooms.get(position).name)){
            //the current room cannot be deleted
            infoDialog = new InfoDialog.Builder(this).hideTitle(true).onlySure(true)
                    .content(getString(R.string.cannt_delete_room)).sureText(getString(R.string.sure))
                    .sureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            infoDialog.disMiss();
                        }
                    }).build();
        }else{
            infoDialog = new InfoDialog.Builder(this).hideTitle(true)
                    .content(getString(R.string.delete_room)).cancelText(getString(R.string.cancel))
                    .sureText(getString(R.string.sure))
                    .sureClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //delete room to db
                            T_Room.delete(sqliteDatabase,rooms.get(position));
                            //delete sofa to db
                            T_Sofa.delete(sqliteDatabase,rooms.get(position).name);
                            // The room and its sofas are deleted from the database before the row
                            // leaves either list, so rooms.get(position) still refers to the
                            // chosen room during both deletes.
                            rooms.remove(position);
                            deleteRoomAdapter.remove(position);
                            infoDialog.disMiss();
                        }
                    }).build();
        }
        // Both branches assign infoDialog before this call, and the listeners dismiss the dialog
        // through that field.
        infoDialog.show();
    }

}
