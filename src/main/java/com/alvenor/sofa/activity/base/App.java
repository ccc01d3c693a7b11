package com.alvenor.sofa.activity.base;

import android.app.Application;

import com.alvenor.sofa.ble.BleManager;

/**
 * Application of the app: holds the one database helper, initialises BleManager and gives the
 * static helpers that take no Context (ToastUtil, SharedPreferencesTools) the application.
 */
public class App extends Application {
    private static App instance;

    /**
     * Set by the screens that may change rooms or connections (scan switch, add a new room, edit a
     * room) when they are left; SofaControlActivity.onResume reads it, reloads its room and clears
     * it.
     */
    public static boolean isConnectOther = false;

    private DataBaseHelper dataBaseHelper;

    /**
     * Set in onCreate, before any screen runs, so it may also be read from worker threads.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helper is built and BleManager is initialised, so any code they run
        // that calls getInstance gets this object rather than null.
        instance = this;
        // Building the helper does not open the file; SQLiteOpenHelper creates or opens it on the
        // first getWritableDatabase.
        dataBaseHelper = new DataBaseHelper(this);
        BleManager.getInstance().init(this);
    }

    /**
     * The one helper of the app. Every caller closes the database it gets, and each get takes its
     * own reference, so one caller's close never closes it under another.
     */
    public DataBaseHelper getDataBaseHelper() {
        return dataBaseHelper;
    }
}
