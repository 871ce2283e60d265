package ua.rallezo.in_app_billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ua.rallezo.in_app_billing.runnable.AbstractPurchaseResultRunnable;

public class PurchaseInAppHelper {

    public static final String INVENTORY_LIST = "INVENTORY_LIST";
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    // The helper object
    private IabHelper mHelper;
    private Dialog dialog;
    private Activity activity;
    private AbstractPurchaseResultRunnable mSuccessPurchase;
    private AbstractPurchaseResultRunnable mFailPurchase;
    private Purchase mPurchase;
    //Inventory Data
    private Inventory mInventory;
    @SuppressWarnings("unused")
    private Boolean isDebugMode = false;
    private static final String SEED = "";
    private OnInventoryInitializeFinished inventoryInitializeFinished;

    public interface OnInventoryInitializeFinished {
        void onInventoryFinished(Inventory inventory);
    }

    public static void saveObject(final String key, final Object obj, final Context context,
                                   Boolean isNeedToEnCrypt) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String json = null;
        if (obj != null) {
            Gson gson = new Gson();
            json = gson.toJson(obj);
            if (isNeedToEnCrypt) {
                json = SimpleCrypto.encrypt(SEED, json);
            }
        }
        editor.putString(key, json);
        editor.commit();
    }

    public static Object getObject(final String key, final Type type,
                                    final Context context, Boolean isNeedToDeCrypt) {
        Object obj;
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        String json = sharedPref.getString(key, "");
        if (json.equals(null) || json.equals("")) {
            obj = null;
        } else {
            if (isNeedToDeCrypt) {
                json = SimpleCrypto.decrypt(SEED, json);
            }
            Gson gson = new Gson();
            obj = gson.fromJson(json, type);
        }
        return obj;
    }

    protected void saveInventoryToShare() {
        //fills inventory to  json
        saveObject(INVENTORY_LIST, mInventory, activity, true);
    }

    private static Inventory getInventory(final Context context) {
        Inventory inventory = (Inventory) PurchaseInAppHelper.getObject(INVENTORY_LIST, Inventory.class, context, true);
        if (inventory == null)
            inventory = new Inventory();

        return inventory;
    }

    public static Boolean isBoughtSku(String ownedSku, final Context context) {
        Inventory inventory = getInventory(context);
        Purchase purchase = inventory.getPurchase(ownedSku);
        if (purchase != null)
            return true;
        else
            return false;
    }

    public static String getSkuPrice(final String skuKey, final Context context) {
        String skuPrice = "";
        Inventory inventory = getInventory(context);
        SkuDetails skuDetails = inventory.getSkuDetails(skuKey);
        if (skuDetails != null) {
            skuPrice = skuDetails.getPrice();
        }
        return skuPrice;
    }

    @SuppressWarnings("unused")
    private String testGetSkuJsonDetails(String textSku, String textPrice) {
        return "{" +
                "\"productId\": \"" + textSku + "\"," +
                "\"type\" :\"inapp\"," +
                "\"price\" :\"" + textPrice + "\"," +
                "\"title\": \"" + "title" + "\"," +
                "\"description\" : \"description\"}";
    }

    @SuppressWarnings("unused")
    private String testGetPurchaseJsonDetails(String textSku) {
        return "{\"orderId\":\"12999763169054705758.1371079406387615\",\"packageName\":\"com.test\",\"productId\":\"" + textSku + "\",\"purchaseTime\":1345678900000,\"purchaseState\":0,\"developerPayload\":\"bcfc5fb52c7d916c3a79b638749d5eb4\",\"purchaseToken\":\"rojeslcdyyiapnqcynkjyyjh\"}";
    }

    private Runnable mSuccessInventory;

    // Listener that's called when we finish querying the items and subscriptions we own
    @SuppressWarnings("unused")
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime, or did the query fail? If so, quit.
            if (mHelper == null || result.isFailure()) {
                return;
            }
            if (!result.isFailure()) {
                mInventory = inventory;
                if (mInventory != null) {
                    if (inventoryInitializeFinished != null) {
                        inventoryInitializeFinished.onInventoryFinished(mInventory);
                    }
                    List<String> skuList = mInventory.getAllOwnedSkus();
                    int size = skuList.size();
                    List<Purchase> purchaseList = new ArrayList<Purchase>(size);
                    for (String sku : skuList) {
                        Purchase purchase = mInventory.getPurchase(sku);
                        if (purchase != null && verifyDeveloperPayload(purchase)) {
                            purchaseList.add(purchase);
                        }
                    }
                    mHelper.consumeAsync(purchaseList, consumeMultiFinishedListener);
                }
            }
        }
    };

    // Callback for when a purchase is finished
    @SuppressWarnings("unused")
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(PurchaseInAppHelper.class.getSimpleName(), "mPurchaseFinishedListener");
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                Log.e(PurchaseInAppHelper.class.getSimpleName(), "mHelper is null. Return from mPurchaseFinishedListener");
                return;
            }

            if (result.isFailure()) {
                Log.e(PurchaseInAppHelper.class.getSimpleName(), "result is failure. Return from mPurchaseFinishedListener");
                mFailPurchase.run();
                return;
            } else {
                Log.e(PurchaseInAppHelper.class.getSimpleName(), "result is success. Try to save purchase");
                checkIfNeedConsumeProduct(purchase);
            }
        }
    };

    @SuppressWarnings("unused")
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(PurchaseInAppHelper.class.getSimpleName(), "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                Log.d(PurchaseInAppHelper.class.getSimpleName(), "mHelper is null. Return from mConsumeFinishedListener");
                return;
            }

            if (result.isSuccess()) {
                Log.d(PurchaseInAppHelper.class.getSimpleName(), "Consumption successful. Provisioning.");
                if (!verifyDeveloperPayload(purchase)) {
                    return;
                }
                savePurchase(purchase);
            } else {
                Log.e(PurchaseInAppHelper.class.getSimpleName(), "Error while consuming: " + result);
            }
            Log.d(PurchaseInAppHelper.class.getSimpleName(), "End consumption flow.");
        }
    };

    IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                Log.d(PurchaseInAppHelper.class.getSimpleName(), "mHelper is null. Return from mConsumeFinishedListener");
                return;
            }
            if (purchases.size() != results.size()) {
                return;
            } else {
                for (int i = 0; i < purchases.size(); i++) {
                    if (results.get(i).isSuccess()) {
                        Log.d(PurchaseInAppHelper.class.getSimpleName(), results.get(i) + " Consumption successful. Provisioning.");
                        if (!verifyDeveloperPayload(purchases.get(i))) {
                            return;
                        }
                        savePurchase(purchases.get(i));
                    } else {
                        Log.e(PurchaseInAppHelper.class.getSimpleName(), "Error while consuming: " + results.get(i));
                    }
                    Log.d(PurchaseInAppHelper.class.getSimpleName(), "End consumption flow.");
                }
            }
        }
    };

    public void onCreate(final Activity activity, final OnInventoryInitializeFinished listener, Runnable finishedListener,
                         final List<String> skuList, final String base64EncodedPublicKey) {
        this.activity = activity;
        mSuccessInventory = finishedListener;

        this.inventoryInitializeFinished = listener;

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(activity, base64EncodedPublicKey);


        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // Have we been disposed of in the meantime? If so, quit.
                if (!result.isSuccess() || mHelper == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
            }
        });
    }

    private void savePurchase(Purchase purchase) {

        mPurchase = purchase;
        if (purchase == null) {
            mSuccessInventory = mSuccessPurchase;
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } else {
            mInventory.addPurchase(purchase);
            saveInventoryToShare();
            mSuccessPurchase.setPurchase(purchase);
            mSuccessPurchase.run();
        }
    }

    // We're being destroyed. It's important to dispose of the helper here!
    public void OnDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        activity = null;
        dialog = null;
    }

    private void checkIfNeedConsumeProduct(final Purchase purchase) {
        if (mInventory == null || purchase == null || !verifyDeveloperPayload(purchase)) {
            return;
        }
        Log.d(PurchaseInAppHelper.class.getSimpleName(), "We have energy. Consuming it.");
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase
         * and verifying it here might seem like a good approach, but this will
         * fail in the case where the user purchases an item on one device and
         * then uses your app on a different device, because on the other device
         * you will not have access to the random string you originally
         * generated.
         *
         * So a good developer payload has these characteristics:
         *
         * 1. If two different users purchase an item, the payload is different
         * between them, so that one user's purchase can't be replayed to
         * another user.
         *
         * 2. The payload must be such that you can verify it even when the app
         * wasn't the one who initiated the purchase flow (so that items
         * purchased by the user on one device work on other devices owned by
         * the user).
         *
         * Using your own server to store and verify developer payloads across
         * app installations is recommended.
         */

        return true;
    }

    public void purchase(String skuId, String payload, AbstractPurchaseResultRunnable onSuccess, AbstractPurchaseResultRunnable onFailed) {
        mSuccessPurchase = onSuccess;
        mFailPurchase = onFailed;
        mHelper.flagEndAsync();
        mHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST, mPurchaseFinishedListener, payload);
    }

    public Boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            return false;
        }

        boolean result = mHelper.handleActivityResult(requestCode, resultCode, data);
        if (!result) {
            return true;
        } else
            return false;
    }

    public Purchase getPurchase() {
        return mPurchase;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @SuppressWarnings("unused")
    private void testInventoryFill() {
        mInventory = new Inventory();
        try {
            SkuDetails needPurchaseDetails = new SkuDetails(testGetSkuJsonDetails("android.test.purchased", "\ufffd10.99"));
            mInventory.addSkuDetails(needPurchaseDetails);
            saveInventoryToShare();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
