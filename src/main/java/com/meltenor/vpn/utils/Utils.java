/*
 * Static helpers for the VPN client that keep no state of their own. Connection checks read
 * VpnStatus.lastState, profile naming asks ProfileManager for free names, and the tun-device setup
 * runs doCommands, which calls executeSUcmd once for each enabled preference and threads a single
 * success flag through them. The login name and default password are both built from the part of
 * an email before the first '@'. Server lists are filtered by a numeric category ceiling.
 */
package com.meltenor.vpn.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;

import com.rallezo.tool.core.Crypto;
import com.rallezo.tool.core.Network;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.R;
import com.meltenor.vpn.models.ServerModel;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "bugs";

    public interface Constants {

        /**
         * Category levels; because getPriorityServerList keeps every server whose category is at
         * most the given level, passing a higher level also keeps all lower ones.
         */
        public interface Priorities {
            int FREE_PRIORITY = 1;
            int AUTHORIZED_PRIORITY = 2;
            int BOUGHT_PRIORITY = 3;
        }

        public static final String AUTH_PREFS_KEY = "AUTH_PREFS_KEY";
        public static final String BOUGHT_PREFS_KEY = "BOUGHT_PREFS_KEY";

        public static final String SKU = "SKU";
        public static final String SHOW_INFO_KEY = "SHOW_INFO_KEY";
        public static final String REDIRECT = "redirect";
        public static final String STATUS_FAIL = "fail";
        public static final String BUTTON_BUY_TEXT = "BUTTON_BUY_TEXT";
        public static final String URL_TASK = "URL_TASK";
        public static final String URL_PAYMENT = "URL_PAYMENT";
        public static final String LOCATION_JSON = "LOCATION_JSON";
        public static final String PATH_SHARED = "pathUrl";
        public static final String CHECKING_LOGIN_SHARED = "pathCheckingLogin";
        public static final String HOST_SHARED = "host";
        public static final String REGISTRATION_URL = "REGISTRATION_URL";

    }

    /**
     * True only for LEVEL_CONNECTED; connecting, waiting or any other recorded state counts as not
     * connected.
     */
    public static boolean isVpnConnected() {
        return VpnStatus.lastState == VpnStatus.ConnectionStatus.LEVEL_CONNECTED;
    }

    public static void toggleDrawer(DrawerLayout drawerHolder) {
        // isDrawerVisible is also true while the drawer is partly slid out, so a tap during the
        // animation closes it.
        if (drawerHolder.isDrawerVisible(Gravity.START)) {
            drawerHolder.closeDrawer(Gravity.START);
        } else {
            drawerHolder.openDrawer(Gravity.START);
        }
    }

    /**
     * Copies all bytes from the input stream to the output stream.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Reads in 1024-byte chunks until read reports -1 for end of stream; neither stream is
        // flushed or closed here, so the caller owns both.
        byte[] buff = new byte[1024];
        while (true) {
            int count = is.read(buff);
            if (count == -1)
                break;
            os.write(buff, 0, count);
        }
    }

    public static boolean isServiceRunning(String serviceClassName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the match is an exact comparison
        // with the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClassName)){
                return true;
            }
        }
        return false;
    }

    public static String formatServerName(String tcpHostName) {
        // Takes the text between the first and second '-', then cuts it at the first '.'; for
        // "tcp-de1.host.net" this gives "de1". A name with no '-' has no element 1 and throws
        // ArrayIndexOutOfBoundsException.
        String full = tcpHostName.split("-")[1];
        // Pattern.quote is needed because split takes a regex, in which a bare '.' would match
        // every character.
        return full.split(Pattern.quote("."))[0];
    }

    public static void displayWarnings(VpnProfile vpnProfile) {
        if (vpnProfile.mUseCustomConfig) {
            String customOptions = vpnProfile.mCustomConfigOptions;

            if (customOptions.startsWith("#")) {
                int stop=customOptions.indexOf('\n');
                customOptions.substring(stop+1);
            }
        }
    }

    public static String getUniqueProfileName(String vpnName, Context context, VpnProfile vpnProfile) {
        ProfileManager pm = ProfileManager.getInstance(context);
        int i = 0;
        String newname=vpnName;
        // The profile's own name wins unless it is null or the literal "converted Profile".
        if (vpnProfile.mName != null && !"converted Profile".equals(vpnProfile.mName))
            newname=vpnProfile.mName;
        // Retries until a free name is found; the first retry uses converted_profile, later ones
        // converted_profile_i with i = 2, 3 and so on, so with two taken names the result is the
        // formatted string for 2.
        while (newname == null || pm.getProfileByName(newname) != null) {
            if (++i == 1)
                newname = context.getString(R.string.converted_profile);
            else
                newname = context.getString(R.string.converted_profile_i, i);
        }
        return newname;
    }

    public static boolean executeSUcmd(String command, boolean result) {
        ProcessBuilder pb =
                new ProcessBuilder("su", "-c", command);
        try {
            final Process process = pb.start();
            // Blocks the calling thread until the su process exits; only exit code 0 sets true,
            // otherwise the passed-in result is returned unchanged, so an earlier true stays true.
            int ret = process.waitFor();
            if (ret == 0)
                result = true;
        } catch (InterruptedException e) {
            VpnStatus.logException("SU command", e);
        } catch (IOException e) {
            VpnStatus.logException("SU command", e);
        }
        return result;
    }

    public static boolean doCommands(boolean result, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useCM9Fix = prefs.getBoolean("useCM9Fix",false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule",false);

        // The module load runs first; the chown step runs only when its preference is on and
        // result is still not true, so a successful insmod skips it. With both preferences off the
        // incoming result is returned as is.
        if (loadTunModule) {
            String command = "insmod /system/lib/modules/tun.ko";
            result = executeSUcmd(command, result);
        }
        if (useCM9Fix && result !=true) {
            String command="chown system /dev/tun";
            result = executeSUcmd(command, result);
        }
        return result;
    }

    public static void startAlarm(final Context context,long time) {
        // One-shot timer: after time milliseconds, run executes on the timer's own background
        // thread, not the UI thread.
        final Timer timer = new Timer();
        TimerTask mtt = new TimerTask() {
            @Override
            public void run() {
                Intent intentToResend = new Intent(Launcher.ENABLE_BTN);
                intentToResend.putExtra("action",1);
                // The re-enable broadcast is sent only if the VPN did not reach LEVEL_CONNECTED in
                // the meantime.
                if (VpnStatus.lastState != VpnStatus.ConnectionStatus.LEVEL_CONNECTED)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentToResend);
                // Cancelling ends the timer thread, which would otherwise stay alive after the
                // single task.
                timer.cancel();
            }
        };
        timer.schedule(mtt, time);
    }

    public static boolean isValidInternetConnection(Context context) {
        return Network.getInstance().isConnected(context);
    }

    public static ArrayList<ServerModel> getPriorityServerList(ArrayList<ServerModel> fullServerList, long category) {
        ArrayList<ServerModel> priorityList = new ArrayList<>();

        int fullSize = fullServerList.size();
        for (int i = 0; i < fullSize; i++) {
            // Keeps the original order; with category 2, servers of category 1 and 2 are kept and
            // category 3 is dropped.
            if(fullServerList.get(i).getCategory() <= category) {
                priorityList.add(fullServerList.get(i));
            }
        }
        return priorityList;
    }

    public static String getUserName(String email) {
        // An email without '@' splits into one element, so the whole string is treated as the
        // local part.
        String[] splitedEmail = email.split("@");

        String txtName = "";
        // The local part is used whole if it is non-empty and within LOGIN_MAX_LENGTH, cut to its
        // first 29 characters if longer, and left empty if empty.
        if (!(splitedEmail[0].toCharArray().length > com.meltenor.vpn.Constants.LOGIN_MAX_LENGTH ) && !(splitedEmail[0].isEmpty())) {

            txtName = splitedEmail[0];
        } else if (!(splitedEmail[0].isEmpty())) {
            txtName = splitedEmail[0].substring(0, 29);
        }
        StringBuilder builder = new StringBuilder();
        // The result is name, '.', then md5 of the email concatenated with its own md5, so the
        // same email always yields the same login.
        builder.append(txtName).append(".").append(Crypto.md5(email + Crypto.md5(email)));

        return builder.toString();
    }

    public static String getDefaultPassword(String email) {
        String[] splitedEmail = email.split("@");

        for (String splited : splitedEmail) {
            Log.e(TAG, "getDefaultPassword: splited@ = " + splited);
        }


        String password = "";

        if (splitedEmail[0].isEmpty()) {
            Log.e(TAG, "getDefaultPassword: splited @ is empty");
        }

        // The password is the local part plus the first 6 characters of the md5 of a fixed seed;
        // an empty or too-long local part leaves it as an empty string.
        if (!(splitedEmail[0].toCharArray().length > com.meltenor.vpn.Constants.LOGIN_MAX_LENGTH) && !(splitedEmail[0].isEmpty())) {
            String defaultPassword = "DEFAULT_PASSWORD_SEED";
            password = splitedEmail[0] + Crypto.md5(defaultPassword).substring(0, 6);
        } else {
            Log.e(TAG, "getDefaultPassword: splited @ lenght is too short");
        }
        Log.e(TAG, "getDefaultPassword: email = " + email);
        Log.e(TAG, "getDefaultPassword: result is empty = " + password.isEmpty());

        return password;
    }

    public static String getRevenue(String value) {
        String formatedResult = value;
        // Returns the text before the first whitespace run, so "4.99 USD" gives "4.99"; with
        // leading whitespace the first element is empty and "" is returned.
        String[] priceArr = value.split("\\s+");
        if (priceArr.length > 0 && priceArr[0] != null) {
            formatedResult = priceArr[0];
        }
        return formatedResult;
    }
}
