/*
 * Reports whether the device has a connected active network and shows a check-connection notice.
 * The one shared instance is created lazily, when getInstance first loads NetworkHolder.
 */
package com.rallezo.tool.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Network {

    private Network(){
    }

    private static class NetworkHolder {
        private static final Network INSTANCE = new Network();
    }

    public static Network getInstance() {
        return NetworkHolder.INSTANCE;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return checkConnection(netInfo);
    }

    private boolean checkConnection(NetworkInfo networkInfo) {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void checkConnectionMessage(Context context){
        Notification.getInstance().show(context, R.string.error_check_connection);
    }
}
