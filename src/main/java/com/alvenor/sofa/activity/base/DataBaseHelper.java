package com.alvenor.sofa.activity.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvenor.sofa.ble.T_Room;
import com.alvenor.sofa.ble.T_Sofa;

/**
 * The app's database: the rooms table (T_Room) and the sofas table (T_Sofa).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "sofa.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files instead of onCreate, so
     * tables added later must be created there too.
     */
    public static final int DB_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        T_Room.create(db);
        T_Sofa.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Callers close the database after each use, sometimes while an outer caller still uses the
     * same instance (T_Room.checkClear inside a save). Each call therefore takes one reference
     * that the caller's close() gives back; the helper keeps its own, so the database stays open.
     * Should it have been closed anyway, the helper opens it again.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // super returns the helper's cached instance, so the count is raised on the same object
        // that every caller shares.
        db.acquireReference();
        return db;
    }
}
