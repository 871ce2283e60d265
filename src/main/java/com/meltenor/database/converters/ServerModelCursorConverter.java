/*
 * Reads a ServerModel from the cursor's current row. setCursor caches the six column indices once
 * for each valid cursor. getObject then copies the current row into a new model, or returns null
 * when isValid fails. The caller must set the cursor first and position it on a row.
 */
package com.meltenor.database.converters;

import android.database.Cursor;

import com.rallezo.annotations.core.superclasses.AbstractCursorConverter;
import com.meltenor.database.contracts.ServerModelContract;
import com.meltenor.vpn.models.ServerModel;

/**
 * Converter of the object Cursor to ServerModel
 */
public class ServerModelCursorConverter extends AbstractCursorConverter<ServerModel> {

    /**
     * Each index stays 0 until a valid cursor is set, and becomes -1 when the cursor has no column
     * of that name.
     */
    private int COLUMN_INDEX_REGION;
    private int COLUMN_INDEX_COUNTRY;
    private int COLUMN_INDEX_DNS;
    private int COLUMN_INDEX_CITY;
    private int COLUMN_INDEX_CATEGORY;
    private int COLUMN_INDEX_IP;

    @Override
    public ServerModel getObject() {
        ServerModel object = null;

        if(isValid()) {
            object = new ServerModel();

            // region and category are read with getLong to match the INTEGER columns written by
            // the values converter.
            object.setRegion(getCursor().getLong(COLUMN_INDEX_REGION));
            object.setCountry(getCursor().getString(COLUMN_INDEX_COUNTRY));
            object.setDns(getCursor().getString(COLUMN_INDEX_DNS));
            object.setCity(getCursor().getString(COLUMN_INDEX_CITY));
            object.setCategory(getCursor().getLong(COLUMN_INDEX_CATEGORY));
            object.setIp(getCursor().getString(COLUMN_INDEX_IP));

        }
        return object;
    }

    @Override
    public void setCursor(final Cursor cursor) {
        // Storing the cursor first makes isValid below check the new cursor.
        super.setCursor(cursor);

        if(isValid()) {
            COLUMN_INDEX_REGION = cursor.getColumnIndex(ServerModelContract.ServerModelColumns.REGION);
            COLUMN_INDEX_COUNTRY = cursor.getColumnIndex(ServerModelContract.ServerModelColumns.COUNTRY);
            COLUMN_INDEX_DNS = cursor.getColumnIndex(ServerModelContract.ServerModelColumns.DNS);
            COLUMN_INDEX_CITY = cursor.getColumnIndex(ServerModelContract.ServerModelColumns.CITY);
            COLUMN_INDEX_CATEGORY = cursor.getColumnIndex(ServerModelContract.ServerModelColumns.CATEGORY);
            COLUMN_INDEX_IP = cursor.getColumnIndex(ServerModelContract.ServerModelColumns.IP);

        }
    }
}
