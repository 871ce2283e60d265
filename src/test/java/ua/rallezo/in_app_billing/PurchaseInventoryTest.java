/*
 * Runs PurchaseInAppHelper against an activity twice, first with IabHelper answering unpaid and
 * then paid. After each purchase it checks what the static readers isBoughtSku and getSkuPrice see
 * in the activity's preferences. The static answerPaidForTests flag chooses the answer, so it is
 * reset after each test.
 */
package ua.rallezo.in_app_billing;

import android.app.Activity;
import android.content.Context;

import com.meltenor.vpn.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ua.rallezo.in_app_billing.runnable.AbstractPurchaseResultRunnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 4: the inventory PurchaseInAppHelper stores after a paid purchase (encrypted through
 * SimpleCrypto) is what isBoughtSku and getSkuPrice read back; a cancelled purchase stores none.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseInventoryTest {

    @After
    public void answerUnpaidAgain() {
        IabHelper.answerPaidForTests = false;
    }

    @Test
    public void isBoughtSkuAndGetSkuPriceReadBackTheStoredInventory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PurchaseInAppHelper helper = new PurchaseInAppHelper();
        // Both SKUs are registered, so the stored inventory can carry a price for one that is
        // never bought.
        helper.onCreate(activity, null, null, Arrays.asList("sale_031d", "action_92d"), "key");
        Host.idle(0);

        // One slot, written by whichever result runnable the helper runs.
        final String[] outcome = {null};
        helper.purchase("sale_031d", "payload", new Outcome("sale_031d", 4096, outcome), new Outcome("sale_031d", 8192, outcome));
        Host.idle(0);
        assertEquals("failed", outcome[0]);
        assertFalse(PurchaseInAppHelper.isBoughtSku("sale_031d", activity));
        // With nothing stored, the price reader gives an empty string.
        assertEquals("", PurchaseInAppHelper.getSkuPrice("action_92d", activity));

        IabHelper.answerPaidForTests = true;
        helper.purchase("sale_031d", "payload", new Outcome("sale_031d", 4096, outcome), new Outcome("sale_031d", 8192, outcome));
        Host.idle(0);
        assertEquals("paid", outcome[0]);
        assertTrue(PurchaseInAppHelper.isBoughtSku("sale_031d", activity));
        assertFalse(PurchaseInAppHelper.isBoughtSku("action_92d", activity));
        // The paid purchase stores the inventory with both SKUs' prices, so the unbought one's
        // price is readable too.
        assertEquals("7.99 USD", PurchaseInAppHelper.getSkuPrice("action_92d", activity));
        // Stored encrypted: the SKU is not readable in the preferences.
        String stored = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(PurchaseInAppHelper.INVENTORY_LIST, "");
        // An empty value would also pass the contains check, so both cases are ruled out.
        assertFalse(stored.isEmpty() || stored.contains("sale_031d"));
    }

    /**
     * Reports success or failure into the shared slot, passing the SKU and state to the base
     * runnable unchanged.
     */
    private static final class Outcome extends AbstractPurchaseResultRunnable {
        private final String[] outcome;

        Outcome(String sku, int purchaseState, String[] outcome) {
            super(sku, purchaseState);
            this.outcome = outcome;
        }

        @Override
        public void onSuccess(Purchase purchase) {
            outcome[0] = "paid";
        }

        @Override
        public void onFailed(String sku) {
            outcome[0] = "failed";
        }
    }
}
