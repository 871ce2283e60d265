package com.meltenor.vpn.utils;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class DatabaseUtils {

    /**
     * Parses the stored SKU list (a JSON array of strings). Returns null for a null or empty
     * value, so the caller falls back to its default SKUs.
     */
    public static ArrayList<String> getSkuArray(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Logs every row of the cursor; the cursor's position is kept.
     */
    public static void logCursor(Cursor cursor) {
        Log.d(DatabaseUtils.class.getSimpleName(), android.database.DatabaseUtils.dumpCursorToString(cursor));
    }
}
