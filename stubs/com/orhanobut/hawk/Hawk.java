/*
 * Stand-in for com.orhanobut.hawk.Hawk, which no registry serves: a key-value store over
 * SharedPreferences. Each value is stored as its class name and its Gson JSON, and read back as
 * that class.
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public final class Hawk {

    private static final String PREFERENCES_NAME = "Hawk2";
    private static final String SEPARATOR = "##";
    private static final Gson GSON = new Gson();
    private static SharedPreferences preferences;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    public static class HawkBuilder {
        private final Context context;

        HawkBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        public void build() {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences store() {
        if (preferences == null)
            throw new IllegalStateException("Hawk is not built. Call Hawk.init(context).build() first");
        return preferences;
    }

    public static <T> boolean put(String key, T value) {
        if (value == null)
            return store().edit().remove(key).commit();
        // This stub stores the class name and JSON as plain text, whereas Hawk encrypts stored
        // values by default.
        String stored = value.getClass().getName() + SEPARATOR + GSON.toJson(value);
        return store().edit().putString(key, stored).commit();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String stored = store().getString(key, null);
        if (stored == null)
            return defaultValue;
        int at = stored.indexOf(SEPARATOR);
        try {
            Class<?> type = Class.forName(stored.substring(0, at));
            T value = (T) GSON.fromJson(stored.substring(at + SEPARATOR.length()), type);
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            Log.e("Hawk", "cannot read " + key, e);
            return defaultValue;
        }
    }
}
