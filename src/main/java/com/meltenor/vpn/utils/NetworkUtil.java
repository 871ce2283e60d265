/*
 * A singleton, created lazily, that reports whether the device has a connected active network.
 * isConnected asks ConnectivityManager for the active network info, and no active network (null)
 * counts as disconnected.
 */
package com.meltenor.vpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("MissingPermission")
public class NetworkUtil {

    /**
     * A holder class: INSTANCE is created the first time getInstance runs, and JVM class
     * initialisation ensures there is only one instance even with concurrent callers.
     */
    private static class NetworkHolder {
        private static final NetworkUtil INSTANCE = new NetworkUtil();
    }

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        return NetworkHolder.INSTANCE;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return checkConnection(activeNetwork);
    }

    public void checkConnectionMessage(Context context) {
    }

    private boolean checkConnection(NetworkInfo activeNetwork) {
        return (activeNetwork != null && activeNetwork.isConnected());
    }
}
