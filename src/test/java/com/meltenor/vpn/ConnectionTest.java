/*
 * Drives the launcher's connect button under Robolectric, with native graphics on a 360 by 640 dp
 * screen. The engine is started through Host and its profile is checked, the screen's steps and
 * texts are read after set idle times, and disconnect, the location line and the restored state
 * are checked. serverOf maps the engine's server name back to the listed ServerModel, so the
 * screen can be compared with the chosen server.
 */
package com.meltenor.vpn;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meltenor.vpn.models.ServerModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVpnService;

import java.util.concurrent.Callable;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 6 and the restore of the connection state, at the free level (policy not accepted),
 * with the backend stand-in and the engine stand-in bound as Android would bind it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ConnectionTest {

    @Rule
    public final Host.Fresh fresh = new Host.Fresh();

    /** Job 4: connect to a random free server, the steps, Connected, Disconnect; the next connect asks for the interstitial first. */
    @Test
    public void connectShowsStepsAndDisconnectStopsTheEngine() throws Exception {
        Launcher launcher = Host.startLauncher();
        Button connect = (Button) launcher.findViewById(R.id.connect_to);
        connect.performClick();
        VpnProfile profile = Host.answerConsentAndStartEngine(launcher, fresh.engine);
        // The profile's first connection names the server by its dns, which serverOf turns back
        // into the listed model.
        ServerModel server = serverOf(launcher, profile.mConnections[0].mServerName);
        assertEquals(server.getCountry() + ", " + server.getCity(), Host.text(launcher, R.id.server_name));
        // The test expects a connection at the free level to log in with the guest user name.
        assertEquals("android_guest", profile.mUsername);

        // After 700 ms the connection is still in progress, so the step indicator shows the
        // waiting text while the button already reads Disconnect.
        Host.idle(700);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.step_indicator_container).getVisibility());
        assertEquals(launcher.getString(R.string.state_wait), Host.text(launcher, R.id.step_text));
        assertEquals(launcher.getString(R.string.disconnect_title), connect.getText().toString());

        // By 3000 ms the engine reports LEVEL_CONNECTED, the steps are hidden and the location
        // text is white.
        Host.idle(3000);
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_CONNECTED, VpnStatus.lastState);
        assertEquals(View.GONE, launcher.findViewById(R.id.step_indicator_container).getVisibility());
        assertEquals(launcher.getString(R.string.disconnect_title), connect.getText().toString());
        assertEquals(Color.WHITE, ((TextView) launcher.findViewById(R.id.location)).getCurrentTextColor());
        // Prints what Host.screenshot returns; nothing is asserted on it.
        System.out.println("screen: " + Host.screenshot(launcher, "connection-connected"));

        connect.performClick();
        Host.idle(0);
        // Disconnect must drop the engine's management link and set the status back to
        // LEVEL_NOTCONNECTED.
        assertNull(fresh.engine.getManagement());
        assertEquals(VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, VpnStatus.lastState);
        assertEquals(launcher.getString(R.string.connect_to_title), connect.getText().toString());

        connect.performClick();
        // The click disables the button at once, but the started activity appears only after
        // idling, so the first check finds null and the second does not.
        assertFalse(connect.isEnabled());
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        Host.idle(0);
        assertNotNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    /** With the VPN permission already held, connect starts the engine without asking for consent. */
    @Test
    public void connectWithThePermissionHeldAsksNoConsent() throws Exception {
        // VpnService reports that the permission is already held by returning null from prepare,
        // so no consent activity should start.
        ShadowVpnService.setPrepareResult(null);
        Launcher launcher = Host.startLauncher();
        launcher.findViewById(R.id.connect_to).performClick();
        Host.idle(0);
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        assertEquals("android_guest", Host.startEngine(fresh.engine).mUsername);
    }

    /** Job 6: not connected, the geolocation answer is shown and saved; a screen opened while connected shows the server's stored place. */
    @Test
    public void locationIsRealWhileDisconnectedAndTheServersOnceConnected() throws Exception {
        final Launcher launcher = Host.startLauncher();
        // The geolocation answer arrives asynchronously, so the test waits until the ip field
        // shows the loopback address.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "127.0.0.1".equals(Host.text(launcher, R.id.ip));
            }
        });
        // While disconnected, the location line joins country and city with a space; the reopened
        // screen below joins the server's country and city with a comma.
        assertEquals("Local network Loopback", Host.text(launcher, R.id.location));
        // The answer is also stored under the REAL_ keys in the Launcher preferences file; mode 0
        // is private mode.
        SharedPreferences preferences = launcher.getSharedPreferences("Launcher", 0);
        assertEquals("Local network", preferences.getString("REAL_COUNTRY", null));
        assertEquals("Loopback", preferences.getString("REAL_CITY", null));
        assertEquals("127.0.0.1", preferences.getString("REAL_IP", null));

        launcher.findViewById(R.id.connect_to).performClick();
        ServerModel server = serverOf(launcher, Host.answerConsentAndStartEngine(launcher, fresh.engine).mConnections[0].mServerName);
        Host.idle(3000);

        // A new launcher opened while connected must show the server's place and ip instead of the
        // saved real ones.
        Launcher reopened = Host.startLauncher();
        assertEquals(server.getCountry() + "," + server.getCity(), Host.text(reopened, R.id.location));
        assertEquals(server.getIp(), Host.text(reopened, R.id.ip));
    }

    /** The stored state follows the live one, so the main screen re-created over the back stack shows it: Disconnect while connected, Connect after. */
    @Test
    public void recreatedScreenRestoresTheLiveConnectionState() throws Exception {
        Launcher launcher = Host.startLauncher();
        launcher.findViewById(R.id.connect_to).performClick();
        Host.answerConsentAndStartEngine(launcher, fresh.engine);
        Host.idle(3000);

        // The rebuilt view must show Disconnect and white location text from the stored connected
        // state.
        reopenMainScreen(launcher);
        Button connect = (Button) launcher.findViewById(R.id.connect_to);
        assertEquals(launcher.getString(R.string.disconnect_title), connect.getText().toString());
        assertEquals(Color.WHITE, ((TextView) launcher.findViewById(R.id.location)).getCurrentTextColor());

        connect.performClick();
        Host.idle(0);
        // After disconnecting, the rebuilt view must show Connect again, so the stored state must
        // have followed the disconnect.
        reopenMainScreen(launcher);
        assertEquals(launcher.getString(R.string.connect_to_title), Host.text(launcher, R.id.connect_to));
    }

    /** Shows the info banner over the main screen and goes back, so the main screen's view is built again. */
    private static void reopenMainScreen(Launcher launcher) {
        launcher.findViewById(R.id.ib_info).performClick();
        Host.idle(1000);
        launcher.onBackPressed();
        Host.idle(1000);
    }

    private static ServerModel serverOf(Launcher launcher, String dns) {
        ExpandableListAdapter adapter = ((ExpandableListView) launcher.findViewById(R.id.lv_country)).getExpandableListAdapter();
        // Searches the groups and their children in order and returns the first child whose dns
        // equals the given one; if none matches, the test fails.
        for (int group = 0; group < adapter.getGroupCount(); group++)
            for (int child = 0; child < adapter.getChildrenCount(group); child++)
                if (((ServerModel) adapter.getChild(group, child)).getDns().equals(dns))
                    return (ServerModel) adapter.getChild(group, child);
        throw new AssertionError("not a listed server: " + dns);
    }
}
