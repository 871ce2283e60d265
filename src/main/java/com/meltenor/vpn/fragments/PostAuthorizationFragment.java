/*
 * Drives the main VPN screen: it loads the server list, can register the user, shows the device's
 * real location, and runs the connect button through a small state machine. On activity creation
 * it either fetches servers without parameters and then registers (policy accepted but
 * registration not completed), or reads cached servers by priority and fetches a fresh list with
 * parameters; replies come back through onSuccess keyed by an operation tag. Connection progress
 * arrives as state strings from ConnectionStateReceiver's message bus, is saved under
 * "CONNECTION_STATE" in preferences, and drives the step indicator and ConnectStateAttributes,
 * which sets the button text, background and location text colour. A connect may first go through
 * AdHelper, whose onFinish performs the actual connect. ReconnectWatchdog is started when a
 * connect is queried and stopped on CONNECTED, on server change or on view teardown.
 */
package com.meltenor.vpn.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallezo.core.CommonBundleBuilder;
import com.rallezo.core.network.callback.RequestCallback;
import com.rallezo.core.network.callback.SimpleFragmentCallback;
import com.rallezo.tool.core.Preferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.layer_net.stepindicator.StepIndicator;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.meltenor.vpn.AppLevel;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.Logic;
import com.meltenor.vpn.PrivacyPolicyActivity;
import com.meltenor.vpn.R;
import com.meltenor.vpn.ReconnectWatchdog;
import com.meltenor.vpn.account.User;
import com.meltenor.vpn.dialogs.InfoDialog;
import com.meltenor.vpn.fragments.base.BaseApplicationFragment;
import com.meltenor.vpn.models.ServerModel;
import com.meltenor.vpn.models.VpnConnectionStep;
import com.meltenor.vpn.services.AppResultReceiver;
import com.meltenor.vpn.services.ConnectionStateReceiver;
import com.meltenor.vpn.utils.AdHelper;
import com.meltenor.vpn.utils.AppsFlyerHelper;
import com.meltenor.vpn.utils.Logger;
import com.meltenor.vpn.utils.ServersDBManager;
import com.meltenor.vpn.utils.Utils;
import com.valtavo.api.Communicator;
import com.valtavo.api.Network;
import com.valtavo.api.models.responses.LocationModel;
import com.valtavo.api.models.responses.RegAuthResponse;
import com.valtavo.api.models.responses.ServerResponse;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The fragment is itself the click, check-change, server-database, request, result-receiver and ad
 * listener, so every helper it builds (AdHelper, ReconnectWatchdog, AppLevel, ServersDBManager,
 * each SimpleFragmentCallback) calls back into this instance.
 */
public class PostAuthorizationFragment extends BaseApplicationFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ServersDBManager.ServersDataAccessors, RequestCallback, AppResultReceiver.Receiver, AdHelper.Listener {

    /**
     * Preference flag set true when a connect has been queried and the watchdog started;
     * onViewCreated reads it to start the watchdog again for a rebuilt view, and the cancel path
     * of connect_to clears it.
     */
    private static final String CONNECT_QUERIED = "CONNECT_QUERIED";
    /**
     * Read by startConnection with a default of true, so while nothing has written false the
     * connect skips the ad; the go_to_paid branch sets it back to true before leaving for the
     * privacy policy screen.
     */
    public static final String FIRST_CONNECTION = "FIRST_CONNECTION";
    public Button connectTo;
    public Button myAccount;
    public InterstitialAd interstitialAd;
    public AdView adView;
    private Preferences preferences;
    private String deviceId;
    private TextView location;
    private TextView ipAddress;
    private TextView stepText;
    public TextView userEmail;
    public TextView avatarTitle;
    public TextView statusTitle;
    public TextView serverName;
    public TextView corpEmail;
    private TextView yourIpAddressLabel;
    public CheckBox deepHide;
    Logic logic;
    private AppLevel appLevel;
    private AppResultReceiver receiver;
    private LinearLayout locationContainer;
    private LinearLayout stepContainer;
    private StepIndicator stepIndicator;
    protected ProgressDialog progressDialog;
    /**
     * Step count used by the int overload of nextStepIndicator and by clearStepIndicator;
     * hideConnectionStates and the DISCONNECTED state reset it to 0.
     */
    private int stepCounter = 0;
    /**
     * The four location views (location title, location, IP title, IP) that
     * setConnectionStateAttrs recolours together; filled in findViewsByIds.
     */
    private List<TextView> locationStateViews;
    /**
     * Set true by workWithResponse once a server response without parameters has been stored.
     */
    boolean serversDownloaded = false;
    /**
     * Starts out already disposed so onDestroyView, showLocation and handleServerSelected can call
     * dispose() before any lookup has run; defineLocation replaces it when it subscribes.
     */
    private Disposable defineLocationTask = Disposables.disposed();
    /**
     * Last location returned by the lookup; it stays null when the lookup failed or never ran, and
     * in that case showLocation starts a new lookup.
     */
    private LocationModel currentLocationModel;
    public AdHelper adHelper;
    /**
     * Reset to false each time the step view is shown and set true when CONNECTED arrives.
     */
    private boolean adHelperDuringSteppingNotified;

    /**
     * Current button state. It starts at UNCHECKED so the first press of connect_to takes the
     * connect branch; setConnectionStateAttrs only touches the views when this value changes.
     */
    private ConnectStateAttributes connectStateAttributes = ConnectStateAttributes.UNCHECKED;

    private ConnectionStateReceiver connectionStateReceiver;

    private TextView console;

    private ReconnectWatchdog reconnectWatchdog;


    /**
     * Logs the interstitial's load state and the four ad counters kept in preferences. preferences
     * is set in onCreate, which has already run by this point.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BTN_ACTION);

        if (interstitialAd != null) {
            if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
                Log.e("ads resume", "loading and loaded");
            } else {
                Log.e("ads resume", "not loading, not loaded");
            }
        }

        Log.e("ads CURRENT_COUNT:", " " + preferences.getInt(Constants.AD_CURRENT_COUNT_CLICK));
        Log.e("ads DELAY:", " " + preferences.getInt(Constants.AD_DELAY));
        Log.e("ads AFTER_COUNT_CLICK:", " " + preferences.getInt(Constants.AD_AFTER_COUNT_CLICK));
        Log.e("ads INTERVAL_COUNT:", " " + preferences.getInt(Constants.AD_INTERVAL_COUNT_CLICK));

    }

    /**
     * Builds the helpers that call back into this fragment. setRetainInstance(true) means this
     * runs once for the fragment's life across configuration changes, so these helpers and the
     * preferences handle outlive the views that are rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("PostAuthFrag", "onCreate");
        adHelper = new AdHelper(getActivity(), this);
        setRetainInstance(true);
        // The preferences file is named after the Launcher class, so values written here share a
        // store with any other code that opens that name.
        preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
        reconnectWatchdog = new ReconnectWatchdog(this);
        logic = new Logic();
        appLevel = new AppLevel(getActivity(), this);
    }

    /**
     * Reads the persisted connection state. An empty string, which the cancel path of connect_to
     * writes, becomes NOPROCESS; any other value such as "WAIT" is returned unchanged.
     */
    public String getCurrentConnectionState() {
        String currentState = preferences.getString("CONNECTION_STATE");
        if (currentState.isEmpty()) {
            currentState = "NOPROCESS";
        }
        return currentState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built with this fragment as its data accessor, so each getServersByPriority call hands
        // its result to onServersFromDB.
        ServersDBManager dbManager = new ServersDBManager(getActivity(), getLoaderManager(), new ArrayList<ServerModel>(), this);
        Logger.logAccountManager(AccountManager.get(getActivity()));
        // Registration path, taken when the policy is accepted but REGISTRATION_COMPLETED is not
        // yet set. The list is fetched without parameters under ServerResponse.ID, and onSuccess
        // then registers with either the bundled stored credentials or a Google account email.
        if (Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false) && !preferences.getBoolean(Constants.REGISTRATION_COMPLETED, false)) {
            if (User.getUser(AccountManager.get(getActivity())) != null) {
                // A stored user only counts when its email matches a Google account on the device.
                // Otherwise the fetch carries no bundle, and onSuccess asks for GET_ACCOUNTS and
                // uses the device's account instead.
                if (accountIsValid(User.getUser(AccountManager.get(getActivity())).getEmail(), AccountManager.get(getActivity()))) {
                    sendRequestForServerListWithoutParams(new CommonBundleBuilder()
                            .putString(Constants.PASSWORD, User.getUser(AccountManager.get(getActivity())).getPassword())
                            .putString(Constants.EMAIL, User.getUser(AccountManager.get(getActivity())).getEmail())
                            .build());
                    Log.e("registration", "true user");
                } else {
                    sendRequestForServerListWithoutParams(null);
                    Log.e("registration", "false user");
                }
            } else {
                sendRequestForServerListWithoutParams(null);
                Log.e("registration", "new user");
            }
            // A non-cancelable loading dialog that stays up until hideProgress runs from onSuccess
            // or onError; sendRequestOnRegistration shows it again while registering.
            // requestFeature has to come before show(), because a window feature cannot be
            // requested once content is set.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getResources().getString(R.string.loading_servers));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            // Otherwise the cached servers for the stored priority (FREE by default) are read from
            // the database and a fresh list is requested with parameters. Free users get
            // headerViewFreePriorityDisable and the other two priorities get headerViewsEnable; a
            // priority matching none of the three cases does neither.
            switch (preferences.getInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.FREE_PRIORITY)) {
                case Utils.Constants.Priorities.FREE_PRIORITY:
                    dbManager.getServersByPriority(Utils.Constants.Priorities.FREE_PRIORITY);
                    sendRequestForServerListWithParams();
                    ((Launcher) getActivity()).headerViewFreePriorityDisable();
                    break;
                case Utils.Constants.Priorities.AUTHORIZED_PRIORITY:
                    dbManager.getServersByPriority(Utils.Constants.Priorities.AUTHORIZED_PRIORITY);
                    sendRequestForServerListWithParams();
                    ((Launcher) getActivity()).headerViewsEnable();
                    break;
                case Utils.Constants.Priorities.BOUGHT_PRIORITY:
                    dbManager.getServersByPriority(Utils.Constants.Priorities.BOUGHT_PRIORITY);
                    sendRequestForServerListWithParams();
                    ((Launcher) getActivity()).headerViewsEnable();
                    break;
            }
        }
    }

    /**
     * Tears down everything tied to the view: the location lookup, any pending ad task, the
     * watchdog and the broadcast receiver registered in onViewCreated. The fragment is retained,
     * so onViewCreated sets these up again for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        defineLocationTask.dispose();
        adHelper.cancelShowAdsTask();
        reconnectWatchdog.stop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectionStateReceiver);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_auth;
    }

    @Override
    protected void initListeners(View view) {
        setListeners();
    }

    /**
     * The fragment handles every click and the deep-hide toggle itself; onClick and
     * onCheckedChanged branch on the view id.
     */
    private void setListeners() {
        connectTo.setOnClickListener(this);
        corpEmail.setOnClickListener(this);
        myAccount.setOnClickListener(this);
        deepHide.setOnCheckedChangeListener(this);
    }

    /**
     * Looks up the views, sets up status text, the result receiver and the banner ad, and then
     * lets AppLevel configure its views for the stored priority. The server label is restored only
     * when a server name is stored, and it shows country and city joined with no separator.
     */
    @Override
    protected void initViews(View view) {
        ((Launcher) getActivity()).headerViewsEnable();
        findViewsByIds(view);
        setupContent();
        appLevel.initAppLevelViews(preferences.getInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.FREE_PRIORITY));

        if (!preferences.getString(Constants.SERVER_NAME).isEmpty()) {
            serverName.setText(preferences.getString(Constants.COUNTRY) + preferences.getString(Constants.CITY));
        }
    }

    private void findViewsByIds(View view) {

        location = view.findViewById(R.id.location);
        ipAddress = view.findViewById(R.id.ip);
        corpEmail = view.findViewById(R.id.corp_email);
        deepHide = view.findViewById(R.id.btn_deep_hide);
        connectTo = view.findViewById(R.id.connect_to);

        userEmail = view.findViewById(R.id.user_email);
        statusTitle = view.findViewById(R.id.status);


        adView = view.findViewById(R.id.adview_banner);

        serverName = view.findViewById(R.id.server_name);
        avatarTitle = view.findViewById(R.id.your_location_title);


        yourIpAddressLabel = view.findViewById(R.id.your_ip_title);

        myAccount = view.findViewById(R.id.go_to_paid);


        stepIndicator = view.findViewById(R.id.step_indicator);
        locationContainer = view.findViewById(R.id.location_container);
        stepContainer = view.findViewById(R.id.step_indicator_container);
        // The indicator has three steps and is moved only by code, because taps on it are turned
        // off.
        stepIndicator.setStepsCount(3);

        stepIndicator.setClickable(false);

        stepText = view.findViewById(R.id.step_text);
        console = view.findViewById(R.id.console);

        // Fixed-size list of the four views that setConnectionStateAttrs recolours together.
        locationStateViews = Arrays.asList(avatarTitle, location, yourIpAddressLabel, ipAddress);

    }

    /**
     * On a fresh start with no VPN up, the real location is looked up. Otherwise the stored
     * country, city and IP are shown and no new lookup is made.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set Location view
        if (savedInstanceState == null && !Utils.isVpnConnected()) {
            defineLocation();
        } else {
            String textLoc = preferences.getString(Constants.COUNTRY) + preferences.getString(Constants.CITY);
            location.setText(textLoc);
            ipAddress.setText(preferences.getString(Constants.IP));
        }

        //reconnect watchdog could be active
        if (preferences.getBoolean(CONNECT_QUERIED, false)) {
            reconnectWatchdog.start();
        }
        String currentState = getCurrentConnectionState();
        Log.e("PostAuthFrag", "initViews(), restored state: " + currentState);
        // Maps the restored state to a button state. NOPROCESS leaves the button as it is and
        // CONNECTED sets UNCHECKED. Any other state, for example "AUTH" after a rotation during a
        // connect, sets WAITING_CONN_REQUEST, which disables the button.
        int restoreConnectAction;
        switch (currentState) {
            case "NOPROCESS":
                restoreConnectAction = 0;
                break;
            case "CONNECTED":
                restoreConnectAction = 1;
                break;
            default:
                restoreConnectAction = -1;
        }
        switch (restoreConnectAction) {
            case 0:
                // don't need to see annoying connect progress
                break;
            case 1:
                // no progress, no highlighted connector
                setConnectionStateAttrs(ConnectStateAttributes.UNCHECKED);
                break;
            default:
                setConnectionStateAttrs(ConnectStateAttributes.WAITING_CONN_REQUEST);
        }

        // The step view is shown first and the restored state is then replayed. For NOPROCESS and
        // CONNECTED, updateConnectionState hides the view again, so it stays visible only for
        // in-progress states; for CONNECTED the button ends as VPN_CONNECTED.
        showConnectionStates();
        updateConnectionState(currentState);

        connectionStateReceiver = new ConnectionStateReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Launcher.CONNECTION_STATE_FILTER);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectionStateReceiver,
                new IntentFilter(filter));

        // Each state string is saved before it is applied, so a rebuilt view restores the latest
        // state through getCurrentConnectionState.
        connectionStateReceiver.getMessageBus().toObservable().subscribe(new DefaultObserver<String>() {
            @Override
            public void onNext(String value) {
                Log.e("PostAuthFrag", "value: " + value);
                preferences.putString("CONNECTION_STATE", value);
                updateConnectionState(value);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * The button label depends on policy acceptance. After acceptance it shows the stored buy text
     * (my_acc_title by default); before acceptance it shows registration_title, matching the
     * go_to_paid branch of onClick.
     */
    @Override
    protected void initContent() {
        super.initContent();
        if (User.getUser(AccountManager.get(getActivity())) != null) {
            userEmail.setText(User.getUser(AccountManager.get(getActivity())).getEmail());
        }
        if (Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {
            myAccount.setText(preferences.getString(Utils.Constants.BUTTON_BUY_TEXT, getResources().getString(R.string.my_acc_title)));
        } else {
            myAccount.setText(R.string.registration_title);
        }

        // ANDROID_ID is the device id that sendRequestForServerListWithParams sends with the
        // parameterised server request.
        deviceId = Secure.getString(getActivity().getContentResolver(),
                Secure.ANDROID_ID);

        Log.e("deviceId = ", deviceId);
        // The interstitial gets its unit id here; workWithResponse later passes it to
        // logic.checkAdCounters.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_banner));


    }

    private void setupContent() {
        // The avatar title switches to its connected text only when the OpenVPN service is
        // running, the Launcher's service is absent or no longer starting, and the last VPN status
        // exists and is not LEVEL_NOTCONNECTED.
        if (Utils.isServiceRunning(OpenVPNService.class.getName(), getActivity()) && (((Launcher) getActivity()).getService() == null || !((Launcher) getActivity()).getService().mStarting) && VpnStatus.lastState != null && VpnStatus.lastState != VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED) {
            Log.e("lastState", VpnStatus.lastState.toString());
            avatarTitle.setText(R.string.avatar_title);
        }
        // The receiver posts its results through a Handler bound to this thread's looper and
        // targets this fragment; finishConnection passes it to appLevel.disconnectFromVPN.
        receiver = new AppResultReceiver(new Handler());
        receiver.setReceiver(this);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

    }

    @Override
    protected int getHeaderIconsPolicy() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // connect_to connects when the button is UNCHECKED and there is a stored user or the
        // policy is not yet accepted. In any other case the press cancels, so an UNCHECKED button
        // with the policy accepted and no user only runs the teardown.
        switch (v.getId()) {
            case R.id.connect_to:
                Log.e("PostAuthFrag", "connect_to clicked... connectStateAttributes: " + connectStateAttributes);
                if (connectStateAttributes == ConnectStateAttributes.UNCHECKED &&
                        (User.getUser(AccountManager.get(getActivity())) != null || !Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false))) {
                    startConnection(false);
                } else {
                    //disconnect pending VPN connection or user disconnect request
                    preferences.putBoolean(CONNECT_QUERIED, false);
                    preferences.putString("CONNECTION_STATE", "");
                    finishConnection();
                    showLocation(currentLocationModel);
                }
                break;
            case R.id.go_to_paid:
                // Before the policy is accepted, this button leads to registration: the stored
                // server is cleared, any connection is dropped, the activity is replaced by
                // PrivacyPolicyActivity, and FIRST_CONNECTION is reset so the next connect skips
                // the ad. After acceptance it records the click and opens the payment screen.
                if (!Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {
                    serverName.setText(null);
                    preferences.putString(Constants.SERVER_NAME, "");
                    finishConnection();
                    startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
                    getActivity().finish();
                    preferences.putBoolean(FIRST_CONNECTION, true);
                } else {
                    logic.clickAnalytics(getActivity());
                    logic.setNotFirstLaunchSecondScreen(preferences);
                    logic.commitPaymentFragment((Launcher) getActivity());
                    AppsFlyerHelper.sendButtonClick(getActivity(), getString(R.string.apps_flyer_click_event));
                }
                break;
            case R.id.corp_email:
                logic.sendEmail(getActivity());
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Only the deep-hide box is wired to this listener; its new checked value goes to logic
     * together with the Launcher.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Launcher launcher = (Launcher) getActivity();
        switch (buttonView.getId()) {
            case R.id.btn_deep_hide:
                logic.setDeepHideMode(isChecked, launcher);
                break;
        }
    }

    /**
     * Sets the button to UNCHECKED, drops any ad waiting to be shown, saves NOPROCESS, asks
     * AppLevel to disconnect and brings the location block back. It does not touch the watchdog or
     * CONNECT_QUERIED; handleServerSelected stops the watchdog and the connect_to cancel path
     * clears the flag.
     */
    public void finishConnection() {
        Log.e("PostAuthFrag", "finishConnection()");
        setConnectionStateAttrs(ConnectStateAttributes.UNCHECKED);
        adHelper.cancelShowAdsTask();
        preferences.putString("CONNECTION_STATE", "NOPROCESS");
        appLevel.disconnectFromVPN(receiver);
        hideConnectionStates();
    }

    /**
     * The ad is skipped when the watchdog triggers the connect, when the priority is BOUGHT, or
     * when FIRST_CONNECTION is true (its default). For example, a FREE user with FIRST_CONNECTION
     * false who presses connect gets noAdShow false: the button goes to WAITING_CONN_REQUEST
     * (disabled), AdHelper queries an ad, and the connect itself happens in onFinish.
     */
    public void startConnection(boolean watchdog) {
        Log.e("PostAuthFrag", "startConnection(), watchdog: " + watchdog);
        int priority = preferences.getInt(Constants.SERVER_PRIORITY, Utils.Constants.Priorities.FREE_PRIORITY);
        boolean noAdShow = watchdog || priority == Utils.Constants.Priorities.BOUGHT_PRIORITY || preferences.getBoolean(FIRST_CONNECTION, true);
        if (noAdShow) {
            doConnectToVPN();
        } else {
            setConnectionStateAttrs(ConnectStateAttributes.WAITING_CONN_REQUEST);
            adHelper.queryAd();
        }
    }

    /**
     * Below Lollipop, the flag is saved and the watchdog started here. On newer versions this path
     * leaves that to handleConnectionRequestOk, which does the same two steps.
     */
    private void doConnectToVPN() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            preferences.putBoolean(CONNECT_QUERIED, true);
            reconnectWatchdog.start();
        }
        Log.e("PostAuthFragment", "doConnectToVPN");
        appLevel.connectToVPN();
    }

    /**
     * Tears down first, so the button is UNCHECKED and the state NOPROCESS before startConnection
     * decides about the ad; passing watchdog=true skips the ad.
     */
    public void reConnect(boolean watchdog) {
        Log.e("PostAuthFrag", "reConnect(), watchdog: " + watchdog);
        finishConnection();
        startConnection(watchdog);
    }

    /**
     * The form used by handleServerSelected, where the usual ad rules apply.
     */
    public void reConnect() {
        reConnect(false);
    }

    /**
     * Swaps the step block for the location block and rewinds the indicator to position 0 with
     * empty text, so the next attempt starts from the first step.
     */
    public void hideConnectionStates() {
        locationContainer.setVisibility(View.VISIBLE);
        stepContainer.setVisibility(View.GONE);
        stepCounter = 0;
        stepIndicator.setCurrentStepPosition(stepCounter);
        stepText.setText("");
    }

    /**
     * Also clears adHelperDuringSteppingNotified for the new attempt.
     */
    public void showConnectionStates() {
        adHelperDuringSteppingNotified = false;
        locationContainer.setVisibility(View.GONE);
        stepContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Maps OpenVPN state names onto the step view. Only AUTH, CONNECTED and RESOLVE move the
     * indicator; the other states only change the text, and unknown strings are ignored.
     * Everything except the watchdog stop is skipped while the fragment is detached, because
     * getString and resource lookups need an attached fragment.
     */
    private void updateConnectionState(String value) {
        Log.e("PostAuthFragment", "updateConnectionState(), value: " + value);
        //stop reconnectWatchdog
        if ("CONNECTED".equals(value)) {
            reconnectWatchdog.stop();
        }

        if (isAdded()) {
            if (value.equals("CONNECTING")) {
                stepText.setText(R.string.state_connecting);
            } else if (value.equals("WAIT")) {
                showConnectionStates();
                stepText.setText(R.string.state_wait);
            } else if (value.equals("AUTH")) {
                nextStepIndicator(new VpnConnectionStep(VpnConnectionStep.ConnectionSteps.AUTHENTICATING, getString(R.string.state_auth)));
            } else if (value.equals("GET_CONFIG")) {
                stepText.setText(R.string.state_get_config);
            } else if (value.equals("ASSIGN_IP")) {
                stepText.setText(R.string.state_assign_ip);
            } else if (value.equals("ADD_ROUTES")) {
                stepText.setText(R.string.state_add_routes);
            } else if (value.equals("CONNECTED")) {
                // The indicator is moved to CONNECTED and then rewound at once by
                // hideConnectionStates. The button becomes VPN_CONNECTED: highlighted, with
                // Disconnect text and white location text.
                nextStepIndicator(new VpnConnectionStep(VpnConnectionStep.ConnectionSteps.CONNECTED, getString(R.string.state_connected)));
                hideConnectionStates();
                setConnectionStateAttrs(ConnectStateAttributes.VPN_CONNECTED);
                Log.e("PostAuthFrag", "connectTo.setBackground");
                if (!adHelperDuringSteppingNotified) {
                    adHelperDuringSteppingNotified = true;
                }
            } else if (value.equals("DISCONNECTED")) {
                // DISCONNECTED rewinds the indicator but keeps the step view visible and leaves
                // the button state unchanged.
                stepText.setText(R.string.state_disconnected);
                stepCounter = 0;
                stepIndicator.setCurrentStepPosition(stepCounter);
            } else if (value.equals("RECONNECTING")) {
                stepText.setText(R.string.state_reconnecting);
            } else if (value.equals("EXITING")) {
                stepText.setText(R.string.state_exiting);
                Log.e("OpenVPN update", "EXITING");
            } else if (value.equals("RESOLVE")) {
                // RESOLVE marks the start of a connection: the step view appears and the button
                // moves to CONNECTION_PROGRESS, which is enabled with Disconnect text so the user
                // can cancel.
                showConnectionStates();
                setConnectionStateAttrs(ConnectStateAttributes.CONNECTION_PROGRESS);
                nextStepIndicator(new VpnConnectionStep(VpnConnectionStep.ConnectionSteps.RESOLVING_HOST_NAMES, getString(R.string.state_resolve)));
            } else if (value.equals("TCP_CONNECT")) {
                stepText.setText(R.string.state_tcp_connect);
            } else if (value.equals("NONETWORK")) {
                stepText.setText(R.string.state_network_wait);
            } else if (value.equals("NOPROCESS")) {
                setConnectionStateAttrs(ConnectStateAttributes.UNCHECKED);
                hideConnectionStates();
            }
        }
    }

    /**
     * Advances by exactly one from stepCounter, whatever position the indicator shows.
     */
    private void nextStepIndicator(@StringRes int text) {
        stepText.setText(text);
        stepCounter++;
        stepIndicator.setCurrentStepPosition(stepCounter);
    }

    /**
     * Moves forward only, so a step at or below the current position is ignored; for example, a
     * late RESOLVE after AUTH does not move the indicator back. Rewinding happens through
     * hideConnectionStates or DISCONNECTED.
     */
    private void nextStepIndicator(VpnConnectionStep step) {
        if (stepIndicator.getCurrentStepPosition() < step.getStep()) {
            stepIndicator.setCurrentStepPosition(step.getStep());
            stepText.setText(step.getStateMessage());
        }
    }

    /**
     * Hides the step view once stepCounter reaches 5.
     */
    private void clearStepIndicator() {
        if (stepCounter >= 5) {
            hideConnectionStates();
        }
    }

    /**
     * ServersDBManager calls this with the cached servers, and they go to the Launcher's server
     * list.
     */
    @Override
    public void onServersFromDB(ArrayList<ServerModel> servers) {
        Log.e("onServersFromDB", "PostAuthorizationFragment");
        Log.e("onServersFromDB", servers.toString());
        ((Launcher) getActivity()).updateServerList(servers);
    }

    /**
     * Shows the stored real location at once, then fetches the current one on an io thread, trying
     * twice in all because of retry(1). Success saves and shows the new location; failure leaves
     * the stored one on screen.
     */
    private void defineLocation() {
        showRealSavedLocation();
        Single<LocationModel> resolveCountry = Single.create(new SingleOnSubscribe<LocationModel>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<LocationModel> emitter) throws Exception {
                // The blocking call's exceptions go through tryOnError, which drops them when the
                // subscriber has already been disposed instead of passing them to RxJava's global
                // error handler.
                try {
                    emitter.onSuccess(Communicator.getLocationServer().getLocation());
                } catch (Throwable throwable) {
                    emitter.tryOnError(throwable);
                }
            }
        });
        resolveCountry
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        defineLocationTask = disposable;
                    }
                })
                .retry(1L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LocationModel>() {
                    @Override
                    public void accept(LocationModel locationModel) throws Exception {
                        currentLocationModel = locationModel;
                        saveRealLocation(currentLocationModel);
                        showRealSavedLocation();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showRealSavedLocation();
                    }
                });
    }

    @Override
    public void onSuccess(int operationTag, Object successObject, Bundle additional) {
        AccountManager am = AccountManager.get(getActivity());
        switch (operationTag) {
            case ServerResponse.PARAM_ID:
                ServerResponse response = (ServerResponse) successObject;
                appLevel.setChangesAfterResponse(response);
                // A dbg value of 1 turns on the on-screen console and AdHelper's debug mode; any
                // other value turns both off.
                boolean debug = response.getDbg() == 1;
                Log.e("PostAuthFrag", "dbg: " + debug);
                console.setVisibility(debug ? View.VISIBLE : View.GONE);
                adHelper.setupDebug(debug);
                adHelper.setupDelay(response.getAdDelay());
                appLevel.getAccessByLevelAfterResponse(response);
                hideProgress();
                Logger.log("servers with params");
                break;
            case ServerResponse.ID:
                if (successObject != null) {
                    final ServerResponse serverResponse = (ServerResponse) successObject;
                    workWithResponse(serverResponse);
                    // A bundle means onActivityCreated found a stored account that matches a
                    // device account. Without one, and with the policy accepted, GET_ACCOUNTS is
                    // requested and the device's Google email is registered with a default
                    // password derived from that email.
                    if (additional != null) {
                        sendRequestOnRegistration(serverResponse.getRegistrationUrl(), additional.getString(Constants.EMAIL), additional.getString(Constants.PASSWORD));
                        Log.e("registration", additional.getString(Constants.EMAIL));
                    } else if (Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {
                        RxPermissions rxPermissions = new RxPermissions(getActivity());
                        rxPermissions.request(Manifest.permission.GET_ACCOUNTS)
                                .subscribe(new DisposableObserver<Boolean>() {
                                    @Override
                                    public void onNext(Boolean isGranted) {
                                        if (isGranted) {
                                            // getEmailFromBindingGoogleAccount rescans the
                                            // accounts on each of these calls.
                                            if (getEmailFromBindingGoogleAccount() != null) {
                                                sendRequestOnRegistration(serverResponse.getRegistrationUrl(), getEmailFromBindingGoogleAccount(), Utils.getDefaultPassword(getEmailFromBindingGoogleAccount()));
                                                Log.e("registration", getEmailFromBindingGoogleAccount());
                                            } else {
                                                Toast.makeText(getActivity(), R.string.google_acc_not_find, Toast.LENGTH_SHORT).show();
                                                hideProgress();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), R.string.permissions_denied, Toast.LENGTH_SHORT).show();
                                            hideProgress();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                }
                break;
            // Registration reply. REGISTRATION_COMPLETED is set even when the reply carries an
            // error, so onActivityCreated no longer takes the registration path afterwards.
            case 13:
                hideProgress();
                preferences.putBoolean(Constants.REGISTRATION_COMPLETED, true);
                final RegAuthResponse regData = (RegAuthResponse) successObject;


                // An error value of -1 means success here; any other value shows the error dialog.
                if (regData.getError() != -1) {
                    InfoDialog alertError = new InfoDialog(getActivity());
                    alertError.setText(getString(R.string.registration_error));
                    alertError.setColor(getResources().getColor(R.color.blue_color));
                    alertError.show();
                } else {
                    Logger.logAccountManager(AccountManager.get(getActivity()));
                    // Old accounts of the app's type are removed before the new one is saved.
                    // saveAccount runs from each removal callback, so with two old accounts it
                    // runs twice; with none it runs once, directly.
                    Account[] accounts = am.getAccountsByType(Constants.COM_MELTENOR);

                    if (accounts.length > 0) {
                        for (int i = 0; i < accounts.length; i++) {
                            am.removeAccount(accounts[i], new AccountManagerCallback<Boolean>() {

                                @Override
                                public void run(AccountManagerFuture<Boolean> future) {
                                    if (future.isDone()) {
                                        saveAccount(additional, regData, am);
                                    }
                                }
                            }, null);
                        }
                    } else {
                        saveAccount(additional, regData, am);
                    }

                }
                break;
        }
    }

    /**
     * The account is named after the email in the bundle built by sendRequestOnRegistration, not
     * the email in the reply. The parameterised server list is then requested, and that request
     * reads the user saved here.
     */
    private void saveAccount(Bundle additional, RegAuthResponse regData, AccountManager am) {
        Log.e("registration", regData.toString());
        Account account = new Account(additional.getString(Constants.EMAIL), Constants.COM_MELTENOR);
        User.saveUserData(regData, am, account);
        userEmail.setText(regData.getUserEmail());
        sendRequestForServerListWithParams();
    }

    /**
     * When the flag under preferenceTag is false, the server's message is shown if it is
     * non-empty; when the flag is true, the local string textResId is shown instead. A false flag
     * with no message shows nothing.
     */
    public void showDialogMessage(ServerResponse response, String preferenceTag, int textResId) {
        if (!preferences.getBoolean(preferenceTag) && (response.getMessage() != null && !response.getMessage().isEmpty())) {
            logic.showMessage(response.getMessage(), getActivity());
        } else if (preferences.getBoolean(preferenceTag)) {
            InfoDialog alert = new InfoDialog(getActivity());
            alert.setText(getResources().getString(textResId));
            alert.show();
        }
    }

    /**
     * Saves the hosts, paths and URLs from the reply for later requests and passes the ad counters
     * to logic along with the interstitial. A fresh preferences handle on the same file replaces
     * the old one first.
     */
    private void workWithResponse(ServerResponse response) {
        if (response != null) {
            preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());

            preferences.putString(Utils.Constants.HOST_SHARED, response.getHost());
            preferences.putString(Utils.Constants.PATH_SHARED, response.getPath());
            preferences.putString(Utils.Constants.REDIRECT, response.getRedirect());
            preferences.putString(Utils.Constants.URL_TASK, response.getUrlTask());
            preferences.putString(Utils.Constants.CHECKING_LOGIN_SHARED, response.getPathCheckingLogin());
            preferences.putString(Utils.Constants.REGISTRATION_URL, response.getRegistrationUrl());
            logic.checkAdCounters(response, preferences, interstitialAd);
            serversDownloaded = true;
        }
    }

    @Override
    public void onError(int operationTag, Bundle additional, Object object) {
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.servers_not_loaded), Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    public AppResultReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(AppResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

    }

    /**
     * The reply reaches onSuccess under ServerResponse.ID with this bundle as additional; null
     * means no stored credentials.
     */
    void sendRequestForServerListWithoutParams(Bundle bundle) {
        Communicator.getServers().getServersWithoutParameters(Locale.getDefault().getLanguage(), new SimpleFragmentCallback<>(this, ServerResponse.ID, bundle));
    }

    /**
     * Sends the stored user's credentials when a user exists, a guest login when the policy is not
     * accepted, and nothing when the policy is accepted but no user is saved. The reply arrives
     * under PARAM_ID. The getActivity() check skips the request when the fragment is detached, for
     * example when saveAccount runs from a removal callback after the screen has gone.
     */
    public void sendRequestForServerListWithParams() {
        Log.e("PostAuthFrag", "sendRequestForServerListWithParams");
        if (getActivity() != null) {
            if (User.getUser(AccountManager.get(getActivity())) != null) {
                Communicator.getServers().getServersWithParameters(User.getUser(AccountManager.get(getActivity())).getUsername(), Constants.VPNKEYWORD, Locale.getDefault().getLanguage(), getResources().getString(R.string.vpnos), deviceId, new SimpleFragmentCallback<>(this, ServerResponse.PARAM_ID, null));
            } else if (!Hawk.get(Constants.PRIVACY_POLICY_ACCEPTED, false)) {
                Communicator.getServers().getServersWithParameters("android_guest", "GUEST_PASSWORD_PLACEHOLDER", Locale.getDefault().getLanguage(), getResources().getString(R.string.vpnos), deviceId, new SimpleFragmentCallback<>(this, ServerResponse.PARAM_ID, null));
            }

        }

    }

    /**
     * Returns the name of the last Google account that matches the email pattern, or null when
     * none does; with two matching accounts, the later one in the array is returned.
     */
    private String getEmailFromBindingGoogleAccount() {
        String mail = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager manager = AccountManager.get(getActivity());
        Account[] accounts = manager.getAccountsByType(Constants.GOOGLE_TYPE_ACCOUNT);
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                mail = account.name;
                Log.e("google account", mail);
            }
        }
        return mail;
    }

    /**
     * True only when email equals the name of a Google account that is also a well-formed email;
     * the loop stops at the first match.
     */
    private boolean accountIsValid(String email, AccountManager manager) {
        boolean isValid = false;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getActivity());
        Account[] accounts = accountManager.getAccountsByType(Constants.GOOGLE_TYPE_ACCOUNT);
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                if (email.equals(account.name)) {
                    isValid = true;
                    break;
                }
            }
        }
        return isValid;
    }

    /**
     * Sets the registration URL on Communicator before calling it. The call is authorised with
     * credentials that Network.encodeCredentialsForBasicAuthorization builds from two string
     * resources. The email and password travel back in the callback bundle, so tag 13 and
     * saveAccount know which account to create.
     */
    private void sendRequestOnRegistration(String url, String email, String password) {
        showProgress();
        Communicator.setRegistrationUrl(url);
        Communicator.getNewRegistration().newRegistration(Network.encodeCredentialsForBasicAuthorization(getString(R.string.default_email), getString(R.string.default_pass)),
                Secure.getString(getActivity().getContentResolver(), Secure.ANDROID_ID), email, Locale.getDefault().getLanguage(),
                password, getResources().getString(R.string.vpnos), new SimpleFragmentCallback<RegAuthResponse>(this, 13, new CommonBundleBuilder()
                        .putString(Constants.EMAIL, email)
                        .putString(Constants.PASSWORD, password)
                        .build()));
    }

    /**
     * The null check matters because the dialog exists only after the registration path in
     * onActivityCreated has run.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Does nothing outside the registration path, where no dialog was ever created.
     */
    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onLocationUpdated() {

    }

    /**
     * Cancels any running lookup, then shows the given location, or starts a fresh lookup when it
     * is null, for example after the first lookup failed.
     */
    public void showLocation(LocationModel locationModel) {
        defineLocationTask.dispose();
        if (locationModel != null) {
            location.setText(locationModel.getCountry() + " " + locationModel.getCity());
            ipAddress.setText(locationModel.getQuery());
        } else {
            defineLocation();
        }
    }

    /**
     * Picking a server shows its IP and country at once, stops the watchdog and reconnects through
     * reConnect(false), so the ad rules apply.
     */
    public void handleServerSelected(ServerModel server) {
        defineLocationTask.dispose();
        reconnectWatchdog.stop();
        ipAddress.setText(server.getIp());
        location.setText(server.getCountry());
        serverName.setText(server.getCountry() + ", " + server.getCity());
        reConnect();
    }

    /**
     * Shows country and city separated by a space, for example "Country City"; when nothing is
     * stored, both are empty and the text is a single space.
     */
    public void showRealSavedLocation() {
        String city = preferences.getString(Constants.REAL_CITY, "");
        String country = preferences.getString(Constants.REAL_COUNTRY, "");
        String ip = preferences.getString(Constants.REAL_IP, "");
        String wrapLocation = country + " " + city;
        location.setText(wrapLocation);
        ipAddress.setText(ip);
    }

    /**
     * getQuery() is saved as the IP, the same field that showLocation displays as the address.
     */
    public void saveRealLocation(LocationModel locationModel) {
        preferences.putString(Constants.REAL_CITY, locationModel.getCity());
        preferences.putString(Constants.REAL_COUNTRY, locationModel.getCountry());
        preferences.putString(Constants.REAL_IP, locationModel.getQuery());
    }

    /**
     * AdHelper calls this when its ad step ends, and only then does the ad path of startConnection
     * start the VPN.
     */
    @Override
    public void onFinish() {
        doConnectToVPN();
    }

    /**
     * The console is visible only when the last parameterised server reply had dbg set to 1.
     */
    public void writeToConsole(String str) {
        console.setText(str);
        Log.e("PostAuthFrag", str);
    }

    /**
     * The connection request was accepted. The button stays enabled with Disconnect text so the
     * user can cancel, and the watchdog starts with CONNECT_QUERIED saved so that a rebuilt view
     * starts it again.
     */
    public void handleConnectionRequestOk() {
        setConnectionStateAttrs(ConnectStateAttributes.CONNECTION_PROGRESS);
        preferences.putBoolean(CONNECT_QUERIED, true);
        reconnectWatchdog.start();
    }

    /**
     * Setting UNCHECKED first makes the same call inside finishConnection do nothing; the saved
     * real location then replaces any server location on screen.
     */
    public void handleConnectionRequestCanceled() {
        setConnectionStateAttrs(ConnectStateAttributes.UNCHECKED);
        finishConnection();
        showRealSavedLocation();
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it stores the new state, then takes the
     * button's enabled flag, label and background, and the colour of the four location views, from
     * the enum entry.
     */
    private void setConnectionStateAttrs(ConnectStateAttributes connectionButtonState) {
        Log.e("PostAuthFrag", "setConnectionButtonState(), state: " + connectionButtonState);
        if (connectStateAttributes != connectionButtonState) {
            connectStateAttributes = connectionButtonState;
            connectTo.setEnabled(connectionButtonState.enabled);
            connectTo.setText(connectionButtonState.getConnectionButtonText());
            connectTo.setBackgroundResource(connectionButtonState.getConnectionButtonBackground());
            //location state views color change
            int colorInt = ContextCompat.getColor(getActivity(), connectionButtonState.getLocationStateColor());
            for (TextView view : locationStateViews) {
                view.setTextColor(colorInt);
            }
        }
    }

    /**
     * Each entry fixes three flags. checked picks Disconnect over Connect text, enabled sets
     * whether the button can be pressed, and highlighted picks the pressed background and white
     * location text. For example, WAITING_CONN_REQUEST shows Disconnect but disabled while an ad
     * is pending, and only VPN_CONNECTED is highlighted.
     */
    private enum ConnectStateAttributes {
        UNCHECKED(false, true, false),
        WAITING_CONN_REQUEST(true, false, false),
        CONNECTION_PROGRESS(true, true, false),
        VPN_CONNECTED(true, true, true),
        ;

        public final boolean checked;
        public final boolean enabled;
        public final boolean highlighted;

        ConnectStateAttributes(boolean checked, boolean enabled, boolean highlighted) {
            this.checked = checked;
            this.enabled = enabled;
            this.highlighted = highlighted;
        }

        @StringRes
        public int getConnectionButtonText() {
            return checked ? R.string.disconnect_title : R.string.connect_to_title;
        }

        @DrawableRes
        public int getConnectionButtonBackground() {
            return highlighted ? R.drawable.button_pressed_back : R.drawable.button_def_selector;
        }

        /**
         * Location text is white when highlighted and the platform's secondary light text colour
         * otherwise.
         */
        @ColorRes
        private int getLocationStateColor() {
            return highlighted ? android.R.color.white : android.R.color.secondary_text_light;
        }
    }
}
