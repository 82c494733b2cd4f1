/*
 * Wraps one private Android preferences file, named "preferences" unless another name is passed,
 * with typed getters that fall back to a caller-given default and setters that write one key each.
 * Construction opens the file and registers the object as its change listener, so each change
 * written through the save methods, or by other code on the same file, leads to a
 * BackupManager.dataChanged call.
 */
package com.talsatro.trident.helper;

import android.app.backup.BackupManager;
import android.content.Context;
import android.util.Log;

public class SharedPreferences implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {

    private String file = "preferences";
    private android.content.SharedPreferences prefs;
    private android.content.SharedPreferences.Editor editor;
    private Context context;
    private BackupManager backupManager;

    public SharedPreferences(Context context) {
        initialize(context);
    }

    public SharedPreferences(String file, Context context) {
        this.file = file;
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Must come after prefs is opened, and without this registration writes would not notify
        // the backup manager.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveInteger(String key, int value) {
        editor = prefs.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        editor.apply();
    }

    public void saveString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
        backupManager.dataChanged();
        Log.i("BackupManager", "Backup started");
    }
}
