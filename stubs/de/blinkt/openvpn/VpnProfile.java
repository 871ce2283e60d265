/*
 * Stand-in for de.blinkt.openvpn.VpnProfile of the OpenVPN for Android engine, which no registry
 * serves. Holds what ConfigParser read from a profile; only the members the app uses.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import de.blinkt.openvpn.core.Connection;

import java.io.Serializable;

public class VpnProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String INLINE_TAG = "[[INLINE]]";
    public static final String DISPLAYNAME_TAG = "[[NAME]]";

    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public Connection[] mConnections = new Connection[0];
    public boolean mUseCustomConfig = false;
    public String mCustomConfigOptions = "";
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;
    /** The profile asks for a user name and password (auth-user-pass). */
    public boolean mUserPwAuth = false;

    public VpnProfile(String name) {
        mName = name;
    }

    public static boolean isEmbedded(String data) {
        return data != null && (data.startsWith(INLINE_TAG) || data.startsWith(DISPLAYNAME_TAG));
    }

    /**
     * Quotes a value for an OpenVPN config line when it holds a space, quote, backslash, comment
     * sign or line break, or is empty.
     */
    public static String openVpnEscape(String unescaped) {
        if (unescaped == null)
            return null;
        String escaped = unescaped.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        if (escaped.equals(unescaped) && !escaped.isEmpty() && !escaped.contains(" ")
                && !escaped.contains("#") && !escaped.contains(";"))
            return unescaped;
        return "\"" + escaped + "\"";
    }

    /**
     * Returns 0 when nothing has to be asked, otherwise the string id of what is missing.
     */
    public int needUserPWInput(boolean ignoreAuthType) {
        if ((ignoreAuthType || mUserPwAuth) && (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword)))
            return R.string.state_user_vpn_password;
        return 0;
    }

    /**
     * Returns R.string.no_error_found when the profile can be started, otherwise the string id of
     * the problem.
     */
    public int checkProfile(Context context) {
        for (Connection connection : mConnections) {
            if (!TextUtils.isEmpty(connection.mServerName))
                return R.string.no_error_found;
        }
        return R.string.no_remote_defined;
    }

    @Override
    public String toString() {
        return mName;
    }
}
