/*
 * Defines the server table: its name, create and drop statements, content URI and MIME types, all
 * derived from one table name. It also holds the column names that the server converters use to
 * read and write rows.
 */
package com.meltenor.database.contracts;

import android.net.Uri;

import com.rallezo.annotations.core.superclasses.ContentProviderHelper;
import com.rallezo.annotations.core.superclasses.DatabaseTypes;

/**
 * Server base contract
 */
public interface ServerModelContract extends DatabaseTypes {
    String TABLE_NAME = ContentProviderHelper.tableName("ServerModel");
    /**
     * region and category are INTEGER columns and are read back with getLong. dns is plain TEXT
     * with no UNIQUE constraint, although updates match rows on it.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " + ServerModelColumns.REGION + " INTEGER , " +
            ServerModelColumns.COUNTRY + " TEXT , " + ServerModelColumns.DNS + " TEXT , " +
            ServerModelColumns.CITY + " TEXT , " + ServerModelColumns.CATEGORY + " INTEGER , " +
            ServerModelColumns.IP + " TEXT " +");";
    String DROP_TABLE = ContentProviderHelper.dropTable(TABLE_NAME);
    Uri CONTENT_URI = ContentProviderHelper.contentUri(TABLE_NAME);
    String CONTENT_TYPE = ContentProviderHelper.contentType(TABLE_NAME);
    String CONTENT_ITEM_TYPE = ContentProviderHelper.contentItemType(TABLE_NAME);

    /**
     * Renaming a constant here renames the table column and the cursor lookup together.
     */
    interface ServerModelColumns {
        String REGION = "region";
        String COUNTRY = "country";
        String DNS = "dns";
        String CITY = "city";
        String CATEGORY = "category";
        String IP = "ip";
    }
}
