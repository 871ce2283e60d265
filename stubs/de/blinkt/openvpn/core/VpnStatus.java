/*
 * Stand-in for de.blinkt.openvpn.core.VpnStatus of the OpenVPN for Android engine, which no
 * registry serves. Holds the last state the engine or the app reported and logs it.
 */
package de.blinkt.openvpn.core;

import android.util.Log;

public class VpnStatus {

    private static final String TAG = "VpnStatus";

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING_SERVER_REPLIED,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_NOTCONNECTED,
        LEVEL_WAITING_FOR_USER_INPUT
    }

    /** The level of the last reported state. */
    public static volatile ConnectionStatus lastState = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = level;
        Log.i(TAG, "state " + state + " (" + level + ") " + msg);
    }

    public static void logError(int resid) {
        Log.e(TAG, "error, string id 0x" + Integer.toHexString(resid));
    }

    public static void logException(String context, Exception e) {
        Log.e(TAG, context, e);
    }
}
