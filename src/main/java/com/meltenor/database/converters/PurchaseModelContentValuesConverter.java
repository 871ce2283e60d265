/*
 * Turns the current PurchaseModel into ContentValues holding one entry per purchase column, and
 * supplies the WHERE clause and arguments that match its stored row by order id. The base class
 * holds the model returned by getObjectModel, so a model must be set before any of these methods
 * are called.
 */
package com.meltenor.database.converters;

import android.content.ContentValues;

import com.rallezo.annotations.core.superclasses.AbstractContentValuesConverter;
import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.vpn.models.PurchaseModel;

/**
 * Converter of the object PurchaseModel to ContentValues
 */
public class PurchaseModelContentValuesConverter extends AbstractContentValuesConverter<PurchaseModel> {

    @Override
    public ContentValues getContentValues() {
        // _id is left out of the values so SQLite assigns it on insert.
        final ContentValues contentValues = new ContentValues();

        contentValues.put(PurchaseModelContract.PurchaseModelColumns.ITEM_TYPE, getObjectModel().getItemType());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.ORDER_ID, getObjectModel().getOrderId());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.PACKAGE_NAME, getObjectModel().getPackageName());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.SKU, getObjectModel().getSku());
        // purchaseTime and purchaseState go into INTEGER columns; the cursor converter reads them
        // back with getLong and getInt.
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.PURCHASE_TIME, getObjectModel().getPurchaseTime());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.PURCHASE_STATE, getObjectModel().getPurchaseState());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.DEVELOPER_PAYLOAD, getObjectModel().getDeveloperPayload());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.TOKEN, getObjectModel().getToken());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.ORIGINAL_JSON, getObjectModel().getOriginalJson());
        contentValues.put(PurchaseModelContract.PurchaseModelColumns.SIGNATURE, getObjectModel().getSignature());

        return contentValues;
    }

    @Override
    public String getUpdateWhere() {
        // The result is "orderId = ? ". It has one placeholder, bound to the single argument from
        // getUpdateArgs. An update therefore touches every row sharing that order id, possibly
        // more than one row.
        final StringBuilder where = new StringBuilder();
        where.append(PurchaseModelContract.PurchaseModelColumns.ORDER_ID);
        where.append(" = ? ");
        return where.toString();
    }

    @Override
    public String[] getUpdateArgs() {
        // The argument array must keep its single entry in step with the one placeholder in
        // getUpdateWhere.
        return new String[]{String.valueOf(getObjectModel().getOrderId())};
    }
}
