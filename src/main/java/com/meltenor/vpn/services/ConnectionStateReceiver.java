/*
 * Receiver that forwards the connection-state string from each broadcast onto an RxBus that other
 * code can subscribe to or replace.
 */
package com.meltenor.vpn.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltenor.vpn.rx.RxBus;

public class ConnectionStateReceiver extends BroadcastReceiver {

    private RxBus<String> messageBus;

    public ConnectionStateReceiver() {
        // Each receiver instance starts with its own bus, and setMessageBus lets a caller share
        // one bus instead.
        messageBus = new RxBus<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("CONNECTION_STATE_MESSAGE_TAG");
        messageBus.send(state);
    }

    public RxBus<String> getMessageBus() {
        return messageBus;
    }

    public void setMessageBus(RxBus<String> messageBus) {
        this.messageBus = messageBus;
    }
}
