package com.alvenor.sofa.activity.home;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.activity.base.MessageEvent;
import com.alvenor.sofa.adapter.RoomListAdapter;
import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.RegisterCallBackRelegate;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.IntentUtils;
import com.alvenor.sofa.util.widget.CommTitleLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * After registration: the rooms that the found sofas name themselves (BleManager.roomMap). A tap
 * on a room stores it with its sofas as they report themselves (layout slot 1) and opens its
 * control; the row of sofas without a room ("empty") opens the new-room layout with just those
 * sofas, so other rooms keep theirs.
 */
public class RoomListActivity extends BaseActivity {

    /** roomMap keys in row order; the "empty" group, if any, comes last. */
    private final List<String> keys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_list);

        CommTitleLayout clTitle = (CommTitleLayout) findViewById(R.id.cl_title);
        clTitle.setTitle(getString(R.string.room_list_title));
        clTitle.setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<Room> rows = new ArrayList<>();
        List<Sofa> unassigned = null;
        // Row order follows roomMap's iteration order. keys and rows grow together, so
        // keys.get(position) names the tapped row.
        for (Map.Entry<String, List<Sofa>> group : BleManager.getInstance().roomMap.entrySet()) {
            // Groups with no sofas get no row, so they can never be tapped.
            if (group.getValue() == null || group.getValue().isEmpty()) {
                continue;
            }
            // The group without a room is held back and added after the loop, so it comes last
            // whatever the map order.
            if (RegisterCallBackRelegate.empty.equals(group.getKey())) {
                unassigned = group.getValue();
            } else {
                keys.add(group.getKey());
                rows.add(new Room(group.getKey()));
            }
        }
        if (unassigned != null) {
            keys.add(RegisterCallBackRelegate.empty);
            // The label shows the count, e.g. 3 for three sofas without a room. Its key stays
            // "empty" so the click handler can recognise it.
            rows.add(new Room(getString(R.string.room_list_unassigned, unassigned.size())));
        }

        RecyclerView recyRoom = (RecyclerView) findViewById(R.id.recy_room);
        recyRoom.setLayoutManager(new LinearLayoutManager(this));
        RoomListAdapter adapter = new RoomListAdapter(this);
        recyRoom.setAdapter(adapter);
        adapter.addAll(rows);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter holds exactly rows, with no header, so positions line up with keys.
                String key = keys.get(position);
                if (RegisterCallBackRelegate.empty.equals(key)) {
                    // The layout places every found sofa: keep just those without a room.
                    BleManager.getInstance().getSofas().retainAll(BleManager.getInstance().roomMap.get(key));
                    IntentUtils.redirectAddRoom(RoomListActivity.this);
                } else {
                    adoptRoom(key);
                }
            }
        });

        // Registered here and unregistered in onDestroy, so a saved room closes this list only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The new-room layout saved a room: this list is done. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The room was saved from the new-room layout that the "empty" row opened.
        if (event.getFlag() == MessageEvent.FLAG_ROOM_SAVED) {
            finish();
        }
    }

    private void adoptRoom(String roomName) {
        List<Sofa> group = BleManager.getInstance().roomMap.get(roomName);
        // A tap on a group that has since been emptied or removed does nothing.
        if (group == null || group.isEmpty()) {
            return;
        }
        // Stored from a copy, so later changes to roomMap do not affect the list being written.
        List<Sofa> sofas = new ArrayList<>(group);
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        T_Room.add(db, new Room(roomName));
        // Slot 1 here must match the 1 passed to redirectSofaControl below, or the control screen
        // would read another layout.
        T_Sofa.addAll(db, sofas, roomName, 1);
        // Closed before checkClear, which takes its own database.
        db.close();
        // Rooms whose sofas all moved into this one are dropped, as after every other save.
        T_Room.checkClear();
        IntentUtils.redirectSofaControl(this, roomName, 1, false);
        // Finished so that back from the control screen skips this list.
        finish();
    }
}
