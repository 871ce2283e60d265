package com.meltenor.vpn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltenor.vpn.fragments.BannerFragment;
import com.meltenor.vpn.fragments.PaymentFragment;
import com.yandex.metrica.YandexMetrica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.blinkt.openvpn.core.OpenVPNService;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 (corporate e-mail), 14 (info banner) and 15 (reconnect watchdog), at the free level.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAndWatchdogTest {

    private Application app;
    private OpenVPNService engine;
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Launcher.connectionState = 0;
        FirebaseAnalytics.EVENTS.clear();
        YandexMetrica.EVENTS.clear();
        AppsFlyerLib.EVENTS.clear();
        Host.startBackend();
        engine = Host.bindEngine();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        Host.stopBackend();
    }

    /** Starts Launcher and waits for the free level's server list in the drawer. */
    private void startFree() throws Exception {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListView drawer = (ExpandableListView) launcher.findViewById(R.id.lv_country);
                return drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0;
            }
        }, 10000));
    }

    @Test
    public void corporateEmailOpensAMailChooser() throws Exception {
        startFree();
        launcher.findViewById(R.id.corp_email).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{app.getString(R.string.corp_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        shadowOf(app).checkActivities(true);
        launcher.findViewById(R.id.corp_email).performClick();
        assertEquals(app.getString(R.string.email_send_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoButtonOpensTheBannerWhoseBuyButtonOpensThePayment() throws Exception {
        startFree();
        launcher.findViewById(R.id.ib_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCompositeFragmentManager().getCurrent() instanceof BannerFragment);
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.banner_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) launcher.findViewById(R.id.indicator)).getChildCount());

        launcher.findViewById(R.id.button_buy_banner).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.getCompositeFragmentManager().getCurrent() instanceof PaymentFragment);
        assertTrue(FirebaseAnalytics.EVENTS.contains("button_click"));
        assertTrue(YandexMetrica.EVENTS.contains("my_account_click"));
        assertTrue(AppsFlyerLib.EVENTS.contains("Click on buy button from banner"));
    }

    @Test
    public void watchdogReconnectsWithoutConnectedWithin25Seconds() throws Exception {
        final TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return time;
            }
        });
        startFree();
        launcher.findViewById(R.id.connect_to).performClick();
        Intent consent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(consent, Activity.RESULT_OK, null);

        // the engine does not get connected
        time.advanceTimeBy(24, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        consent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());

        // this time the engine connects, which stops the watchdog
        shadowOf(app).clearStartedServices();
        shadowOf(launcher).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedService() != null;
            }
        }, 5000));
        engine.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.disconnect_title), ((TextView) launcher.findViewById(R.id.connect_to)).getText().toString());
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }
}
