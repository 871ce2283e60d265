/*
 * Checks, under Robolectric, that the Launcher registers the device's Google account, reports each
 * kind of registration failure and applies the free level it is answered with. Each test starts
 * from the state the Host.Fresh rule sets up, drives the app through Host helpers and polls with
 * Host.waitFor until a Callable returns true. Results are read from the AccountManager, the app
 * preferences, views found by id, the Robolectric log and toast shadows, and the service start
 * intents Host records.
 */
package com.meltenor.vpn;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.rallezo.tool.core.Preferences;
import com.meltenor.vpn.services.SendPurchaseService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 (registration) and 8 (levels), with the backend stand-in on 127.0.0.1 (job 9, deep hide,
 * is in LauncherJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndLevelsTest {

    /**
     * Address used for the registered account; it is compared unchanged with the stored account
     * name and the e-mail view.
     */
    private static final String EMAIL = "jane.doe@example.com";
    @Rule
    public final Host.Fresh fresh = new Host.Fresh();
    /**
     * The Robolectric application of the running test, used to read string resources and the
     * AccountManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersTheGoogleAccountWithTheBackend() throws Exception {
        // registered, then the servers asked again with the user answer the registered level
        Launcher launcher = Host.startAccepted(EMAIL);
        // Exactly one account of the app's type must exist, so a second registration would fail
        // the count check.
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.meltenor");
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
        assertEquals(EMAIL, Host.text(launcher, R.id.user_email));
        // The flag in preferences that marks registration as done.
        assertTrue(Host.preferences().getBoolean("REGISTRATION_COMPLETED"));
        // The credentials sent stay out of the device log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("Authorization: ") || item.msg.contains("user_password"));
    }

    @Test
    public void registrationFailuresAreShown() throws Exception {
        // a refused permission
        Hawk.put("PRIVACY_POLICY_ACCEPTED", true);
        // The launcher starts without the account permission, so it asks for GET_ACCOUNTS, and
        // RequestForResult captures that request.
        Launcher launcher = Host.buildLauncher();
        RequestForResult permission = new RequestForResult(launcher);
        Host.waitFor(permission);
        // The names and results arrays are matched by index: the single GET_ACCOUNTS entry pairs
        // with the single PERMISSION_DENIED.
        Intent denied = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.GET_ACCOUNTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // Returns the refusal to the launcher as the answer to the captured request; the refusal
        // is carried in the extras, not in the result code.
        shadowOf(launcher).receiveResult(permission.request, Activity.RESULT_OK, denied);
        Host.waitFor(toast(R.string.permissions_denied));

        // no Google account
        Host.startAccepted(null);
        // With a null account no Google account exists, and the launcher must say so in a toast.
        Host.waitFor(toast(R.string.google_acc_not_find));

        // the backend refuses an e-mail whose name is too long for the app's password
        Host.addUser("a.name.longer.than.thirty.characters@example.com");
        // A fresh launcher runs registration for the long address that Host.addUser just added.
        Host.buildLauncher();
        // The failure appears in a dialog, so the wait compares the dialog's text with the
        // registration_error string.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.registration_error).equals(Host.dialogText());
            }
        });
        // A refused registration must leave no account of the app's type behind.
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.meltenor").length);
    }

    /**
     * Returns a Callable that becomes true once a toast with the given string resource has been
     * shown; ShadowToast remembers shown toasts, so one shown before the wait also counts.
     */
    private Callable<Boolean> toast(final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(text));
            }
        };
    }

    /** Waits for the next activity the app starts for a result (the permission request). */
    private static class RequestForResult implements Callable<Boolean> {
        /**
         * The activity whose started-for-result intents are inspected.
         */
        final Activity activity;
        /**
         * Stays null until the permission request is seen; afterwards it holds that request's
         * intent.
         */
        Intent request;

        RequestForResult(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Boolean call() {
            // Peeking first leaves the queue untouched when nothing was started; only a present
            // intent is taken out and kept.
            if (shadowOf(activity).peekNextStartedActivityForResult() != null)
                request = shadowOf(activity).getNextStartedActivityForResult().intent;
            // True from the first call that finds a request, so waitFor stops there.
            return request != null;
        }
    }

    @Test
    public void freeAnswerSetsTheFreeLevel() throws Exception {
        // The launcher is built without the policy flag or an account set here; the level shown
        // comes from what the app is answered with.
        Launcher launcher = Host.buildLauncher();
        final TextView status = (TextView) launcher.findViewById(R.id.status);
        // The status text is filled in asynchronously, so the test waits until it is non-empty
        // before checking it.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getText().length() > 0;
            }
        });
        assertEquals("Free: a random server, with ads", status.getText().toString());
        Preferences preferences = Host.preferences();
        // A SERVER_PRIORITY of 1 is what the free answer stores.
        assertEquals(1, preferences.getInt("SERVER_PRIORITY"));
        assertEquals(app.getString(R.string.registration_title),
                Host.text(launcher, R.id.go_to_paid));
        // Free level: deep hide and the menu are hidden, while the ad banner and the info button
        // show.
        assertEquals(View.GONE, launcher.findViewById(R.id.btn_deep_hide).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.adview_banner).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.ib_menu).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.ib_info).getVisibility());
        // The product ids are stored as one JSON array string, in this order.
        assertEquals("[\"action_365d\",\"sale_183d\",\"action_92d\",\"sale_031d\"]", preferences.getString("SKU"));
        // The second service Host recorded as started must be the purchase sync service.
        Intent sync = Host.startedService(1);
        assertEquals(SendPurchaseService.class.getName(), sync.getComponent().getClassName());
        // The URL passed to the service must end in the payment path.
        assertTrue(sync.getStringExtra("URL_PAYMENT").endsWith("/payment"));
    }
}
