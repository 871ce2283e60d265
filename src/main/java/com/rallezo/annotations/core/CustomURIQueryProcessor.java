/*
 * Takes the usual content query arguments (uri, projection, selection, its arguments, sort order)
 * and returns a Cursor.
 */
package com.rallezo.annotations.core;

import android.database.Cursor;
import android.net.Uri;

public interface CustomURIQueryProcessor {
    Cursor makeQuery(Uri uri, String[] projection, String where, String[] whereArgs, String sort);
}
