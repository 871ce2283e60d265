/*
 * Serves two SQLite tables, server models and purchases, through one ContentProvider. Each table
 * registers a dir path and an item path "table/#" with a shared UriMatcher, and every method
 * switches on the matched code. Query and delete build their SQL through
 * getSimpleSelectionBuilder, which maps only dir codes to a table. Insert takes only dir URIs, and
 * update hands off to the base class's insertOrUpdate. Each write notifies the content resolver,
 * so cursors from query that watch the same uri are told to reload.
 */
package com.meltenor.database;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.database.contracts.ServerModelContract;
import com.rallezo.annotations.core.superclasses.ContentProviderConfig;
import com.rallezo.database.SecureDatabaseProvider;
import com.rallezo.database.SelectionBuilder;
import java.lang.Override;
import java.lang.String;

public final class DatabaseProvider extends SecureDatabaseProvider {
  /**
   * Static, so all provider instances share it; it is filled once in the static block below.
   */
  private static final UriMatcher URI_MATCHER;

  static {
    // With NO_MATCH as the root code, any path not added below matches as -1 and lands in the
    // default branches.
    URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // Registers TABLE_NAME as SERVER_MODEL_DIR_ID and TABLE_NAME/# as SERVER_MODEL_ITEM_ID under
    // the content authority.
    addUri(URI_MATCHER , ContentProviderConfig.AUTHORITY_CONTENT,ServerModelContract.TABLE_NAME,Config.SERVER_MODEL_DIR_ID,Config.SERVER_MODEL_ITEM_ID);
    addUri(URI_MATCHER , ContentProviderConfig.AUTHORITY_CONTENT,PurchaseModelContract.TABLE_NAME,Config.PURCHASE_MODEL_DIR_ID,Config.PURCHASE_MODEL_ITEM_ID);
  }

  @Override
  protected SQLiteOpenHelper getNewDatabaseHelper() {
     // Called once from SecureDatabaseProvider.onCreate; getInstance then opens the writable
     // database from this helper.
     return new DatabaseHelper(getContext());
  }

  @Override
  protected SelectionBuilder getSimpleSelectionBuilder(Uri uri, String selection,
      String[] selectionArgs) {
    final SelectionBuilder builder = new SelectionBuilder();
    // Only dir codes map to a table here; an item uri such as ".../5" falls to the default branch
    // and throws.
    switch (URI_MATCHER.match(uri)) {
          case Config.SERVER_MODEL_DIR_ID:
            // appendSelection sets the table and ANDs in the caller's selection; an empty
            // selection adds no WHERE clause.
            appendSelection(builder, ServerModelContract.TABLE_NAME, selection, selectionArgs);
            return builder;
          case Config.PURCHASE_MODEL_DIR_ID:
            appendSelection(builder, PurchaseModelContract.TABLE_NAME, selection, selectionArgs);
            return builder;
          default:
                    throw new IllegalArgumentException("unknown uri: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues contentValues) {
    // buildInsertUri uses insertOrThrow, so a failed insert throws before notifyChange and nothing
    // is announced.
    final SQLiteDatabase database = getInstance();
    Uri contentUri;
    String tableName;
    switch (URI_MATCHER.match(uri)) {

          case Config.SERVER_MODEL_DIR_ID:
            contentUri = ServerModelContract.CONTENT_URI;
            tableName = ServerModelContract.TABLE_NAME;
            // The new row id is appended to CONTENT_URI: row id 7 gives CONTENT_URI/7.
            final Uri insertedUriServerModel = buildInsertUri(database, contentUri, tableName, contentValues);
            // Notifies on the new row's uri, which is a child of CONTENT_URI.
            getContext().getContentResolver().notifyChange(insertedUriServerModel, null);
            return insertedUriServerModel;

          case Config.PURCHASE_MODEL_DIR_ID:
            contentUri = PurchaseModelContract.CONTENT_URI;
            tableName = PurchaseModelContract.TABLE_NAME;
            final Uri insertedUriPurchaseModel = buildInsertUri(database, contentUri, tableName, contentValues);
            getContext().getContentResolver().notifyChange(insertedUriPurchaseModel, null);
            return insertedUriPurchaseModel;

          default:
                    throw new IllegalArgumentException("unknown uri: " + uri);
    }
  }

  @Override
  public int update(Uri uri, ContentValues contentValues, String selection,
      String[] selectionArgs) {
    switch (URI_MATCHER.match(uri)) {

          case Config.SERVER_MODEL_DIR_ID:
            // A dir update without a selection would match every row, so it is refused before any
            // SQL runs.
            if (TextUtils.isEmpty(selection)) {
               throw new IllegalArgumentException("specify selection for location dir update: " + uri);

              }
            break;

          case Config.SERVER_MODEL_ITEM_ID:
            break;

          case Config.PURCHASE_MODEL_DIR_ID:
            if (TextUtils.isEmpty(selection)) {
               throw new IllegalArgumentException("specify selection for location dir update: " + uri);

              }
            break;

          case Config.PURCHASE_MODEL_ITEM_ID:
            break;

              default:
                       // An unmatched uri is only logged here; the code then continues to
                       // insertOrUpdate.
                       Log.w(DatabaseProvider.class.getSimpleName(),"unknown uri: " + uri);

    }
    // Updates the rows the selection matches, or inserts the values when none match. A selection
    // matching 3 rows returns 3; one matching none inserts a row and returns 1.
    final int count = insertOrUpdate(uri, contentValues, selection, selectionArgs);
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // Dir codes answer with the table's CONTENT_TYPE and item codes with its CONTENT_ITEM_TYPE.
    switch (URI_MATCHER.match(uri)) {

          case Config.SERVER_MODEL_DIR_ID:
            return ServerModelContract.CONTENT_TYPE;

          case Config.SERVER_MODEL_ITEM_ID:
            return ServerModelContract.CONTENT_ITEM_TYPE;

          case Config.PURCHASE_MODEL_DIR_ID:
            return PurchaseModelContract.CONTENT_TYPE;

          case Config.PURCHASE_MODEL_ITEM_ID:
            return PurchaseModelContract.CONTENT_ITEM_TYPE;

          default:
                    throw new IllegalArgumentException("unknown uri: " + uri);
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    final SQLiteDatabase database = getInstance();
    // The switch has only a default branch, so every uri goes to getSimpleSelectionBuilder, which
    // throws for anything but a dir code.
    switch (URI_MATCHER.match(uri)) {
    default:
            final Cursor cursor = getSimpleSelectionBuilder(uri, selection, selectionArgs).query(database, projection, sortOrder);
            // Ties the cursor to the queried uri, so notifyChange from insert, update or delete on
            // it reaches the cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;

           }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
     final SQLiteDatabase database = getInstance();
     // With no selection, SelectionBuilder deletes with "1", which removes every row and returns
     // how many were removed.
     final int count = getSimpleSelectionBuilder(uri, selection, selectionArgs).delete(database);
     getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  /**
   * The codes UriMatcher returns: each table has its own high digit, items end in 0 and dirs in 1.
   * All four must stay distinct.
   */
  public interface Config {
    int SERVER_MODEL_ITEM_ID = 0x1000;

    int SERVER_MODEL_DIR_ID = 0x1001;

    int PURCHASE_MODEL_ITEM_ID = 0x2000;

    int PURCHASE_MODEL_DIR_ID = 0x2001;
  }
}
