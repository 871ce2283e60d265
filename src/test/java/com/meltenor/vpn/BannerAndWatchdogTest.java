/*
 * Drives the launcher under Robolectric through the corporate e-mail button, the info banner with
 * its buy button, and the reconnect watchdog. The watchdog test puts a TestScheduler in place of
 * RxJava's computation scheduler, so its timers follow advanceTimeBy instead of the wall clock,
 * and resetRx removes that hook after each test.
 */
package com.meltenor.vpn;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.meltenor.vpn.fragments.BannerFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 (corporate e-mail), 14 (info banner) and 15 (reconnect watchdog), at the free level.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAndWatchdogTest {

    @Rule
    public final Host.Fresh fresh = new Host.Fresh();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void corporateEmailOpensAMailChooser() throws Exception {
        Launcher launcher = Host.startLauncher();
        launcher.findViewById(R.id.corp_email).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        // The button wraps the mail intent in a chooser, so ACTION_CHOOSER is checked first and
        // the SEND intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{app.getString(R.string.corp_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With activity checking on, Robolectric throws when an activity no app can resolve is
        // started, and the screen must turn that into the email_send_error toast.
        shadowOf(app).checkActivities(true);
        launcher.findViewById(R.id.corp_email).performClick();
        assertEquals(app.getString(R.string.email_send_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoButtonOpensTheBannerWhoseBuyButtonOpensThePayment() throws Exception {
        Launcher launcher = Host.startLauncher();
        launcher.findViewById(R.id.ib_info).performClick();
        Host.idle(0);
        assertTrue(Host.current(launcher) instanceof BannerFragment);
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.banner_view_pager);
        // The test expects two banner pages and one indicator view per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) launcher.findViewById(R.id.indicator)).getChildCount());

        launcher.findViewById(R.id.button_buy_banner).performClick();
        Host.idle(0);
        Host.assertPaymentOpened(launcher, "Click on buy button from banner");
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
        Launcher launcher = Host.startLauncher();
        launcher.findViewById(R.id.connect_to).performClick();
        Host.answerConsent(launcher);

        // the engine does not get connected
        time.advanceTimeBy(24, TimeUnit.SECONDS);
        Host.idle(0);
        // At 24 of the 25 seconds nothing has been started yet, so the watchdog must not fire
        // early.
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        Host.idle(0);
        // At 25 seconds the watchdog retries; peek, unlike get, leaves that started request
        // queued.
        assertNotNull(shadowOf(launcher).peekNextStartedActivityForResult());

        // this time the engine connects, which stops the watchdog
        shadowOf(app).clearStartedServices();
        Host.answerConsentAndStartEngine(launcher, fresh.engine);
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        Host.idle(3000);
        assertEquals(app.getString(R.string.disconnect_title), Host.text(launcher, R.id.connect_to));
        // 60 seconds covers more than two 25-second periods, so a watchdog still running would
        // have fired at least once.
        time.advanceTimeBy(60, TimeUnit.SECONDS);
        Host.idle(0);
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
    }
}
