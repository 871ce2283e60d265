/*
 * Stand-in for de.blinkt.openvpn.core.OpenVPNService of the OpenVPN for Android engine, which no
 * registry serves. Opens no tunnel: started with a profile, it walks the OpenVPN states RESOLVE,
 * WAIT (UDP) or TCP_CONNECT (TCP), AUTH, GET_CONFIG, ASSIGN_IP, ADD_ROUTES, CONNECTED with short
 * delays on the main Looper; stopVPN ends in NOPROCESS. Each state goes to VpnStatus and out as a
 * local broadcast.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {

    private static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";
    /** Same value as com.meltenor.vpn.Launcher.CONNECTION_STATE_FILTER, which the app listens to. */
    private static final String CONNECTION_STATE_FILTER = "CONNECTION_STATE_FILTER";
    /** The extra com.meltenor.vpn.services.ConnectionStateReceiver reads the state name from. */
    private static final String CONNECTION_STATE_MESSAGE_TAG = "CONNECTION_STATE_MESSAGE_TAG";
    /** Time between two states of a starting connection. */
    private static final long STEP_DELAY_MS = 300;
    private static final String TAG = "OpenVPNService";

    /** True from the start of a connection until it is connected or stopped. */
    public boolean mStarting = false;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OpenVPNManagement mManagement;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction()))
            return mBinder;
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        if (profile == null) {
            Log.e(TAG, "started without a profile");
            return START_NOT_STICKY;
        }
        startConnection(profile);
        return START_NOT_STICKY;
    }

    private void startConnection(VpnProfile profile) {
        mHandler.removeCallbacksAndMessages(null);
        boolean udp = profile.mConnections.length > 0 ? profile.mConnections[0].mUseUdp : profile.mUseUdp;
        Log.i(TAG, "connecting " + profile.mName + " to "
                + (profile.mConnections.length > 0 ? profile.mConnections[0].mServerName : "?")
                + (udp ? " over UDP" : " over TCP"));
        mStarting = true;
        mManagement = new OpenVPNManagement() {
            @Override
            public boolean stopVPN() {
                return stopConnection();
            }
        };
        postState(1, "RESOLVE", R.string.state_resolve, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        if (udp)
            postState(2, "WAIT", R.string.state_wait, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        else
            postState(2, "TCP_CONNECT", R.string.state_tcp_connect, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        postState(3, "AUTH", R.string.state_auth, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        postState(4, "GET_CONFIG", R.string.state_get_config, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        postState(5, "ASSIGN_IP", R.string.state_assign_ip, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        postState(6, "ADD_ROUTES", R.string.state_add_routes, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        postState(7, "CONNECTED", R.string.state_connected, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
    }

    private void postState(int step, final String state, final int resid, final VpnStatus.ConnectionStatus level) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (level == VpnStatus.ConnectionStatus.LEVEL_CONNECTED)
                    mStarting = false;
                updateState(state, resid, level);
            }
        }, step * STEP_DELAY_MS);
    }

    private boolean stopConnection() {
        mHandler.removeCallbacksAndMessages(null);
        boolean wasRunning = mManagement != null;
        mManagement = null;
        mStarting = false;
        updateState("NOPROCESS", R.string.state_disconnected, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        return wasRunning;
    }

    private void updateState(String state, int resid, VpnStatus.ConnectionStatus level) {
        VpnStatus.updateStateString(state, "", resid, level);
        Intent intent = new Intent(CONNECTION_STATE_FILTER);
        intent.putExtra(CONNECTION_STATE_MESSAGE_TAG, state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** The running connection, or null when none runs. */
    public OpenVPNManagement getManagement() {
        return mManagement;
    }

    public void endVpnService() {
        mHandler.removeCallbacksAndMessages(null);
        mManagement = null;
        mStarting = false;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
