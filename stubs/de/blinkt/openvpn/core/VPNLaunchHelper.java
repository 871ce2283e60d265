/*
 * Stand-in for de.blinkt.openvpn.core.VPNLaunchHelper of the OpenVPN for Android engine, which no
 * registry serves: starts OpenVPNService with the profile to connect.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE, startprofile);
        context.startService(intent);
    }
}
