package com.rallezo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Base of the generated DatabaseProvider: one database helper per provider, opened on first use,
 * and the insert and update-or-insert steps the generated methods share.
 */
public abstract class SecureDatabaseProvider extends ContentProvider {

    private SQLiteOpenHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = getNewDatabaseHelper();
        return true;
    }

    protected abstract SQLiteOpenHelper getNewDatabaseHelper();

    /**
     * A builder already holding the table of the uri and the caller's selection.
     */
    protected abstract SelectionBuilder getSimpleSelectionBuilder(Uri uri, String selection, String[] selectionArgs);

    protected synchronized SQLiteDatabase getInstance() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Registers "table" as the dir code and "table/#" as the item code.
     */
    protected static void addUri(UriMatcher uriMatcher, String authority, String tableName, int dirId, int itemId) {
        uriMatcher.addURI(authority, tableName, dirId);
        uriMatcher.addURI(authority, tableName + "/#", itemId);
    }

    protected void appendSelection(SelectionBuilder builder, String tableName, String selection, String[] selectionArgs) {
        builder.table(tableName).where(selection, selectionArgs);
    }

    /**
     * Inserts the row and returns contentUri with the new row id appended.
     */
    protected Uri buildInsertUri(SQLiteDatabase database, Uri contentUri, String tableName, ContentValues contentValues) {
        final long id = database.insertOrThrow(tableName, null, contentValues);
        return ContentUris.withAppendedId(contentUri, id);
    }

    /**
     * Updates the rows the selection matches; when none matches, inserts the values as a new row
     * (count 1). Both steps run in one transaction.
     */
    protected int insertOrUpdate(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final SQLiteDatabase database = getInstance();
        final SelectionBuilder builder = getSimpleSelectionBuilder(uri, selection, selectionArgs);
        database.beginTransaction();
        try {
            int count = builder.update(database, contentValues);
            if (count == 0) {
                database.insertOrThrow(builder.getTable(), null, contentValues);
                count = 1;
            }
            database.setTransactionSuccessful();
            return count;
        } finally {
            database.endTransaction();
        }
    }
}
