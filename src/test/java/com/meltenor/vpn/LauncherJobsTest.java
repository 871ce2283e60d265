package com.meltenor.vpn;

import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.meltenor.database.contracts.ServerModelContract;
import com.meltenor.vpn.fragments.BannerFragment;
import com.meltenor.vpn.fragments.PaymentFragment;
import com.meltenor.vpn.fragments.PostAuthorizationFragment;
import com.meltenor.vpn.models.ServerModel;
import com.meltenor.vpn.utils.ServersDBManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.VpnProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3, 5, 9 and 16 and the rules under them: the server list in the drawer (free level), the
 * server choice, the drawer, the header and the back stack, and deep hide's port and protocol in
 * the profile (registered level, reached through the app's own registration).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LauncherJobsTest {

    @Rule
    public final Host.Fresh fresh = new Host.Fresh();

    /** Job 3: the backend's list goes into the provider and into the drawer by country; groups expand and collapse; servers.json fills the table. */
    @Test
    public void serverListIsStoredAndShownByCountry() throws Exception {
        final Launcher launcher = startFree();
        ExpandableListView list = (ExpandableListView) launcher.findViewById(R.id.lv_country);
        assertEquals(Arrays.asList("Germany", "Netherlands", "United Kingdom"), groups(list.getExpandableListAdapter()));
        assertEquals(Arrays.asList("de001.vpn.example", "de002.vpn.example", "nl001.vpn.example", "uk001.vpn.example"), storedDns());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals("Berlin", ((ServerModel) list.getExpandableListAdapter().getChild(0, 1)).getCity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(list.isGroupExpanded(0));

        // A new reader of the loaded list gets it at once from the loader.
        final ArrayList<ServerModel> again = new ArrayList<>();
        new ServersDBManager(launcher, launcher.getLoaderManager(), new ArrayList<ServerModel>(),
                new ServersDBManager.ServersDataAccessors() {
                    public void onServersFromDB(ArrayList<ServerModel> servers) {
                        again.addAll(servers);
                    }
                }).getAllServers();
        assertEquals(4, again.size());

        launcher.updateServersDatabase();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storedDns().size() == 7;
            }
        });
        assertTrue(storedDns().containsAll(Arrays.asList("de003.vpn.example", "us001.vpn.example", "jp001.vpn.example")));
    }

    /** Countries of region 0 come before those of region 100, each part alphabetical; a country's cities keep their order, lowest region first. */
    @Test
    public void drawerGroupsCountriesByRegionThenName() throws Exception {
        Launcher launcher = startFree();
        launcher.updateServerList(new ArrayList<>(Arrays.asList(server("Japan", "Tokyo", 100), server("Germany", "Munich", 0),
                server("Brazil", "Rio", 100), server("France", "Lyon", 100), server("Austria", "Vienna", 0),
                server("Germany", "Berlin", 0), server("France", "Paris", 0))));
        ExpandableListAdapter adapter = ((ExpandableListView) launcher.findViewById(R.id.lv_country)).getExpandableListAdapter();
        assertEquals(Arrays.asList("Austria", "France", "Germany", "Brazil", "Japan"), groups(adapter));
        assertEquals("Munich", ((ServerModel) adapter.getChild(2, 0)).getCity());
        assertEquals("Berlin", ((ServerModel) adapter.getChild(2, 1)).getCity());
        assertEquals("Paris", ((ServerModel) adapter.getChild(1, 0)).getCity());
        assertEquals("Lyon", ((ServerModel) adapter.getChild(1, 1)).getCity());
    }

    /** Job 5: without a choice the "server not chosen" dialog shows; a city, then a one-city country, is stored and reconnected to. */
    @Test
    public void chosenServerIsStoredAndConnectedTo() throws Exception {
        Launcher launcher = startRegistered();
        launcher.findViewById(R.id.connect_to).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(launcher.getString(R.string.server_not_chose_title), Host.dialogText());

        ExpandableListView list = openDrawerList(launcher);
        list.performItemClick(list.getChildAt(1), 1, 0);
        frames(launcher);
        list.performItemClick(list.getChildAt(3), 3, 0);
        frames(launcher);
        assertEquals("de002.vpn.example", launcher.getSharedPreferences("Launcher", 0).getString("dns", null));
        assertEquals("Germany, Berlin", Host.text(launcher, R.id.server_name));
        assertEquals("de002.vpn.example", Host.answerConsentAndStartEngine(launcher, fresh.engine).mConnections[0].mServerName);

        list = openDrawerList(launcher);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("France, Paris", Host.text(launcher, R.id.server_name));
        assertEquals("fr001.vpn.example", Host.answerConsentAndStartEngine(launcher, fresh.engine).mConnections[0].mServerName);

        // The app's account removed from the device: a choice connects nowhere, registered or bought.
        AccountManager accounts = AccountManager.get(launcher);
        accounts.removeAccountExplicitly(accounts.getAccountsByType("com.meltenor")[0]);
        for (int priority = 2; priority <= 3; priority++) {
            Host.preferences().putInt("SERVER_PRIORITY", priority);
            frames(launcher);
            list = openDrawerList(launcher);
            list.performItemClick(list.getChildAt(0), 0, 0);
            frames(launcher);
            assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        }
    }

    /** Job 16 and the back stack: menu toggles the drawer; banner and payment lock it and hide both buttons; Back walks back to the main screen, which unlocks it, then leaves. */
    @Test
    public void menuTogglesDrawerAndFullScreensLockIt() throws Exception {
        Launcher launcher = startRegistered();
        DrawerLayout drawer = (DrawerLayout) launcher.findViewById(R.id.drawer_holder);
        View menu = launcher.findViewById(R.id.ib_menu);
        View info = launcher.findViewById(R.id.ib_info);
        openDrawerList(launcher);
        System.out.println("screen: " + Host.screenshot(launcher, "launcher-drawer"));
        menu.performClick();
        frames(launcher);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        info.performClick();
        Host.idle(0);
        assertTrue(Host.current(launcher) instanceof BannerFragment);
        assertLocked(drawer, menu, info);
        launcher.findViewById(R.id.button_buy_banner).performClick();
        Host.idle(0);
        assertTrue(Host.current(launcher) instanceof PaymentFragment);
        assertLocked(drawer, menu, info);

        launcher.onBackPressed();
        Host.idle(0);
        assertTrue(Host.current(launcher) instanceof BannerFragment);
        assertLocked(drawer, menu, info);
        launcher.onBackPressed();
        Host.idle(0);
        assertTrue(Host.current(launcher) instanceof PostAuthorizationFragment);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(0, launcher.getFragmentManager().getBackStackEntryCount());
        assertFalse(launcher.isFinishing());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    /** Job 9: deep hide writes 443 over TCP into the profile; after a disconnect, unchecked, the next one gets 1194 over UDP again. */
    @Test
    public void profileGetsThePortAndProtocolOfDeepHide() throws Exception {
        Launcher launcher = startRegistered();
        ((CheckBox) launcher.findViewById(R.id.btn_deep_hide)).setChecked(true);
        ExpandableListView list = openDrawerList(launcher);
        list.performItemClick(list.getChildAt(0), 0, 0);
        VpnProfile profile = Host.answerConsentAndStartEngine(launcher, fresh.engine);
        assertEquals("443", profile.mServerPort);
        assertEquals("443", profile.mConnections[0].mServerPort);
        assertFalse(profile.mUseUdp || profile.mConnections[0].mUseUdp);
        Host.idle(700);
        assertEquals(launcher.getString(R.string.state_tcp_connect), Host.text(launcher, R.id.step_text));
        Host.idle(3000);

        launcher.findViewById(R.id.connect_to).performClick();
        ((CheckBox) launcher.findViewById(R.id.btn_deep_hide)).setChecked(false);
        launcher.findViewById(R.id.connect_to).performClick();
        profile = Host.answerConsentAndStartEngine(launcher, fresh.engine);
        assertEquals("1194", profile.mConnections[0].mServerPort);
        assertTrue(profile.mUseUdp && profile.mConnections[0].mUseUdp);
        assertEquals("fr001.vpn.example", profile.mConnections[0].mServerName);
    }

    /** A user who did not accept the policy, once the app got the free level and lists its 3 countries. */
    private static Launcher startFree() throws Exception {
        Launcher launcher = Host.buildLauncher();
        Host.waitFor(Host.priority(1));
        return listing(launcher, 3);
    }

    /** A user with a Google account on the device who accepted the policy: the app registers them and gets the registered level. */
    private static Launcher startRegistered() throws Exception {
        Launcher launcher = listing(Host.startAccepted("ann.smith@example.com"), 5);
        ShadowDialog.getLatestDialog().dismiss();
        return launcher;
    }

    /** Waits until the drawer lists the given number of countries. */
    private static Launcher listing(Launcher launcher, final int groups) throws Exception {
        final ExpandableListView list = (ExpandableListView) launcher.findViewById(R.id.lv_country);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == groups;
            }
        });
        return launcher;
    }

    /** Opens the drawer with the header's menu button, drawing frames while it slides. */
    private static ExpandableListView openDrawerList(Launcher launcher) {
        launcher.findViewById(R.id.ib_menu).performClick();
        frames(launcher);
        assertTrue(((DrawerLayout) launcher.findViewById(R.id.drawer_holder)).isDrawerOpen(Gravity.START));
        return (ExpandableListView) launcher.findViewById(R.id.lv_country);
    }

    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            Host.idle(16);
            root.draw(canvas);
        }
    }

    private static void assertLocked(DrawerLayout drawer, View menu, View info) {
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, info.getVisibility());
    }

    private static List<String> groups(ExpandableListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++)
            names.add((String) adapter.getGroup(group));
        return names;
    }

    private static List<String> storedDns() {
        List<String> dns = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ServerModelContract.CONTENT_URI,
                new String[]{"dns"}, null, null, "dns ASC");
        while (cursor.moveToNext())
            dns.add(cursor.getString(0));
        cursor.close();
        return dns;
    }

    private static ServerModel server(String country, String city, long region) {
        ServerModel server = new ServerModel();
        server.setCountry(country);
        server.setCity(city);
        server.setRegion(region);
        server.setDns(city.toLowerCase() + ".vpn.example");
        return server;
    }
}
