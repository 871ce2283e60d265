/*
 * Integer codes for VPN connection state: 1 connected, 0 disconnected.
 */
package com.meltenor.vpn;

public interface ConnectionStates {
    static final int CONNECTED = 1;
    static final int DISCONNECTED = 0;
}
