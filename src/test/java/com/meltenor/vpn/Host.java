package com.meltenor.vpn;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltenor.vpn.fragments.PaymentFragment;
import com.orhanobut.hawk.Hawk;
import com.rallezo.tool.core.Preferences;
import com.valtavo.backend.BackendServer;
import com.yandex.metrica.YandexMetrica;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part under Robolectric, as Android would: a new process of the app, the
 * backend stand-in on 127.0.0.1 with the settings pointing the app at it, the engine's binder for
 * bindService, the activities and services the app started, the user on the device, the VPN
 * consent, and screenshots of what is shown; with the few waits and reads the tests share.
 */
public final class Host {

    public static BackendServer backend;
    /** The activities Host built and has not destroyed yet. */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private Host() {
    }

    public static void startBackend() throws IOException {
        backend = new BackendServer(null);
        int port = backend.start(0);
        System.setProperty("backend.servers.url", "http://127.0.0.1:" + port + "/servers");
        System.setProperty("backend.geolocation.url", "http://127.0.0.1:" + port + "/json");
    }

    /**
     * Destroys the activities Host built, so that their network answers and timers end with the
     * test, and stops the backend stand-in. Every test class that uses Host calls it after each test.
     */
    public static void tearDown() {
        while (!activities.isEmpty()) {
            ActivityController<? extends Activity> controller = activities.remove(0);
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
        if (backend != null)
            backend.stop();
        backend = null;
    }

    /**
     * A new process of the app, as Android starts one for a run: the app's and the stand-ins' static
     * state as when first loaded, the backend stand-in started and the engine bound; returns the engine.
     */
    public static OpenVPNService startFresh() throws IOException {
        Launcher.connectionState = 0;
        VpnStatus.lastState = VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED;
        FirebaseAnalytics.EVENTS.clear();
        YandexMetrica.EVENTS.clear();
        AppsFlyerLib.EVENTS.clear();
        startBackend();
        return bindEngine();
    }

    /**
     * A new process of the app for each test (startFresh), ended by tearDown after it; engine is the
     * bound engine.
     */
    public static final class Fresh extends ExternalResource {
        public OpenVPNService engine;

        @Override
        protected void before() throws IOException {
            engine = startFresh();
        }

        @Override
        protected void after() {
            tearDown();
        }
    }

    /**
     * Hands the engine service's binder to bindService with its START_SERVICE action, and returns
     * the service.
     */
    public static OpenVPNService bindEngine() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenVPNService.class)
                .setAction("de.blinkt.openvpn.START_SERVICE");
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), OpenVPNService.class),
                service.onBind(intent));
        return service;
    }

    /**
     * Starts the next service the app asked for, of the given class, or returns null.
     */
    public static <T extends Service> T startService(Class<T> serviceClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !serviceClass.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null)
            return null;
        ServiceController<T> controller = Robolectric.buildService(serviceClass, intent).create();
        controller.startCommand(0, 1);
        return controller.get();
    }

    /**
     * Starts the manifest's MAIN/LAUNCHER activity, as the home screen does.
     */
    @SuppressWarnings("unchecked")
    public static Activity startMainActivity() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start((Class<? extends Activity>) Class.forName(info.activityInfo.name), main);
    }

    /**
     * Creates and shows the activity that the given one started last, or returns null.
     */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            return null;
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Creates and shows the activity for the intent (Launcher's own when null); tearDown destroys it.
     */
    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /**
     * Starts Launcher as the launcher would.
     */
    public static Launcher buildLauncher() {
        return start(Launcher.class, null);
    }

    /**
     * Starts Launcher for a user who accepted the policy, with the given Google account (none when
     * null); with an account, waits until the app registered them and got the registered level.
     */
    public static Launcher startAccepted(String googleEmail) throws Exception {
        addUser(googleEmail);
        Launcher launcher = buildLauncher();
        if (googleEmail != null)
            waitFor(priority(2));
        return launcher;
    }

    /**
     * A user of the device who accepted the policy in an earlier run: the device's ANDROID_ID,
     * GET_ACCOUNTS granted, and their Google account (none when null).
     */
    public static void addUser(String googleEmail) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        if (googleEmail != null)
            shadowOf(AccountManager.get(app)).addAccount(new Account(googleEmail, "com.google"));
        Hawk.put("PRIVACY_POLICY_ACCEPTED", true);
    }

    /**
     * Starts Launcher as the launcher would, and waits until the drawer lists the servers' countries.
     */
    public static Launcher startLauncher() throws Exception {
        Launcher launcher = buildLauncher();
        final ExpandableListView list = (ExpandableListView) launcher.findViewById(R.id.lv_country);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListAdapter adapter = list.getExpandableListAdapter();
                return adapter != null && adapter.getGroupCount() > 0;
            }
        });
        return launcher;
    }

    /**
     * Answers the VPN consent activity the app started for a result with OK.
     */
    public static void answerConsent(Activity activity) {
        idle(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
    }

    /**
     * Answers the VPN consent, then hands the engine start the app sent (the intent with the
     * profile) to the bound engine; returns the profile.
     */
    public static VpnProfile answerConsentAndStartEngine(Activity activity, OpenVPNService engine) throws Exception {
        answerConsent(activity);
        return startEngine(engine);
    }

    /**
     * Hands the engine start the app sent (the intent with the profile) to the bound engine;
     * returns the profile.
     */
    public static VpnProfile startEngine(OpenVPNService engine) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] start = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i = shadowOf(app).getNextStartedService(); i != null && start[0] == null;
                     i = shadowOf(app).getNextStartedService())
                    if (i.hasExtra("de.blinkt.openvpn.PROFILE"))
                        start[0] = i;
                return start[0] != null;
            }
        });
        engine.onStartCommand(start[0], 0, 1);
        return (VpnProfile) start[0].getSerializableExtra("de.blinkt.openvpn.PROFILE");
    }

    /**
     * Runs the main looper, with real time passing for the network, until the condition holds; fails
     * the test when it does not within 30 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        do {
            idle(0);
            if (condition.call())
                return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        fail("the condition did not hold within 30 s");
    }

    /**
     * The app's preferences of Launcher.
     */
    public static Preferences preferences() {
        return new Preferences(RuntimeEnvironment.getApplication(), Launcher.class.getSimpleName());
    }

    /**
     * Whether the server priority (the level) the app stored from the backend's answer is the given one.
     */
    public static Callable<Boolean> priority(final int priority) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return preferences().getInt("SERVER_PRIORITY") == priority;
            }
        };
    }

    /**
     * Lets the given time pass on the main looper.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The text of the activity's TextView with the given id.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of the latest dialog's message view (tv_text), or null when it has none.
     */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.tv_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The fragment Launcher shows.
     */
    public static android.app.Fragment current(Launcher launcher) {
        return launcher.getCompositeFragmentManager().getCurrent();
    }

    /**
     * Asserts that Launcher shows the payment, opened by a click the analytics counted as a My account
     * click, with the given AppsFlyer event.
     */
    public static void assertPaymentOpened(Launcher launcher, String appsFlyerEvent) {
        assertTrue(current(launcher) instanceof PaymentFragment);
        assertTrue(FirebaseAnalytics.EVENTS.contains("button_click"));
        assertTrue(YandexMetrica.EVENTS.contains("my_account_click"));
        assertTrue(AppsFlyerLib.EVENTS.contains(appsFlyerEvent));
    }

    /**
     * The started service intent with the given INTENT_TAG, or null.
     */
    public static Intent startedService(int tag) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            if (intent.getIntExtra("INTENT_TAG", -1) == tag)
                return intent;
        return null;
    }

    /**
     * Draws the activity's window into target/screens/name.png and returns the file.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsoluteFile();
    }
}
