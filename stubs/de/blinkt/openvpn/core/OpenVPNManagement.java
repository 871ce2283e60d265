/*
 * Stand-in for de.blinkt.openvpn.core.OpenVPNManagement of the OpenVPN for Android engine, which
 * no registry serves: the handle on a running connection.
 */
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {

    /** Ends the running connection; returns whether one was running. */
    boolean stopVPN();
}
