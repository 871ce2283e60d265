/*
 * Checks the app's content provider through the ContentResolver of Robolectric's application.
 * Server rows are written by a batch of updates, changed, filtered by category and deleted.
 * Purchase rows are then inserted and deleted by PurchaseLoader and read back through
 * PurchaseModelCursorConverter.
 */
package com.meltenor.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.database.contracts.ServerModelContract;
import com.meltenor.database.converters.PurchaseModelCursorConverter;
import com.meltenor.database.converters.ServerModelCursorConverter;
import com.meltenor.vpn.loaders.PurchaseLoader;
import com.meltenor.vpn.models.PurchaseModel;
import com.meltenor.vpn.models.ServerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Job 18: the provider (authority com.meltenor) through getContentResolver(), as ServersDBManager,
 * SendPurchaseService and PurchaseLoader use it, with the first commit's converters.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    @Test
    public void serversAndPurchasesGoInAndOutThroughTheResolver() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // Servers: ServersDBManager empties the table, then fills it with a batch of updates.
        resolver.delete(ServerModelContract.CONTENT_URI, null, null);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(serverUpdate("de1.example", "Berlin", 1));
        operations.add(serverUpdate("us1.example", "Dallas", 3));
        // The table was just emptied, yet the test expects these updates to leave two rows, so the
        // provider's update must add a row when its selection matches none. applyBatch takes the
        // authority rather than the URI, so the authority is read from CONTENT_URI.
        resolver.applyBatch(ServerModelContract.CONTENT_URI.getAuthority(), operations);
        // An update that matches a row changes it and adds none.
        ContentValues city = new ContentValues();
        city.put("city", "Munich");
        // Only city is given, so the row's other columns must keep the values the batch wrote; the
        // category check below depends on that.
        assertEquals(1, resolver.update(ServerModelContract.CONTENT_URI, city, "dns = ? AND 1=1", new String[]{"de1.example"}));

        ArrayList<ServerModel> servers = new ArrayList<ServerModel>();
        // The selection keeps rows with category 2 or less; the first server has 1 and passes,
        // while the second has 3 and is left out, which gives one result.
        Cursor cursor = resolver.query(ServerModelContract.CONTENT_URI, null, "category<= ?", new String[]{"2"}, null);
        ServerModelCursorConverter serverConverter = new ServerModelCursorConverter();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            serverConverter.setCursor(cursor);
            servers.add(serverConverter.getObject());
        }
        cursor.close();
        assertEquals(1, servers.size());
        assertEquals("de1.example", servers.get(0).getDns());
        assertEquals("Munich", servers.get(0).getCity());
        assertEquals(1, servers.get(0).getCategory());
        // Deleting with no selection returns the count of all rows, and both servers are still
        // present, so the count is 2.
        assertEquals(2, resolver.delete(ServerModelContract.CONTENT_URI, null, null));

        // Purchases: PurchaseLoader inserts and deletes, SendPurchaseService reads them back.
        new PurchaseLoader(RuntimeEnvironment.getApplication(), purchase("GPA.1", 1500L), PurchaseLoader.OperationType.INSERT).loadInBackground();
        new PurchaseLoader(RuntimeEnvironment.getApplication(), purchase("GPA.2", 2500L), PurchaseLoader.OperationType.INSERT).loadInBackground();
        // This delete carries time 0 and still removes the GPA.1 row, so the test expects a
        // purchase to be matched for deletion without comparing its time.
        new PurchaseLoader(RuntimeEnvironment.getApplication(), purchase("GPA.1", 0L), PurchaseLoader.OperationType.DELETE).loadInBackground();

        cursor = resolver.query(PurchaseModelContract.CONTENT_URI, null, null, null, null);
        // Two inserts minus one delete leave one row.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        PurchaseModelCursorConverter purchaseConverter = new PurchaseModelCursorConverter();
        purchaseConverter.setCursor(cursor);
        PurchaseModel left = purchaseConverter.getObject();
        cursor.close();
        assertEquals("GPA.2", left.getOrderId());
        // The converter must return every field PurchaseLoader stored: the time, the SKU and the
        // raw JSON.
        assertEquals(2500L, left.getPurchaseTime());
        assertEquals("vpn.month", left.getSku());
        assertEquals("{\"orderId\":\"GPA.2\"}", left.getOriginalJson());
    }

    /**
     * Builds one update of a server row selected by its dns; country and region are the same for
     * every server built here.
     */
    private static ContentProviderOperation serverUpdate(String dns, String city, int category) {
        ContentValues values = new ContentValues();
        values.put("category", category);
        values.put("city", city);
        values.put("country", "Germany");
        values.put("dns", dns);
        values.put("region", 2);
        return ContentProviderOperation.newUpdate(ServerModelContract.CONTENT_URI)
                .withSelection("dns = ? AND 1=1", new String[]{dns}).withValues(values).build();
    }

    /**
     * Builds a purchase with a fixed SKU and a raw JSON that holds only its order id, so GPA.2
     * gives {"orderId":"GPA.2"}.
     */
    private static PurchaseModel purchase(String orderId, long time) {
        PurchaseModel purchase = new PurchaseModel();
        purchase.setOrderId(orderId);
        purchase.setSku("vpn.month");
        purchase.setPurchaseTime(time);
        purchase.setOriginalJson("{\"orderId\":\"" + orderId + "\"}");
        return purchase;
    }
}
