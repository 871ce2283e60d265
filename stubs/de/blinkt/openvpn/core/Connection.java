/*
 * Stand-in for de.blinkt.openvpn.core.Connection of the OpenVPN for Android engine, which no
 * registry serves: one "remote" entry of a profile.
 */
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mServerName = "";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
}
