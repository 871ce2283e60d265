/*
 * Runnable that routes a purchase result by its state code to one of two subclass callbacks,
 * passing the stored Purchase on success or the sku on failure.
 */
package ua.rallezo.in_app_billing.runnable;

import ua.rallezo.in_app_billing.Purchase;

public abstract class AbstractPurchaseResultRunnable implements Runnable {

    private int   purchaseState;
    private Purchase purchase;
    private String sku;
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public AbstractPurchaseResultRunnable(String sku, int purchaseState) {
        this.purchaseState = purchaseState;
        this.sku = sku;

    }

    // 4096 marks a successful purchase, 8192 a failed one
    public void run() {
        // Any other state code calls neither callback; setPurchase must be called first or
        // onSuccess receives null.
        if (purchaseState == 4096) onSuccess(purchase);
        else if(purchaseState == 8192) onFailed(sku);

    }

    protected abstract void onFailed(String sku);

    protected  abstract void onSuccess(Purchase purchase);

}
