/*
 * Drives the payment flow under Robolectric. It covers My account opening the policy or the
 * product list, the SKU list and its fallback, and an unpaid click holding Back until its answer.
 * It also covers a paid purchase posted through SendPurchaseService until the level turns bought,
 * and a purchase kept while the backend is down. Host.Fresh gives each test a fresh process and
 * backend. IabHelper.answerPaidForTests is a static switch that one test turns on and the @After
 * method turns off. Purchase rows are counted through the content provider to see when the service
 * stored or dropped a purchase.
 */
package com.meltenor.vpn;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.meltenor.database.contracts.PurchaseModelContract;
import com.meltenor.vpn.dialogs.InfoDialog;
import com.meltenor.vpn.fragments.PaymentFragment;
import com.meltenor.vpn.fragments.PostAuthorizationFragment;
import com.meltenor.vpn.models.PurchaseModel;
import com.meltenor.vpn.services.SendPurchaseService;
import com.rallezo.tool.core.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.concurrent.Callable;

import ua.rallezo.in_app_billing.IabHelper;
import ua.rallezo.in_app_billing.Purchase;
import ua.rallezo.in_app_billing.SkuDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11 (my account), 12 (payment) and 13 (purchase sync), the SKU fallback, and the switch
 * to the bought level after a payment the backend received.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Rule
    public final Host.Fresh fresh = new Host.Fresh();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void answerUnpaidAgain() {
        // The flag is static, so a paid answer left on would reach later tests run in the same
        // JVM.
        IabHelper.answerPaidForTests = false;
    }

    /** Clicks My account and waits for the product list; returns the list. */
    private ListView openPayment(final Launcher launcher) throws Exception {
        launcher.findViewById(R.id.go_to_paid).performClick();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findViewById gives null until the payment fragment's view exists, so the view is
                // checked before the cast and its adapter.
                return launcher.findViewById(R.id.purchases_list_view) != null
                        && ((ListView) launcher.findViewById(R.id.purchases_list_view)).getAdapter() != null;
            }
        });
        return (ListView) launcher.findViewById(R.id.purchases_list_view);
    }

    /**
     * Joins the items' SKUs in adapter order with single spaces; trim drops the last space, so two
     * items give "a b".
     */
    private static String skus(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder skus = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            skus.append(((SkuDetails) adapter.getItem(i)).getSku()).append(' ');
        return skus.toString().trim();
    }

    /**
     * The condition holds when the purchases table has exactly the given number of rows; the
     * cursor is closed even when getCount throws.
     */
    private Callable<Boolean> stored(final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor cursor = app.getContentResolver().query(PurchaseModelContract.CONTENT_URI, null, null, null, null);
                try {
                    return cursor.getCount() == rows;
                } finally {
                    cursor.close();
                }
            }
        };
    }

    @Test
    public void myAccountOpensThePolicyOrThePayment() throws Exception {
        Launcher launcher = Host.buildLauncher();
        launcher.findViewById(R.id.go_to_paid).performClick();
        // Without an accepted policy, My account starts the policy activity and finishes Launcher
        // instead of opening the payment.
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // A null email accepts the policy without a Google account, so startAccepted does not wait
        // for level 2.
        launcher = Host.startAccepted(null);
        openPayment(launcher);
        Host.assertPaymentOpened(launcher, "Click on my account button");
    }

    @Test
    public void unpaidPurchaseBlocksBackUntilItsAnswer() throws Exception {
        Launcher launcher = Host.startAccepted("jane.doe@example.com");
        ListView list = openPayment(launcher);
        // These four are the same defaults that skuListFallsBackToTheDefaults expects.
        assertEquals("action_365d sale_183d action_92d sale_031d", skus(list));
        assertEquals("VPN, 1 year", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.title_text_view)).getText().toString());
        // Clears earlier starts, so the check below sees only services started by the click.
        shadowOf(app).clearStartedServices();

        list.performItemClick(null, 0, 0);
        // Back pressed before the looper runs stays on the payment, because the unpaid answer has
        // not arrived yet; after idle the second Back leaves.
        launcher.onBackPressed();
        assertTrue(Host.current(launcher) instanceof PaymentFragment);
        Host.idle(0);
        launcher.onBackPressed();
        Host.idle(0);
        assertTrue(Host.current(launcher) instanceof PostAuthorizationFragment);
        for (Intent started : shadowOf(app).getAllStartedServices())
            assertFalse(started.hasExtra("PURCHASE_TAG"));
        // An unpaid purchase leaves no row.
        assertTrue(stored(0).call());
    }

    @Test
    public void skuListFallsBackToTheDefaults() throws Exception {
        Launcher launcher = Host.startAccepted(null);
        Preferences preferences = Host.preferences();
        // Of the two stored SKUs, only sale_031d is listed.
        preferences.putString("SKU", "[\"sale_031d\",\"gift_007d\"]");
        assertEquals("sale_031d", skus(openPayment(launcher)));
        // An empty JSON array and an empty string both give the four defaults; the stored value is
        // the assertion message, so a failure names the case.
        for (String stored : new String[]{"[]", ""}) {
            // Leaves the payment so that the next openPayment click opens it anew.
            launcher.onBackPressed();
            preferences.putString("SKU", stored);
            assertEquals(stored, "action_365d sale_183d action_92d sale_031d", skus(openPayment(launcher)));
        }
    }

    @Test
    public void paidPurchaseIsPostedAndMakesTheUserBought() throws Exception {
        final Launcher launcher = Host.startAccepted("jane.doe@example.com");
        assertEquals("Registered: choose your server", Host.text(launcher, R.id.status));
        assertEquals("Buy full access", Host.text(launcher, R.id.go_to_paid));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_deep_hide).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.adview_banner).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.ib_menu).getVisibility());

        IabHelper.answerPaidForTests = true;
        ListView list = openPayment(launcher);
        shadowOf(app).clearStartedServices();
        // Position 3 is sale_031d, the fourth SKU in the list.
        list.performItemClick(null, 3, 3);
        Host.idle(0);
        // startedService(0) finds the start with INTENT_TAG 0, and its purchase carries the
        // clicked SKU.
        assertEquals("sale_031d", ((PurchaseModel) Host.startedService(0).getParcelableExtra("PURCHASE_TAG")).getSku());
        assertFalse(((PaymentFragment) Host.current(launcher)).isBlockedBackButton);
        assertTrue(AppsFlyerLib.EVENTS.contains("af_purchase"));

        // Robolectric only records service starts, so the recorded SendPurchaseService start is
        // run here.
        Host.startService(SendPurchaseService.class);
        // stored on the service's thread before the post, whose answer comes on the main looper
        long end = System.currentTimeMillis() + 30000;
        // Plain sleeps are used instead of waitFor, which would idle the main looper. Idling would
        // deliver the post's answer, and the row could be gone before it is counted.
        while (!stored(1).call() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertTrue(stored(1).call());
        // Idling now delivers the answer, and the accepted purchase's row is removed.
        Host.waitFor(stored(0));
        launcher.onBackPressed();
        // Waits until the stored level becomes 3, the bought one.
        Host.waitFor(Host.priority(3));
        assertEquals("Full access: every server, no ads", Host.text(launcher, R.id.status));
        assertEquals("My account", Host.text(launcher, R.id.go_to_paid));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_deep_hide).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.adview_banner).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        assertEquals("Thank you for your purchase. Every server is open to you now.", Host.dialogText());
    }

    @Test
    public void syncKeepsAPurchaseUntilTheBackendAcceptsIt() throws Exception {
        Host.startAccepted("jane.doe@example.com");
        // Keeps the port so the restarted backend listens where the system properties still point.
        int port = URI.create(System.getProperty("backend.servers.url")).getPort();
        Purchase paid = new Purchase("inapp", "{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"com.meltenor.vpn\","
                + "\"productId\":\"action_92d\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"developerPayload\":\"jane.doe\",\"purchaseToken\":\"token-1\"}", "");

        // tag 0 while the backend is unreachable: stored, posted, kept
        Host.backend.stop();
        // Builds the same intent the app sends, with the payment URL from preferences and tag 0.
        Intent intent = new Intent(app, SendPurchaseService.class)
                .putExtra("URL_PAYMENT", Host.preferences().getString("URL_PAYMENT"))
                .putExtra("INTENT_TAG", 0)
                .putExtra("PURCHASE_TAG", new PurchaseModel(paid));
        Robolectric.buildService(SendPurchaseService.class, intent).create().startCommand(0, 1);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A log under intent_failure marks the failed post; the row count of 1 afterwards
                // shows the purchase was kept.
                return !ShadowLog.getLogsForTag("intent_failure").isEmpty();
            }
        });
        Host.waitFor(stored(1));

        // back online, the next level answer starts tag 1, which posts it again
        Host.backend.start(port);
        // Clears earlier starts so startedService(1) can match only what the new Launcher
        // triggers.
        shadowOf(app).clearStartedServices();
        Host.buildLauncher();
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.startedService(1) != null;
            }
        });
        // Runs the tag-1 start; the row goes once the backend accepts the post.
        Host.startService(SendPurchaseService.class);
        Host.waitFor(stored(0));
    }
}
