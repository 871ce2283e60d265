/*
 * Checks the helpers the screens rely on: how often a full-screen ad is shown, ending ad queries,
 * user names and default passwords built from an e-mail, price and server name parsing, server
 * filtering by priority, and switching the locale. RecordingAd stands in for an interstitial,
 * reports a fixed load state, counts shows and keeps the listener given to it, so AdmobUtils can
 * be called without real ads. Host.idle advances the main looper so delayed shows and ad timeouts
 * run on demand. The default locale is taken when each test instance is created and put back after
 * every test.
 */
package com.meltenor.vpn.utils;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.meltenor.vpn.Host;
import com.meltenor.vpn.models.ServerModel;
import com.rallezo.tool.core.Crypto;
import com.rallezo.tool.core.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 19: the app's helpers the jobs rest on (ad click counting, user names and passwords made
 * from the e-mail, prices, server lists, the locale switch).
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Taken when JUnit creates the instance for each test, so it is the locale in force before
     * that test ran.
     */
    private final Locale defaultLocale = Locale.getDefault();

    /**
     * Puts the saved locale back, because the locale test changes the process-wide default.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void interstitialShowsFromTheAfterClickEveryIntervalButNeverOnTheFirstTwo() {
        Preferences preferences = Host.preferences();
        RecordingAd loaded = new RecordingAd(true);
        ArrayList<Integer> shownOn = new ArrayList<Integer>();
        for (int click = 0; click <= 8; click++) {
            int before = loaded.shows;
            // Arguments 1 and 2 with the click number; the expected shows at clicks 3, 5 and 7 are
            // two apart and none falls on clicks 0 to 2.
            AdmobUtils.showFullScreenAd(1, 2, click, 300, loaded, preferences);
            // The show is posted with a 300 ms delay, so the looper is advanced by that much
            // before counting.
            Host.idle(300);
            if (loaded.shows > before)
                shownOn.add(click);
        }
        assertEquals(Arrays.asList(3, 5, 7), shownOn);
        // The stored click counter grows on every call, giving 9 after the nine calls from click 0
        // to 8.
        assertEquals(9, preferences.getInt("AD_CURRENT_COUNT_CLICK"));

        // An interval of 0 counts as 1; an ad not loaded yet shows once, when it loads.
        RecordingAd notLoaded = new RecordingAd(false);
        // Interval 0 is treated like 1, so click 3 is due; the ad is not loaded, so nothing is
        // shown yet.
        AdmobUtils.showFullScreenAd(2, 0, 3, 0, notLoaded, preferences);
        assertEquals(0, notLoaded.shows);
        // Firing the load callback by hand shows the pending ad once and then clears the listener,
        // which RecordingAd records as null.
        notLoaded.listener.onAdLoaded();
        assertEquals(1, notLoaded.shows);
        assertNull(notLoaded.listener);
    }

    /** A query again while the first load is pending: each query ends once, and the earlier wait does not time out later. */
    @Test
    public void adHelperEndsEachQueryOnce() throws Exception {
        // A one-element array, because the anonymous listener can only change captured values
        // through an object.
        final int[] finished = {0};
        AdHelper helper = new AdHelper(RuntimeEnvironment.getApplication(), new AdHelper.Listener() {
            public void onFinish() {
                finished[0]++;
            }
        });
        // A 200 ms delay; the second query arrives while the first is still pending.
        helper.setupDelay(200);
        helper.queryAd();
        helper.queryAd();
        Host.idle(0);
        // A real sleep of 500 ms, past the 200 ms delay, followed by an idle so any late timeout
        // would run now; onFinish must still have run exactly twice.
        Thread.sleep(500);
        Host.idle(0);
        assertEquals(2, finished[0]);
    }

    @Test
    public void userNameAndDefaultPasswordComeFromTheEmail() {
        String email = "jane.doe@example.com";
        // The name is the local part, a dot, and md5 of the e-mail joined to its own md5.
        assertEquals("jane.doe." + Crypto.md5(email + Crypto.md5(email)), Utils.getUserName(email));
        // The default password is the local part followed by the first six characters of md5 of a
        // fixed seed.
        assertEquals("jane.doe" + Crypto.md5("DEFAULT_PASSWORD_SEED").substring(0, 6), Utils.getDefaultPassword(email));
        // A local part over 30 characters is cut for the name and gives no default password.
        String longEmail = "abcdefghijklmnopqrstuvwxyz0123456789@example.com";
        // A 36-character local part is cut to its first 30 characters, while the md5 still uses
        // the whole e-mail.
        assertEquals("abcdefghijklmnopqrstuvwxyz012." + Crypto.md5(longEmail + Crypto.md5(longEmail)), Utils.getUserName(longEmail));
        // For an over-long local part the default password is the empty string.
        assertEquals("", Utils.getDefaultPassword(longEmail));
    }

    @Test
    public void pricesServerNamesAndPriorityLists() {
        // The price keeps the number before the currency code.
        assertEquals("2.99", Utils.getRevenue("2.99 USD"));
        // The name keeps the text after the first dash and before the first dot.
        assertEquals("uk001", Utils.formatServerName("gt-uk001.vpn.example"));
        ArrayList<ServerModel> servers = new ArrayList<ServerModel>();
        // Builds servers of categories 3, 2 and 1, in that order, named s3, s2 and s1.
        for (long category = 3; category >= 1; category--) {
            ServerModel server = new ServerModel();
            server.setDns("s" + category);
            server.setCategory(category);
            servers.add(server);
        }
        // The authorized priority keeps categories 2 and 1, in the order of the input list, and
        // drops category 3.
        ArrayList<ServerModel> registered = Utils.getPriorityServerList(servers, Utils.Constants.Priorities.AUTHORIZED_PRIORITY);
        assertEquals(2, registered.size());
        assertEquals("s2", registered.get(0).getDns());
        assertEquals("s1", registered.get(1).getDns());
    }

    @Test
    public void localizationSwitchesTheLocaleAndRestoresTheFormerOne() {
        Application app = RuntimeEnvironment.getApplication();
        // Localization is created before the switch, so setCurrentLocale can later restore the
        // locale in force at that point.
        Localization localization = new Localization(app);
        localization.setNewLocale("de");
        assertEquals("de", Locale.getDefault().getLanguage());
        // Both the JVM default and the application's resource configuration must change.
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        localization.setCurrentLocale();
        assertEquals(defaultLocale, Locale.getDefault());
        // Restoring must give back the exact former Locale in both places.
        assertEquals(defaultLocale, app.getResources().getConfiguration().locale);
    }

    /**
     * An interstitial that reports the given load state and counts how often it is shown.
     */
    private static final class RecordingAd extends InterstitialAd {
        /**
         * The load state isLoaded reports, fixed when the ad is created.
         */
        private final boolean loaded;
        /**
         * How often show() was called.
         */
        int shows;
        /**
         * The last listener set on the ad; null once the helper clears it.
         */
        AdListener listener;

        RecordingAd(boolean loaded) {
            super(RuntimeEnvironment.getApplication());
            this.loaded = loaded;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            shows++;
        }

        @Override
        public void setAdListener(AdListener adListener) {
            // The listener is still passed to the parent so the ad behaves as usual, and is also
            // kept so the test can fire onAdLoaded itself.
            super.setAdListener(adListener);
            listener = adListener;
        }
    }
}
