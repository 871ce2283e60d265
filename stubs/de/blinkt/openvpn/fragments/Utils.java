/*
 * Stand-in for de.blinkt.openvpn.fragments.Utils of the OpenVPN for Android engine, which no
 * registry serves: only the kinds of files a profile refers to.
 */
package de.blinkt.openvpn.fragments;

public class Utils {

    public enum FileType {
        CA_CERTIFICATE,
        CLIENT_CERTIFICATE,
        KEYFILE,
        TLS_AUTH_FILE,
        PKCS12,
        USERPW_FILE,
        CRL_FILE
    }
}
