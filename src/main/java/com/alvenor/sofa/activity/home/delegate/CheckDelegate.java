package com.alvenor.sofa.activity.home.delegate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.activity.base.BaseActivity;
import com.alvenor.sofa.ble.Room;
import com.alvenor.sofa.ble.Sofa;
import com.alvenor.sofa.ble.SofaConfig;
import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;
import com.alvenor.sofa.util.Tools;
import com.alvenor.sofa.util.widget.CanvasView;

import java.util.Collections;
import java.util.List;

/**
 * The checks before a room is saved: a name, a name no stored room has (isRoomCheck), room for
 * one more room (isRoomMaxCheck), every sofa on the canvas and every sofa tested. The first
 * check that fails is shown to the user and stops the save; when all pass, the canvas is locked
 * and success() is called (the save paths unlock it).
 */
public class CheckDelegate {
    public boolean isRoomCheck = true;
    public boolean isRoomMaxCheck = true;

    private CanvasView canvasView;
    private Context context;
    private String roomName;
    private List<Sofa> sofas;
    private checkCallBack checkCallBack;

    public interface checkCallBack {
        void success();
    }

    public void setCanvasView(CanvasView canvasView) {
        this.canvasView = canvasView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSofas(List<Sofa> sofas) {
        this.sofas = sofas;
    }

    public void setCheckCallBack(checkCallBack checkCallBack) {
        this.checkCallBack = checkCallBack;
    }

    /**
     * Turns both room checks on or off (off when the room keeps its name).
     */
    public void setRoomCheck(boolean roomCheck) {
        this.isRoomCheck = roomCheck;
        this.isRoomMaxCheck = roomCheck;
    }

    public void save() {
        // Null, empty and whitespace-only names are refused. Later lookups use the name untrimmed.
        if (roomName == null || roomName.trim().length() == 0) {
            refuse(context.getString(R.string.check_room_name_empty));
            return;
        }
        // The database is opened only when at least one room check is on.
        if (isRoomCheck || isRoomMaxCheck) {
            SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
            // The two flags are public and may differ if set directly; setRoomCheck always sets
            // both.
            boolean nameTaken = isRoomCheck && T_Room.find(db, roomName) != null;
            // Skipped when the name is taken, since that refusal wins. Example: with a maximum of
            // 5 and 5 stored rooms, one of which moves wholly here, the count is 4 and the save
            // goes on.
            boolean full = !nameTaken && isRoomMaxCheck && countRoomsKept(db) >= SofaConfig.room_maxcount;
            // Closed before any dialog shows, and never held across the callback.
            db.close();
            if (nameTaken) {
                refuse(context.getString(R.string.check_room_name_repeat));
                return;
            }
            if (full) {
                refuse(context.getString(R.string.check_room_max, SofaConfig.room_maxcount));
                return;
            }
        }
        // Null sofas count as none, so the canvas must then be empty.
        List<Sofa> list = sofas != null ? sofas : Collections.<Sofa>emptyList();
        // Every sofa must be placed: canvas items must equal the sofa count. Without a canvas this
        // check is skipped.
        if (canvasView != null && canvasView.items.size() != list.size()) {
            refuse(context.getString(R.string.check_sofa_not_placed));
            return;
        }
        for (Sofa sofa : list) {
            if (!sofa.isRightTemp()) {
                refuse(context.getString(R.string.check_sofa_not_tested));
                return;
            }
        }
        if (canvasView != null) {
            // Locked only after every check passes, so a refused save leaves the canvas editable.
            canvasView.setTouchEnable(false);
        }
        if (checkCallBack != null) {
            checkCallBack.success();
        }
    }

    /**
     * Stored rooms that keep a sofa after this save; a room whose sofas all move into this one is
     * emptied and removed (T_Room.checkClear), so it leaves its place free.
     */
    private int countRoomsKept(SQLiteDatabase db) {
        int count = 0;
        for (Room room : T_Room.getAll(db)) {
            List<Sofa> stored = T_Sofa.getListByRoomName(db, room.name, 3);
            // containsAll relies on Sofa.equals. A stored room with no sofas in scene 3 passes and
            // is not counted; with null sofas every room counts.
            if (sofas == null || !sofas.containsAll(stored)) {
                count++;
            }
        }
        return count;
    }

    private void refuse(String message) {
        // Only a BaseActivity can show the dialog; any other context gets a toast.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showInfoDialog(message);
        } else {
            Tools.showToast(context, message);
        }
    }
}
