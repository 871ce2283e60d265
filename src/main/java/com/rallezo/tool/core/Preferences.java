/*
 * Reads and writes typed values in one named, app-private SharedPreferences file; each get reads
 * the key directly, and each put opens its own editor and applies that one key.
 */
package com.rallezo.tool.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences. The getters without a default give 0, "" and false for a missing key.
 */
public class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory value at once and saves it in the background, so a later get
        // sees the value even before it reaches disk, and a failed disk write is not reported.
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
