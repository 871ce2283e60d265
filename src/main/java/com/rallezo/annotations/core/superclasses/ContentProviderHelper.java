/*
 * Static helpers that derive a table's name, DROP statement, content URI and MIME types from a
 * model or table name. They are used only statically, since the constructor is private.
 */
package com.rallezo.annotations.core.superclasses;

import android.net.Uri;

import com.rallezo.annotations.utils.Utils;

/**
 * Builds the names, SQL and URIs a generated contract holds for its table.
 */
public final class ContentProviderHelper {

    private ContentProviderHelper() {
    }

    /**
     * "ServerModel" gives "server_model".
     */
    public static String tableName(String modelName) {
        // devideWords inserts "_" before each capital that follows a lower-case letter or digit,
        // then the whole name is lower-cased: "ServerModel" becomes "Server_Model" and then
        // "server_model".
        return Utils.devideWords(modelName, "_").toLowerCase();
    }

    public static String dropTable(String tableName) {
        // IF EXISTS keeps the statement from failing when the table is absent.
        return "DROP TABLE IF EXISTS " + tableName;
    }

    /**
     * content://com.meltenor/table
     */
    public static Uri contentUri(String tableName) {
        return ContentProviderConfig.BASE_CONTENT_URI.buildUpon().appendPath(tableName).build();
    }

    public static String contentType(String tableName) {
        // The table name is appended straight after the CURSOR_DIR prefix; no separator is added
        // here.
        return ContentProviderConfig.CURSOR_DIR + tableName;
    }

    public static String contentItemType(String tableName) {
        return ContentProviderConfig.CURSOR_ITEM + tableName;
    }
}
