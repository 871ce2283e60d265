/*
 * Activity that hosts the VPN screens: it keeps the chosen server's DNS name and port, builds a
 * country-grouped server list for the navigation drawer, and starts or stops an OpenVPN
 * connection. connect() toggles on the static connectionState; a start runs startConnection, then
 * launchVPN, which asks the system for VPN permission, and then onActivityResult, which fills in
 * the profile's credentials, port, protocol and server name and starts OpenVPN on a background
 * thread. OpenVPNService is bound in onResume and unbound in onPause, and disconnect() works
 * through that binding. Server choices from the drawer or from callers go into a Preferences store
 * named after this class and into currentServerDNS.
 */
package com.meltenor.vpn;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.rallezo.core.activities.AbstractLauncher;
import com.rallezo.tool.core.Preferences;
import com.rallezo.tool.core.SystemHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.meltenor.vpn.adapters.CountriesAdapter;
import com.meltenor.vpn.dialogs.InfoDialog;
import com.meltenor.vpn.fragments.BannerContentFragment;
import com.meltenor.vpn.fragments.BannerFragment;
import com.meltenor.vpn.fragments.PaymentFragment;
import com.meltenor.vpn.fragments.PostAuthorizationFragment;
import com.meltenor.vpn.models.ServerModel;
import com.meltenor.vpn.utils.FileUtils;
import com.meltenor.vpn.utils.ServersDBManager;
import com.meltenor.vpn.utils.Utils;
import com.meltenor.vpn.views.LauncherHeaderView;
import com.meltenor.vpn.views.NavigationDrawer;
import com.valtavo.api.models.responses.LocationModel;
import com.yandex.metrica.YandexMetrica;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class Launcher
        extends AbstractLauncher
        implements ExpandableListView.OnChildClickListener,
        LauncherHeaderView.HeaderCallback,
        ServersDBManager.ServersDataAccessors {

    public static String ACCOUNT_TOKEN_TYPE_KEY = "account_type";

    public static final String GT_UK001_UDP_OVPN = "gt-uk001-udp.ovpn";

    public static final String CONNECTION_STATE_FILTER = "CONNECTION_STATE_FILTER";
    /**
     * Action that the updateBtn receiver is registered for in onCreate.
     */
    public static final String ENABLE_BTN = "enable_btn";
    public static final String RECONNECT_WATCHDOG_DELAY = "RECONNECT_WATCHDOG_DELAY";


    /**
     * Request code for the VPN permission activity; launchVPN also passes it to onActivityResult
     * directly when no permission dialog is needed.
     */
    private static final int START_VPN_PROFILE = 70;
    /**
     * onActivityResult compares currentPort only with TCP_PORT, so any other value, this one
     * included, selects UDP.
     */
    public static final String UDP_PORT = "1194";
    public static final String TCP_PORT = "443";

    // 0 = disconnected, 1 = connected
    public static int connectionState = 0;

    public boolean isBillingShowed = false;

    private Logic logic;
    private NavigationDrawer navigationDrawer;
    private ExpandableListView listView;
    private LauncherHeaderView headerView;
    private DrawerLayout drawerHolder;
    private Preferences preferences;
    private CountriesAdapter adapter;
    private ProfileManager mPM;
    /**
     * Set when the service binds and cleared when it unbinds; disconnect() only stops the tunnel
     * while this is non-null.
     */
    protected OpenVPNService mService;

    /**
     * Server host written into the profile's first connection; startConnection refuses to start
     * while it is null or empty.
     */
    private String currentServerDNS;
    /**
     * Filled by updateServerList or onServersFromDB; randomConnect picks from it.
     */
    private ArrayList<ServerModel> currentServerList;

    public void setCurrentPort(String currentPort) {
        this.currentPort = currentPort;
    }

    /**
     * Defaults to UDP_PORT until setCurrentPort changes it.
     */
    private String currentPort = UDP_PORT;
    /**
     * 35 * 1000 = 35000 ms, the delay handed to Utils.startAlarm each time a connection starts.
     */
    public static final int SERVER_RESPONSE_DELAY = 35 * 1000;

    public void setCurrentServerDNS(String currentServerDNS) {
        this.currentServerDNS = currentServerDNS;
    }

    public String getCurrentServerDNS() {
        return currentServerDNS;
    }

    /**
     * Acts as a toggle: with state 1 it disconnects and returns true, with state 0 it returns
     * whatever startConnection returns, and with any other state value it does nothing and returns
     * false.
     */
    public boolean connect() {

        boolean isConnectionStarted;
        if (connectionState == 1) {
            disconnect();
            setDisconnected();
            isConnectionStarted = true;
        } else if (connectionState == 0)
            isConnectionStarted = startConnection();
        else isConnectionStarted = false;
        return isConnectionStarted;
    }

    public void openDrawer() {
        drawerHolder.openDrawer(navigationDrawer);
    }

    /**
     * Hides both header buttons and locks the drawer closed; onInfoClick calls this before it
     * shows the banner.
     */
    public void headerViewsDisable() {
        drawerHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        headerView.getMenu().setVisibility(View.GONE);
        headerView.getInfo().setVisibility(View.GONE);
    }

    /**
     * Same lock as headerViewsDisable, but the info button stays visible.
     */
    public void headerViewFreePriorityDisable() {
        drawerHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        headerView.getMenu().setVisibility(View.GONE);
        headerView.getInfo().setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the list and builds a new adapter from the country-grouped map; the adapter also
     * handles group clicks, and the selected country is marked again afterwards because the new
     * adapter starts without it.
     */
    public void updateServerList(ArrayList<ServerModel> newList) {
        currentServerList = newList;
        adapter = new CountriesAdapter(this, makeGroupedMap(newList));
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(adapter);
        setSelectedCountryToAdapter();
    }

    /**
     * Undoes headerViewsDisable: both buttons shown and the drawer unlocked.
     */
    public void headerViewsEnable() {
        headerView.getMenu().setVisibility(View.VISIBLE);
        headerView.getInfo().setVisibility(View.VISIBLE);
        drawerHolder.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter btnListener = new IntentFilter();
        btnListener.addAction(ENABLE_BTN);
        // The receiver is removed in onDestroy, so it stays registered for the whole life of the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateBtn,
                new IntentFilter(btnListener));

        logic = new Logic();
        preferences = new Preferences(this, Launcher.class.getSimpleName());
        // Counter for the info screen: 0 becomes 1 on the first launch, and any other value
        // becomes 2, so the value stays at 2 from the second launch on (0 → 1 → 2 → 2).
        if (preferences.getInt(Utils.Constants.SHOW_INFO_KEY) == 0)
            preferences.putInt(Utils.Constants.SHOW_INFO_KEY, 1);
        else preferences.putInt(Utils.Constants.SHOW_INFO_KEY, 2);

        // Views are looked up before the profile is loaded; updateServerList depends on listView
        // being set here.
        initViews();
        // A "profile" extra in the starting intent takes priority over the imported file; if there
        // are extras but no such key, the profile is null and launchVPN imports the file later.
        if (getIntent().getExtras() == null)
            mSelectedProfile = FileUtils.importFile(this,
                    this.GT_UK001_UDP_OVPN,
                    this.mResult,
                    this.mPathsegments,
                    this.mEmbeddedPwFile,
                    this.mCrlFileName,
                    this.mAliasName,
                    mSelectedProfile);
        else
            mSelectedProfile = (VpnProfile) getIntent().getExtras().getSerializable("profile");

    }


    @Override
    protected void initSocialNetworks() {
    }

    /**
     * A PaymentFragment can swallow the back press through isBlockedBackButton; every other
     * fragment gets the default behaviour.
     */
    @Override
    public void onBackPressed() {

        Fragment currentFragment = fragmentManager.getCurrent();

        if (currentFragment instanceof PaymentFragment) {
            if (!((PaymentFragment) currentFragment).isBlockedBackButton)
                super.onBackPressed();
        } else super.onBackPressed();
    }



    /**
     * Returns "Country, City" for a randomly chosen server, or null when the list is null or
     * empty, in which case nothing is saved or started.
     */
    public String randomConnect() {
        String serverName = null;

        if (currentServerList != null && currentServerList.size() > 0) {
            Random random = new Random();
            int randomNumber;
            // nextInt(size) gives 0 to size-1, so with 3 servers the index is 0, 1 or 2; a single
            // server always gets index 0.
            if (currentServerList.size() > 1)
                randomNumber = random.nextInt(currentServerList.size());
            else randomNumber = 0;

            ServerModel selectedServer = currentServerList.get(randomNumber);
            currentServerDNS = selectedServer.getDns();
            // connect() toggles, so if connectionState is already 1 this call disconnects instead
            // of switching to the new server.
            connect();

            serverName = currentServerList.get(randomNumber).getCountry() + ", " +
                    currentServerList.get(randomNumber).getCity();

            // Saved with the same keys and formats as a drawer selection: SERVER_NAME as
            // "Country,City" with no space, and COUNTRY with a trailing comma.
            preferences.putString(Constants.IP, selectedServer.getIp());
            preferences.putString(Constants.SERVER_NAME, selectedServer.getCountry() + "," + selectedServer.getCity());
            preferences.putString(Constants.CITY, selectedServer.getCity());
            preferences.putString(Constants.COUNTRY, selectedServer.getCountry() + ",");
        }
        return serverName;
    }

    @Override
    protected void initViews() {
        headerView = findViewById(R.id.action_bar);
        headerView.setHeaderCallback(this);
        drawerHolder = findViewById(R.id.drawer_holder);
        navigationDrawer = findViewById(R.id.navigation_drawer);
        // The country list lives inside the drawer view, and child clicks on it go to
        // onChildClick.
        listView = navigationDrawer.findViewById(R.id.lv_country);
        listView.setOnChildClickListener(this);
    }

    /**
     * The configs read from the app's assets and this activity, acting as ServersDataAccessors,
     * are handed to the manager before it stores the default servers.
     */
    public void updateServersDatabase() {
        ServersDBManager serversDBManager =
                new ServersDBManager(this, getLoaderManager(),
                        FileUtils.initConfigs(getResources().getAssets()), this);
        serversDBManager.putDefaultServers();
    }

    /**
     * Sorts the caller's list in place by region, then groups it by country. HashMap does not keep
     * group order, but within each country the servers stay in region order; two servers of one
     * country with regions 2 and 1 end up as [region 1, region 2].
     */
    @NonNull
    private HashMap<String, ArrayList<ServerModel>>
    makeGroupedMap(ArrayList<ServerModel> serverListToGroup) {
        sortByRegion(serverListToGroup);
        HashMap<String, ArrayList<ServerModel>> groupByCountryMap = new HashMap<>();
        for(int i = 0; i < serverListToGroup.size(); i++) {
            String groupKey = serverListToGroup.get(i).getCountry();
            ArrayList<ServerModel> models = groupByCountryMap.get(groupKey);
            // The first server of a country creates its list; later ones append to the same list,
            // and putting it again has no effect.
            if(models == null) {
                models = new ArrayList<>();
            }
            models.add(serverListToGroup.get(i));
            groupByCountryMap.put(groupKey, models);
        }
        return groupByCountryMap;
    }

    /**
     * Compares the regions as Long values, so regions 2 and 10 sort as 2 before 10;
     * Collections.sort is stable, so servers in the same region keep their order.
     */
    private void sortByRegion(ArrayList<ServerModel> serverListToGroup) {
        Collections.sort(serverListToGroup, new Comparator<ServerModel>() {
            @Override
            public boolean equals(Object obj) {
                return false;
            }

            @Override
            public int compare(ServerModel b1, ServerModel b2) {
                return Long.valueOf(b1.getRegion()).compareTo(Long.valueOf(b2.getRegion()));
            }
        });
    }



    @Override
    protected int getContentViewLayoutResId() {
        return R.layout.activity_drawer;
    }

    @Override
    protected int getContentViewContainerId() {
        return R.id.container;
    }

    /**
     * Screens start on PostAuthorizationFragment, and the casts in onActivityResult and updateBtn
     * expect it to be the current fragment.
     */
    @Override
    protected Fragment getInitFragment() {
        return new PostAuthorizationFragment();
    }

    private void setDisconnected() {
        // Only resets the shared static state; the UI is not touched here.
        connectionState = 0;
        if (fragmentManager.getCurrent() instanceof PostAuthorizationFragment) {
        }

    }

    private void setConnected() {
        connectionState = 1;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both the real permission result and the direct call from launchVPN come through
            // here.
            case START_VPN_PROFILE: {
                // The current fragment must be a PostAuthorizationFragment at this point,
                // otherwise the cast throws.
                PostAuthorizationFragment postAuthFrag = (PostAuthorizationFragment) fragmentManager.getCurrent();
                if (resultCode == Activity.RESULT_OK) {
                    postAuthFrag.handleConnectionRequestOk();
                    if (mSelectedProfile != null) {
                        // A non-zero result from needUserPWInput means the profile still lacks
                        // credentials; only then are the username, password, port and protocol
                        // filled in.
                        boolean needpw = mSelectedProfile.needUserPWInput(false) != 0;

                        if (needpw) {

                            VpnStatus.updateStateString("USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);


                            Log.e("Launcher", String.format("userName: %s, port: %s, dns: %s",
                                    userName, currentPort, currentServerDNS));
                            mSelectedProfile.mUsername = userName;
                            mSelectedProfile.mPassword = password;
                            mSelectedProfile.mServerPort = currentPort;
                            // Port and protocol are set both on the profile and on its first
                            // connection entry, which is the one given the server name below.
                            mSelectedProfile.mConnections[0].mServerPort = currentPort;

                            // Port "443" switches both settings to TCP; any other port, such as
                            // "1194", switches them to UDP.
                            if (currentPort.equals(TCP_PORT)) {
                                mSelectedProfile.mUseUdp = false;
                                mSelectedProfile.mConnections[0].mUseUdp = false;
                            }

                            else {
                                mSelectedProfile.mUseUdp = true;
                                mSelectedProfile.mConnections[0].mUseUdp = true;
                            }
                        }
                        // When no server was chosen, the server name already in the profile is
                        // kept.
                        if (currentServerDNS != null)
                            mSelectedProfile.mConnections[0].mServerName = currentServerDNS;

                        // OpenVPN is started off the UI thread; StartOpenVpnThread reads
                        // mSelectedProfile when it runs.
                        new StartOpenVpnThread().start();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {

                    // The fragment is told about the denial, and the status is set to not
                    // connected so status listeners see it.
                    postAuthFrag.handleConnectionRequestCanceled();

                    VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "",
                            R.string.state_user_vpn_permission_cancelled,
                            VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);

                }

            }
        }
    }

    /**
     * Saves the same preference keys as onChildClick, but tells the fragment through
     * handleServerSelected instead of reconnecting.
     */
    public void onSingleCountryClick(ServerModel serverModel) {
        Log.e("Launcher", "onChildClick, server: " + serverModel + ", time: " +
                System.currentTimeMillis());
        Preferences pref = new Preferences(this, Launcher.class.getSimpleName());
        pref.putString(Constants.DNS, serverModel.getDns());
        pref.putString(Constants.IP, serverModel.getIp());
        pref.putBoolean(Constants.AUTHORIZED_PRIORITY_FIRST_LAUNCH, false);
        pref.putString(Constants.SERVER_NAME, serverModel.getCountry() + "," + serverModel.getCity());
        pref.putString(Constants.CITY, serverModel.getCity());
        pref.putString(Constants.COUNTRY, serverModel.getCountry() + ",");
        currentServerDNS = serverModel.getDns();

        if (fragmentManager.getCurrent() instanceof PostAuthorizationFragment)
            ((PostAuthorizationFragment) fragmentManager.getCurrent())
                    .handleServerSelected(serverModel);
        Utils.toggleDrawer(drawerHolder);
    }

    @Override
    protected void initDependencies() {
        // SystemHelper gets the application context rather than the activity, so it does not hold
        // on to this activity.
        SystemHelper.getInstance().setContext(getApplicationContext());
    }

    /**
     * Without a chosen server it shows a dialog and returns false; otherwise it starts the 35 s
     * alarm, sets the state to connected before launching, and returns true whether or not
     * launchVPN gets through its checks.
     */
    private boolean startConnection() {
        boolean isConnectionStarted;
        if (currentServerDNS == null || currentServerDNS.isEmpty()) {
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.setText(getResources().getString(R.string.server_not_chose_title));
            infoDialog.show();
            isConnectionStarted = false;
        } else {
            Utils.startAlarm(this, SERVER_RESPONSE_DELAY);
            setConnected();
            launchVPN();
            isConnectionStarted = true;
        }
        return isConnectionStarted;
    }

    /**
     * The state is set to disconnected first, even when no service is bound.
     */
    public void disconnect() {
        Log.e("Launcher", "disconnect mService is null: " + (mService == null));
        setDisconnected();
        if(mService != null) {
            if(mService.getManagement() != null) {
                mService.getManagement().stopVPN();
                // Clearing the profile makes the next launchVPN import the file again, so a
                // profile passed in through the starting intent is not reused.
                mSelectedProfile = null;
                setDisconnected();
            } else {
                setDisconnected();
            }
        if(mService != null)             mService.endVpnService();}
    }



    public OpenVPNService getService() {
        return mService;
    }

    /**
     * When the service binds, it is stored and a Constants.BTN_ACTION local broadcast with action
     * 1 is sent.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to OpenVPNService, cast the IBinder and get the service instance
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();
            Intent intent = new Intent(Constants.BTN_ACTION);
            intent.putExtra("action", 1);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }

    };

    /**
     * Only marks a country while OpenVPNService is running, taking it from the location JSON saved
     * in preferences.
     */
    private void setSelectedCountryToAdapter() {
        if (Utils.isServiceRunning(OpenVPNService.class.getName(), this)) {
            Preferences preferences = new Preferences(this, Launcher.class.getSimpleName());
            String json = preferences.getString(Utils.Constants.LOCATION_JSON);
            LocationModel locationModel = new Gson().fromJson(json, LocationModel.class);
            // Gson returns null for null or empty JSON, so checking locationModel first makes sure
            // json is not null before isEmpty is called on it.
            if (locationModel != null && !json.isEmpty() &&
                    !TextUtils.isEmpty(locationModel.getCountry()))
                adapter.setSelectedCountry(locationModel.getCountry());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        AppEventsLogger.activateApp(this);

        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts only until
        // onPause unbinds it.
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Re-applies the static state, which may have been changed while the activity was paused.
        if (connectionState == 1)
            setConnected();
        else if (connectionState == 0)
            setDisconnected();

    }

    @Override
    protected void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(this);
        AppEventsLogger.deactivateApp(this);
        this.unbindService(mConnection);
    }

    private BroadcastReceiver updateBtn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which falls to the default branch and marks the state
            // disconnected.
            int i = intent.getIntExtra("action", 0);
            switch (i) {
                case 1:
                    if (fragmentManager.getCurrent() instanceof PostAuthorizationFragment) {
                        // The location is shown only for an established tunnel, built from the
                        // saved COUNTRY, CITY and IP with the LOCATION_STATUS_FAILURE status.
                        if (VpnStatus.lastState == VpnStatus.ConnectionStatus.LEVEL_CONNECTED) {
                            LocationModel locationModel = new LocationModel(Constants.LOCATION_STATUS_FAILURE,
                                    preferences.getString(Constants.COUNTRY),
                                    preferences.getString(Constants.CITY),
                                    preferences.getString(Constants.IP));
                            Log.e("Launcher", "location: " + locationModel);
                            PostAuthorizationFragment postAuthorizationFragment = (PostAuthorizationFragment) fragmentManager.getCurrent();
                            postAuthorizationFragment.showLocation(locationModel);
                        }
                    }
                    break;

                default:
                    setDisconnected();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBtn);
    }

    /**
     * Arguments passed to FileUtils.importFile in onCreate and launchVPN; this class never assigns
     * them, so each call gets their initial values.
     */
    private VpnProfile mResult;
    private transient List<String> mPathsegments;
    private String mEmbeddedPwFile;
    private String mCrlFileName;
    private String mAliasName = null;
    /**
     * Profile that is configured and started; null after disconnect() until launchVPN imports it
     * again.
     */
    private VpnProfile mSelectedProfile;

    /**
     * Makes sure a profile exists and passes checkProfile, then either asks for VPN permission
     * through an activity or, if permission is already held, goes straight to onActivityResult
     * with RESULT_OK.
     */
    private void launchVPN() {

        Log.e("Launcher", "launchVPN");
        if (mSelectedProfile == null)
            mSelectedProfile = FileUtils.importFile(this,
                    this.GT_UK001_UDP_OVPN,
                    this.mResult,
                    this.mPathsegments,
                    this.mEmbeddedPwFile,
                    this.mCrlFileName,
                    this.mAliasName,
                    mSelectedProfile);

        // checkProfile returns a string resource id. Anything other than no_error_found aborts the
        // launch with a log line and sets the state back to disconnected.
        int vpnok = mSelectedProfile.checkProfile(this);
        if (vpnok != R.string.no_error_found) {
            Log.e("Launcher", "vpnok != R.string.no_error_found");
            setDisconnected();
            return;
        }

        Intent intent = null;
        // prepare returns null when this app already holds the VPN permission, and an intent for
        // the consent screen when it does not.
        if (VpnService.prepare(this) != null) {
            intent = VpnService.prepare(this);
            Log.e("Launcher", "VpnService.prepare(this)");
        }

        // From API 21 up, an intent from prepare() is replaced by an explicit one for the system's
        // VPN confirm dialog component. With the permission already held there is no intent, and
        // the direct call below runs.
        if (intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("Launcher", "LOLLIPOP");
            intent = new Intent();
            // The platform resource holds a flattened component name, which is turned back into a
            // package and class for the explicit intent.
            String vpnServicePackage = Resources.getSystem().getString(
                    Resources.getSystem().getIdentifier("config_customVpnConfirmDialogComponent",
                            "string", "android"));
            ComponentName componentName = ComponentName.unflattenFromString(vpnServicePackage);
            intent.setClassName(componentName.getPackageName(), componentName.getClassName());
        }

        // The flag returned by Utils.doCommands is kept for the next launch.
        mCmfixed = Utils.doCommands(mCmfixed, this);

        // With a consent screen to show, the status changes to waiting for user input and the
        // answer comes back through onActivityResult; a device with no such activity gets an error
        // logged and no launch.
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "",
                    R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
                Log.e("Launcher", "startActivityForResult");
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // Null data is enough here, because onActivityResult only reads the request and result
            // codes.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
            Log.e("Launcher", "onActivityResult");
        }
    }

    private Vector<String> mLogEntries = new Vector<>();
    private boolean mhideLog = false;
    private boolean mCmfixed = false;

    @Override
    public void onChange(Fragment current) {
    }

    @Override
    public void onEvent(int event, Bundle args) {
    }

    @Override
    public void onMenuClick() {
        // The menu button and a drawer selection both use the same toggle.
        Utils.toggleDrawer(drawerHolder);
    }

    @Override
    public void onInfoClick() {
        // The header is locked before the banner appears; headerViewsEnable reverses this.
        headerViewsDisable();
        // API 17 and above get BannerFragment; older versions get the content banner built from
        // the paid-banner layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            onCommit(new BannerFragment(), BannerFragment.class.getSimpleName(), null);
        else
            onCommit(BannerContentFragment.newInstance(R.layout.fragment_content_banner_paid),
                    BannerContentFragment.class.getSimpleName(), null);
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView,
                                View view,
                                int groupPosition,
                                int childPosition,
                                long id) {
        // The server comes from the adapter built in updateServerList, so the list must be set up
        // before any child can be clicked.
        ServerModel server = adapter.getChild(groupPosition, childPosition);
        Preferences pref = new Preferences(this, Launcher.class.getSimpleName());
        pref.putString(Constants.DNS, server.getDns());
        pref.putString(Constants.IP, server.getIp());
        pref.putString(Constants.SERVER_NAME, server.getCountry() + "," + server.getCity());
        pref.putString(Constants.CITY, server.getCity());
        pref.putString(Constants.COUNTRY, server.getCountry() + ",");
        pref.putBoolean(Constants.AUTHORIZED_PRIORITY_FIRST_LAUNCH, false);
        currentServerDNS = server.getDns();

        // On the main screen the displayed server name is updated and the fragment reconnects to
        // the new server.
        if (fragmentManager.getCurrent() instanceof PostAuthorizationFragment) {
            logic.setServerName(((PostAuthorizationFragment) fragmentManager.getCurrent()).
                    serverName, server.getCountry() + ", " + server.getCity());
            ((PostAuthorizationFragment) fragmentManager.getCurrent()).reConnect();
        }
        Utils.toggleDrawer(drawerHolder);
        // Returning true tells ExpandableListView that the click was handled.
        return true;
    }

    /**
     * Default credentials written into the profile in onActivityResult when it needs user input;
     * the setters below replace them.
     */
    private String userName = "android_guest";
    private String password = "VPN_PASSWORD_PLACEHOLDER";

    /**
     * Only stores the list; the drawer adapter is rebuilt only by updateServerList.
     */
    @Override
    public void onServersFromDB(ArrayList<ServerModel> serverList) {
        Log.e("onServersFromDB", "Launcher");
        Log.e("onServersFromDB", serverList.toString());
        currentServerList = serverList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    /**
     * Runs VPNLaunchHelper.startOpenVpn off the main thread, and skips it if a disconnect has
     * cleared the profile before the thread runs.
     */
    private class StartOpenVpnThread extends Thread {
        @Override
        public void run() {
            if (mSelectedProfile != null)
                VPNLaunchHelper.startOpenVpn(mSelectedProfile, getBaseContext());
        }
    }

}
