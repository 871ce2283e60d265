/*
 * Creates the server and purchase tables when the database is first made, using the statements
 * from the two contracts, and rebuilds both from scratch on a version increase, so no stored rows
 * survive an upgrade.
 */
package com.meltenor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.database.contracts.ServerModelContract;
import com.rallezo.annotations.core.superclasses.DatabaseConfig;

/**
 * Open an SQLite database
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context context) {
        // Raising the schema version makes onUpgrade run, which discards both tables.
        super(context, DatabaseConfig.NAME, null, DatabaseConfig.VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // The two tables are created in one callback; neither statement refers to the other table,
        // so their order does not matter.
        db.execSQL(ServerModelContract.CREATE_TABLE); db.execSQL(PurchaseModelContract.CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only an increase in version rebuilds; an equal or lower version leaves the tables as
        // they are here.
        if(oldVersion < newVersion) {
            db.execSQL(ServerModelContract.DROP_TABLE);
            db.execSQL(PurchaseModelContract.DROP_TABLE);
            // Reusing onCreate keeps the rebuilt schema identical to a fresh install.
            onCreate(db);
        }
    }
}
