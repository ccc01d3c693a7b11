package com.alvenor.sofa.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvenor.sofa.activity.base.App;

/**
 * The app's preferences, read through the running App. put* calls are staged in one editor and
 * written by commitValue.
 */
public class SharedPreferencesTools {
    private static final String NAME = "sofa_preferences";
    private static SharedPreferencesTools instance;
    private SharedPreferences.Editor editor;

    private SharedPreferencesTools() {
    }

    public static synchronized SharedPreferencesTools getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesTools();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public synchronized void putInt(String key, int value) {
        if (editor == null) {
            editor = preferences().edit();
        }
        editor.putInt(key, value);
    }

    /**
     * Writes the staged values; true when there was nothing to write or the write succeeded.
     */
    public synchronized boolean commitValue() {
        if (editor == null) {
            return true;
        }
        boolean result = editor.commit();
        editor = null;
        return result;
    }
}
