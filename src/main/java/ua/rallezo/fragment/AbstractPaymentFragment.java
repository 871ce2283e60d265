/*
 * Base fragment that connects a PurchaseInAppHelper to a screen. A subclass supplies its layout
 * and calls initPurchaseHelper with its SKUs. It then receives the queried inventory through
 * onInventoryFinished, which forwards to initPaymentAdapter. onPurchase starts a purchase whose
 * outcome reaches purchaseSuccess or purchaseFailed. Activity results go to the helper so the
 * purchase flow can finish.
 */
package ua.rallezo.fragment;

import android.content.Intent;

import com.rallezo.core.fragments.AbstractBasic;

import java.util.List;

import ua.rallezo.in_app_billing.Inventory;
import ua.rallezo.in_app_billing.Purchase;
import ua.rallezo.in_app_billing.PurchaseInAppHelper;
import ua.rallezo.in_app_billing.runnable.AbstractPurchaseResultRunnable;

public abstract class AbstractPaymentFragment extends AbstractBasic implements PurchaseInAppHelper.OnInventoryInitializeFinished {

    protected abstract int getPaymentLayoutId();

    protected abstract void initPaymentAdapter(Inventory inventory);

    private final PurchaseInAppHelper purchaseInAppHelper = new PurchaseInAppHelper();

    public PurchaseInAppHelper getPurchaseInAppHelper() {
        return purchaseInAppHelper;
    }

    @Override
    protected int getLayoutId() {
        return getPaymentLayoutId();
    }

    protected void initPurchaseHelper(final List<String> skuParams, final String base64EncodedPublicKey) {
        // Must run before onPurchase, because the helper's purchase call uses the IabHelper
        // created here; the null argument leaves the helper's finish runnable unset.
        purchaseInAppHelper.onCreate(getActivity(), this, null, skuParams, base64EncodedPublicKey);
    }

    @Override
    public void onInventoryFinished(Inventory myInventory) {
        initPaymentAdapter(myInventory);
    }

    public void onPurchase(String mSku, final String payload) {
        // Both runnables carry the same SKU and differ only in their status flag. The helper runs
        // the first once a consumed purchase is saved and the second when the purchase flow fails.
        getPurchaseInAppHelper().purchase(mSku, payload, new PurchaseResultRunnable(mSku, 4096), new PurchaseResultRunnable(mSku, 8192));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getPurchaseInAppHelper().onActivityResult(requestCode, resultCode, data);
    }

    private class PurchaseResultRunnable extends AbstractPurchaseResultRunnable {

        public PurchaseResultRunnable(String mSku, int statusFlag) {
            super(mSku, statusFlag);
        }

        @Override
        protected void onSuccess(Purchase purchase) {
            purchaseSuccess(purchase);
        }

        @Override
        protected void onFailed(String sku) {
            purchaseFailed(sku);
        }
    }

    protected abstract void purchaseFailed(String sku);

    protected abstract void purchaseSuccess(Purchase purchase);
}
