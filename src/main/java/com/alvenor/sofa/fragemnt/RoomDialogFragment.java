package com.alvenor.sofa.fragemnt;

import android.app.DialogFragment;
import android.database.sqlite.SQLiteDatabase;

import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.ble.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the two room-list dialogs: the rooms they are given and their own database handle, which
 * is available from construction (so the caller can read the rooms with it before show()) and is
 * closed when the dialog goes.
 */
public abstract class RoomDialogFragment extends DialogFragment {
    private SQLiteDatabase sqliteDatabase;
    protected List<Room> rooms;

    /** For the framework, which re-creates fragments with no arguments. */
    public RoomDialogFragment() {
        setStyle(STYLE_NO_TITLE, 0);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
            sqliteDatabase.close();
        }
        sqliteDatabase = null;
    }
}
