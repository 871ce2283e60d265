/*
 * Stand-in for IabHelper, the Google Play in-app billing helper, whose store is not rebuilt.
 * Setup succeeds; queryInventoryAsync lists the products of the requested SKUs that the catalogue
 * file catalogue.json beside this class holds, and no owned purchase; every purchase is answered
 * unpaid (user cancelled), unless test code sets answerPaidForTests. Answers come on the main Looper.
 */
package ua.rallezo.in_app_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper {

    /**
     * Only test code sets this: purchases are then answered paid, as if the user had paid.
     */
    public static volatile boolean answerPaidForTests = false;

    private static final String TAG = "IabHelper";
    private static final String CATALOGUE = "catalogue.json";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Purchases answered paid and not consumed yet. */
    private final List<Purchase> owned = new ArrayList<>();
    private boolean debugLog = false;
    private int purchaseRequestCode = -1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /**
     * Both arguments are ignored here, whereas the real helper keeps the context and uses the key
     * to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void log(String message) {
        if (debugLog)
            Log.d(TAG, message);
    }

    /**
     * Reports success without binding any billing service; the real helper binds to Google Play
     * and answers with an error when billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        log("setup");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        log("query inventory, skus " + moreSkus);
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        for (Purchase purchase : owned)
            inventory.addPurchase(purchase);
        if (querySkuDetails && moreSkus != null) {
            try {
                for (String sku : moreSkus) {
                    String details = findInCatalogue(sku);
                    if (details != null)
                        inventory.addSkuDetails(new SkuDetails(details));
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "cannot read " + CATALOGUE, e);
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory (querying prices of items).");
            }
        }
        final IabResult answer = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(answer, answer.isSuccess() ? inventory : null);
            }
        });
    }

    /**
     * The catalogue entry of the SKU as JSON, or null when the catalogue has no such product.
     */
    private static String findInCatalogue(String sku) throws IOException, JSONException {
        InputStream in = IabHelper.class.getResourceAsStream(CATALOGUE);
        if (in == null)
            throw new IOException(CATALOGUE + " is not on the class path");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
                bytes.write(buffer, 0, count);
        } finally {
            in.close();
        }
        JSONArray catalogue = new JSONArray(bytes.toString("UTF-8"));
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.getJSONObject(i);
            if (product.optString("productId").equals(sku))
                return product.toString();
        }
        return null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        log("purchase " + sku);
        purchaseRequestCode = requestCode;
        IabResult result;
        Purchase purchase = null;
        try {
            if (findInCatalogue(sku) == null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
            } else if (!answerPaidForTests) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", act.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("developerPayload", extraData);
                json.put("purchaseToken", UUID.randomUUID().toString());
                purchase = new Purchase(ITEM_TYPE_INAPP, json.toString(), "");
                owned.add(purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "purchase of " + sku + " failed", e);
            result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase failed: " + e.getMessage());
        }
        final IabResult answer = result;
        final Purchase answered = purchase;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(answer, answered);
            }
        });
    }

    /**
     * No store activity is started (purchases are answered directly), so this only claims the
     * request code of the last purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == purchaseRequestCode;
    }

    /**
     * Only logs: this stub never marks an operation as running, so, unlike the real helper,
     * starting a second async call before the first one ends does not throw IllegalStateException.
     */
    public void flagEndAsync() {
        log("end async operation");
    }

    /**
     * Checks only the local list of purchases answered paid; the real helper asks Google Play to
     * consume the purchase token.
     */
    private IabResult consume(Purchase purchase) {
        if (owned.remove(purchase))
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = consume(purchase);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases)
            results.add(consume(purchase));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /**
     * Only drops answers still queued; the real helper also unbinds the billing service, and its
     * later calls throw once it is disposed.
     */
    public void dispose() {
        log("dispose");
        handler.removeCallbacksAndMessages(null);
    }
}
