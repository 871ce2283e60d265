package com.meltenor.vpn;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.rallezo.tool.core.Preferences;
import com.meltenor.vpn.dialogs.InfoDialog;
import com.meltenor.vpn.services.SendPurchaseService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 (registration), 8 (levels) and 9 (deep hide), with the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndLevelsTest {

    private static final String EMAIL = "jane.doe@example.com";
    private Application app;
    private Preferences preferences;
    private OpenVPNService engine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = new Preferences(app, Launcher.class.getSimpleName());
        Launcher.connectionState = 0;
        Host.startBackend();
        engine = Host.bindEngine();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        Host.stopBackend();
    }

    /** Policy accepted, GET_ACCOUNTS granted, the given Google account (none when null). */
    private Launcher startAccepted(String googleEmail) {
        Hawk.put("PRIVACY_POLICY_ACCEPTED", true);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        if (googleEmail != null)
            shadowOf(AccountManager.get(app)).addAccount(new Account(googleEmail, "com.google"));
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue(Host.waitFor(condition, 10000));
    }

    private Callable<Boolean> priority(final int priority) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preferences.getInt("SERVER_PRIORITY") == priority;
            }
        };
    }

    @Test
    public void registersTheGoogleAccountWithTheBackend() throws Exception {
        Launcher launcher = startAccepted(EMAIL);
        // registered, then the servers asked again with the user answer the registered level
        waitFor(priority(2));
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.meltenor");
        assertEquals(1, accounts.length);
        assertEquals(EMAIL, accounts[0].name);
        assertEquals(EMAIL, ((TextView) launcher.findViewById(R.id.user_email)).getText().toString());
        assertTrue(preferences.getBoolean("REGISTRATION_COMPLETED"));
    }

    @Test
    public void registrationFailuresAreShown() throws Exception {
        // a refused permission
        Hawk.put("PRIVACY_POLICY_ACCEPTED", true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        RequestForResult permission = new RequestForResult(launcher);
        waitFor(permission);
        Intent denied = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.GET_ACCOUNTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(launcher).receiveResult(permission.request, Activity.RESULT_OK, denied);
        waitFor(toast(R.string.permissions_denied));

        // no Google account
        startAccepted(null);
        waitFor(toast(R.string.google_acc_not_find));

        // the backend refuses an e-mail whose name is too long for the app's password
        startAccepted("a.name.longer.than.thirty.characters@example.com");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs())
                    if (dialog instanceof InfoDialog && app.getString(R.string.registration_error).equals(
                            ((TextView) dialog.findViewById(R.id.tv_text)).getText().toString()))
                        return true;
                return false;
            }
        });
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.meltenor").length);
    }

    private Callable<Boolean> toast(final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(text));
            }
        };
    }

    /** Waits for the next activity the app starts for a result (permission request, VPN consent). */
    private static class RequestForResult implements Callable<Boolean> {
        final Activity activity;
        Intent request;

        RequestForResult(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Boolean call() {
            if (shadowOf(activity).peekNextStartedActivityForResult() != null)
                request = shadowOf(activity).getNextStartedActivityForResult().intent;
            return request != null;
        }
    }

    @Test
    public void freeAnswerSetsTheFreeLevel() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        final TextView status = (TextView) launcher.findViewById(R.id.status);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getText().length() > 0;
            }
        });
        assertEquals("Free: a random server, with ads", status.getText().toString());
        assertEquals(1, preferences.getInt("SERVER_PRIORITY"));
        assertEquals(app.getString(R.string.registration_title),
                ((TextView) launcher.findViewById(R.id.go_to_paid)).getText().toString());
        assertEquals(View.GONE, launcher.findViewById(R.id.btn_deep_hide).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.adview_banner).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.ib_menu).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.ib_info).getVisibility());
        assertEquals("[\"action_365d\",\"sale_183d\",\"action_92d\",\"sale_031d\"]", preferences.getString("SKU"));
        Intent sync = null;
        for (Intent intent : shadowOf(app).getAllStartedServices())
            if (SendPurchaseService.class.getName().equals(intent.getComponent().getClassName()))
                sync = intent;
        assertEquals(1, sync.getIntExtra("INTENT_TAG", -1));
        assertTrue(sync.getStringExtra("URL_PAYMENT").endsWith("/payment"));
    }

    @Test
    public void deepHideSwitchesTheNextConnection() throws Exception {
        final Launcher launcher = startAccepted(EMAIL);
        final ExpandableListView list = (ExpandableListView) launcher.findViewById(R.id.lv_country);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        launcher.findViewById(R.id.btn_deep_hide).performClick();
        VpnProfile profile = connectTo(launcher, list, "France");
        assertEquals("443", profile.mConnections[0].mServerPort);
        assertFalse(profile.mConnections[0].mUseUdp);

        launcher.findViewById(R.id.btn_deep_hide).performClick();
        profile = connectTo(launcher, list, "France");
        assertEquals("1194", profile.mConnections[0].mServerPort);
        assertTrue(profile.mConnections[0].mUseUdp);
    }

    /**
     * Chooses the country in the drawer, answers the VPN consent and hands the engine start to
     * the bound engine, as Android would; returns the profile the engine got.
     */
    private VpnProfile connectTo(Launcher launcher, ExpandableListView list, String country) throws Exception {
        shadowOf(app).clearStartedServices();
        int group = 0;
        while (!country.equals(list.getExpandableListAdapter().getGroup(group)))
            group++;
        list.performItemClick(null, group, 0);
        RequestForResult consent = new RequestForResult(launcher);
        waitFor(consent);
        shadowOf(launcher).receiveResult(consent.request, Activity.RESULT_OK, null);
        final Intent[] start = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : shadowOf(app).getAllStartedServices())
                    if (intent.hasExtra("de.blinkt.openvpn.PROFILE"))
                        start[0] = intent;
                return start[0] != null;
            }
        });
        engine.onStartCommand(start[0], 0, 1);
        return (VpnProfile) start[0].getSerializableExtra("de.blinkt.openvpn.PROFILE");
    }
}
