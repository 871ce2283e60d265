/*
 * IntentService that either stores a new purchase locally and posts it to the payment server, or
 * posts every stored purchase again. An int extra picks the mode, and the user and URL are kept in
 * fields for the helpers. A row is removed from the local table only in a success callback, so
 * purchases whose post failed stay stored for the next send.
 */
package com.meltenor.vpn.services;

import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.rallezo.tool.core.SystemHelper;
import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.database.converters.PurchaseModelContentValuesConverter;
import com.meltenor.database.converters.PurchaseModelCursorConverter;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.R;
import com.meltenor.vpn.account.User;
import com.meltenor.vpn.models.PurchaseModel;
import com.meltenor.vpn.utils.Utils;
import com.valtavo.api.Communicator;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendPurchaseService extends IntentService {

    private ArrayList<PurchaseModel> purchases;
    private User user;
    private String url;

    public SendPurchaseService() {
        super(SendPurchaseService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AccountManager accountManager = AccountManager.get(getApplicationContext());
        // The user and URL are read before dispatch because both paths post with the username, the
        // email and the payment URL.
        user = User.getUser(accountManager);
        url = intent.getStringExtra(Utils.Constants.URL_PAYMENT);
        // A missing tag becomes -1, and any value that matches neither case leaves the intent
        // unhandled.
        switch (intent.getIntExtra(Constants.INTENT_TAG, -1)) {
            case Constants.INSERT_PURCHASE: {
                savePurchase(intent);
                break;
            }
            case Constants.SEND_PURCHASE: {
                // Order matters here: getPurchases fills the purchases field that sendPurchases
                // loops over.
                getPurchases();
                sendPurchases();

                break;
            }
        }
    }

    private void savePurchase(Intent intent) {
        final PurchaseModel receivedPurchase = intent.getParcelableExtra(Constants.PURCHASE_TAG);
        PurchaseModelContentValuesConverter contentValuesConverter = new PurchaseModelContentValuesConverter();
        contentValuesConverter.setObjectModel(receivedPurchase);
        // The purchase is saved before the network call, so it stays stored if the post fails.
        getContentResolver().insert(PurchaseModelContract.CONTENT_URI, contentValuesConverter.getContentValues());

        // setPathUrl gets the intent's URL before getAppServer is called, the same order that
        // sendPurchases uses.
        Communicator.setPathUrl(url);

        Communicator.getAppServer().postPayment(user.getUsername(), user.getEmail(), getResources().getString(R.string.vpnos), receivedPurchase.getOriginalJson(), new Callback<Response>() {
            @Override
            public void success(Response response1, retrofit.client.Response response) {
                Log.e("intent_success", "intent_success");
                // Removes the stored row by order id once the server accepts it, while a failure
                // leaves the row for a later send.
                getContentResolver().delete(PurchaseModelContract.CONTENT_URI, "orderId=?", new String[]{receivedPurchase.getOrderId()});
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("intent_failure", "intent_failure");
            }
        });

    }

    /**
     * Loads every stored purchase into a new list that replaces any earlier one. A null cursor
     * leaves the list empty.
     */
    void getPurchases() {
        purchases = new ArrayList<>();
        Cursor cursor = getContentResolver().query(PurchaseModelContract.CONTENT_URI, null, null, null, null);
        PurchaseModelCursorConverter purchaseModelCursorConverter = new PurchaseModelCursorConverter();
        if (cursor != null) {
            // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // One converter is reused, and calling setCursor before getObject makes it read
                // the current row.
                purchaseModelCursorConverter.setCursor(cursor);
                purchases.add(purchaseModelCursorConverter.getObject());
                SystemHelper.getInstance().currentTimeMillis();
                cursor.moveToNext();
            }
        }
    }

    void sendPurchases() {
        // Each stored purchase is posted separately with its own callback, so one failure does not
        // stop the others from being deleted.
        if (purchases.size() > 0) {
            Communicator.setPathUrl(url);
            for (final PurchaseModel purchase : purchases) {
                Communicator.getAppServer().postPayment(user.getUsername(), user.getEmail(), getResources().getString(R.string.vpnos), purchase.getOriginalJson(), new Callback<Response>() {
                    @Override
                    public void success(Response response1, retrofit.client.Response response) {
                        Log.e("intent_success", purchase.getOrderId());
                        getContentResolver().delete(PurchaseModelContract.CONTENT_URI, "orderId=?", new String[]{purchase.getOrderId()});
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("intent_failure", "intent_failure");
                    }
                });
            }
        }
    }
}
