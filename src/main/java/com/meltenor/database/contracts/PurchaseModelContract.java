/*
 * Defines the purchase table in one place. Its name, create and drop statements, content URI and
 * MIME types all come from a single table name through ContentProviderHelper. PurchaseModelColumns
 * supplies the column names used by the converters. DatabaseHelper runs CREATE_TABLE and
 * DROP_TABLE, and the converters read and write rows by the same names.
 */
package com.meltenor.database.contracts;

import android.net.Uri;

import com.rallezo.annotations.core.superclasses.ContentProviderHelper;
import com.rallezo.annotations.core.superclasses.DatabaseTypes;

/**
 * Purchase base contract
 */
public interface PurchaseModelContract extends DatabaseTypes {
    String TABLE_NAME = ContentProviderHelper.tableName("PurchaseModel");
    /**
     * Columns follow the order of PurchaseModelColumns. _id is an auto-increment key that neither
     * converter sets or reads. orderId has no UNIQUE constraint, so two inserts of the same order
     * produce two rows. purchaseTime is INTEGER and holds the long read back by the cursor
     * converter.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT , " + PurchaseModelColumns.ITEM_TYPE + " TEXT , " +
            PurchaseModelColumns.ORDER_ID + " TEXT , " + PurchaseModelColumns.PACKAGE_NAME + " TEXT , " +
            PurchaseModelColumns.SKU + " TEXT , " + PurchaseModelColumns.PURCHASE_TIME + " INTEGER , " +
            PurchaseModelColumns.PURCHASE_STATE + " INTEGER , " + PurchaseModelColumns.DEVELOPER_PAYLOAD + " TEXT , " +
            PurchaseModelColumns.TOKEN + " TEXT , " + PurchaseModelColumns.ORIGINAL_JSON + " TEXT , " +
            PurchaseModelColumns.SIGNATURE + " TEXT " +");";
    String DROP_TABLE = ContentProviderHelper.dropTable(TABLE_NAME);
    /**
     * Every derived value below depends on TABLE_NAME, so renaming the table also changes the URI
     * and both MIME types.
     */
    Uri CONTENT_URI = ContentProviderHelper.contentUri(TABLE_NAME);
    String CONTENT_TYPE = ContentProviderHelper.contentType(TABLE_NAME);
    String CONTENT_ITEM_TYPE = ContentProviderHelper.contentItemType(TABLE_NAME);

    /**
     * These names must match CREATE_TABLE exactly, because cursor lookups use them; a name absent
     * from the table makes getColumnIndex return -1.
     */
    interface PurchaseModelColumns {
        String ITEM_TYPE = "itemType";
        String ORDER_ID = "orderId";
        String PACKAGE_NAME = "packageName";
        String SKU = "sku";
        String PURCHASE_TIME = "purchaseTime";
        String PURCHASE_STATE = "purchaseState";
        String DEVELOPER_PAYLOAD = "developerPayload";
        String TOKEN = "token";
        String ORIGINAL_JSON = "originalJson";
        String SIGNATURE = "signature";
    }
}
