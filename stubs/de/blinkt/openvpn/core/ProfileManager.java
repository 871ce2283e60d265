/*
 * Stand-in for de.blinkt.openvpn.core.ProfileManager of the OpenVPN for Android engine, which no
 * registry serves. Keeps the imported profiles by name and saves each one as a serialized file in
 * the app's files folder.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {

    private static final String TAG = "ProfileManager";
    private static final String SUFFIX = ".vp";
    private static ProfileManager instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null)
            instance = new ProfileManager();
        return instance;
    }

    public synchronized VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.mName, profile);
    }

    public synchronized void saveProfile(Context context, VpnProfile profile) {
        File file = new File(context.getFilesDir(), profile.mName.replaceAll("[^A-Za-z0-9._-]", "_") + SUFFIX);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(profile);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + profile.mName, e);
        }
    }
}
