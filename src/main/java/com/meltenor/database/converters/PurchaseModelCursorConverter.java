/*
 * Reads a PurchaseModel from the cursor's current row. setCursor stores the cursor and, when it is
 * valid, looks up every column index once. getObject then uses those cached indices to fill a new
 * model field by field. Callers must call setCursor before getObject and move the cursor to a row
 * themselves; this class never moves the cursor.
 */
package com.meltenor.database.converters;

import android.database.Cursor;

import com.rallezo.annotations.core.superclasses.AbstractCursorConverter;
import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.vpn.models.PurchaseModel;

/**
 * Converter of the object Cursor to PurchaseModel
 */
public class PurchaseModelCursorConverter extends AbstractCursorConverter<PurchaseModel> {

    /**
     * The indices are cached per cursor so that a row read does no name lookups. They stay 0 until
     * a valid cursor is set, and hold -1 for any column the cursor's projection lacks.
     */
    private int COLUMN_INDEX_ITEM_TYPE;
    private int COLUMN_INDEX_ORDER_ID;
    private int COLUMN_INDEX_PACKAGE_NAME;
    private int COLUMN_INDEX_SKU;
    private int COLUMN_INDEX_PURCHASE_TIME;
    private int COLUMN_INDEX_PURCHASE_STATE;
    private int COLUMN_INDEX_DEVELOPER_PAYLOAD;
    private int COLUMN_INDEX_TOKEN;
    private int COLUMN_INDEX_ORIGINAL_JSON;
    private int COLUMN_INDEX_SIGNATURE;

    @Override
    public PurchaseModel getObject() {
        // The method returns null, and builds no model, when isValid fails.
        PurchaseModel object = null;

        if(isValid()) {
            object = new PurchaseModel();

            object.setItemType(getCursor().getString(COLUMN_INDEX_ITEM_TYPE));
            object.setOrderId(getCursor().getString(COLUMN_INDEX_ORDER_ID));
            object.setPackageName(getCursor().getString(COLUMN_INDEX_PACKAGE_NAME));
            object.setSku(getCursor().getString(COLUMN_INDEX_SKU));
            // purchaseTime is read as a long and purchaseState as an int, matching the INTEGER
            // columns and the types stored by the values converter.
            object.setPurchaseTime(getCursor().getLong(COLUMN_INDEX_PURCHASE_TIME));
            object.setPurchaseState(getCursor().getInt(COLUMN_INDEX_PURCHASE_STATE));
            object.setDeveloperPayload(getCursor().getString(COLUMN_INDEX_DEVELOPER_PAYLOAD));
            object.setToken(getCursor().getString(COLUMN_INDEX_TOKEN));
            object.setOriginalJson(getCursor().getString(COLUMN_INDEX_ORIGINAL_JSON));
            object.setSignature(getCursor().getString(COLUMN_INDEX_SIGNATURE));

        }
        return object;
    }

    @Override
    public void setCursor(final Cursor cursor) {
        // The base setCursor runs first so that the isValid check below applies to the new cursor,
        // not the previous one.
        super.setCursor(cursor);

        // When the cursor is not valid, the indices keep the values from the last valid cursor.
        // getObject then returns null because it repeats the same check.
        if(isValid()) {
            COLUMN_INDEX_ITEM_TYPE = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.ITEM_TYPE);
            COLUMN_INDEX_ORDER_ID = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.ORDER_ID);
            COLUMN_INDEX_PACKAGE_NAME = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.PACKAGE_NAME);
            COLUMN_INDEX_SKU = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.SKU);
            COLUMN_INDEX_PURCHASE_TIME = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.PURCHASE_TIME);
            COLUMN_INDEX_PURCHASE_STATE = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.PURCHASE_STATE);
            COLUMN_INDEX_DEVELOPER_PAYLOAD = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.DEVELOPER_PAYLOAD);
            COLUMN_INDEX_TOKEN = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.TOKEN);
            COLUMN_INDEX_ORIGINAL_JSON = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.ORIGINAL_JSON);
            COLUMN_INDEX_SIGNATURE = cursor.getColumnIndex(PurchaseModelContract.PurchaseModelColumns.SIGNATURE);

        }
    }
}
