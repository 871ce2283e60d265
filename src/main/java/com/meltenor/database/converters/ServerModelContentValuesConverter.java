/*
 * Turns the current ServerModel into ContentValues for the server table, and supplies a WHERE
 * clause with arguments that find its stored row by dns. The model comes from the base class
 * through getObjectModel, so one must be set first.
 */
package com.meltenor.database.converters;

import android.content.ContentValues;

import com.rallezo.annotations.core.superclasses.AbstractContentValuesConverter;
import com.meltenor.database.contracts.ServerModelContract;
import com.meltenor.vpn.models.ServerModel;

/**
 * Converter of the object ServerModel to ContentValues
 */
public class ServerModelContentValuesConverter extends AbstractContentValuesConverter<ServerModel> {

    @Override
    public ContentValues getContentValues() {
        // _id is not put into the values, so SQLite assigns it on insert.
        final ContentValues contentValues = new ContentValues();

        // region and category go into INTEGER columns; the cursor converter reads both back as
        // longs.
        contentValues.put(ServerModelContract.ServerModelColumns.REGION, getObjectModel().getRegion());
        contentValues.put(ServerModelContract.ServerModelColumns.COUNTRY, getObjectModel().getCountry());
        contentValues.put(ServerModelContract.ServerModelColumns.DNS, getObjectModel().getDns());
        contentValues.put(ServerModelContract.ServerModelColumns.CITY, getObjectModel().getCity());
        contentValues.put(ServerModelContract.ServerModelColumns.CATEGORY, getObjectModel().getCategory());
        contentValues.put(ServerModelContract.ServerModelColumns.IP, getObjectModel().getIp());

        return contentValues;
    }

    @Override
    public String getUpdateWhere() {
        // The result is "dns = ? ". Every row sharing that dns is updated, because the column is
        // not unique.
        final StringBuilder where = new StringBuilder();
        where.append(ServerModelContract.ServerModelColumns.DNS);
        where.append(" = ? ");
        return where.toString();
    }

    @Override
    public String[] getUpdateArgs() {
        // The array has one entry, matching the single placeholder in getUpdateWhere.
        return new String[]{String.valueOf(getObjectModel().getDns())};
    }
}
