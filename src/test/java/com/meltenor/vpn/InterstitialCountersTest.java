package com.meltenor.vpn;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.meltenor.vpn.utils.AdmobUtils;
import com.rallezo.tool.core.Preferences;
import com.valtavo.api.models.responses.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The interstitial click counters the server's ad settings drive (Logic and AdmobUtils).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialCountersTest {

    @Test
    public void countersRestartOnlyWhenTheServerChangesItsSettings() {
        ServerResponse response = new ServerResponse();
        response.setAfterClickCount(3);
        response.setIntervakClickCount(2);
        response.setAdDelay(5000);
        for (int counters = 0; counters < 2; counters++) {
            Preferences preferences = new Preferences(RuntimeEnvironment.getApplication(), "counters" + counters);
            preferences.putInt("AD_CURRENT_COUNT_CLICK", 7);
            check(counters, response, preferences);
            assertEquals(Arrays.asList(3, 2, 5000, 0), settings(preferences));

            preferences.putInt("AD_CURRENT_COUNT_CLICK", 7);
            check(counters, response, preferences);
            assertEquals(Arrays.asList(3, 2, 5000, 7), settings(preferences));

            response.setAdDelay(6000);
            check(counters, response, preferences);
            assertEquals(Arrays.asList(3, 2, 6000, 0), settings(preferences));
            response.setAdDelay(5000);
        }
    }

    private static void check(int counters, ServerResponse response, Preferences preferences) {
        if (counters == 0)
            new Logic().checkAdCounters(response, preferences, null);
        else
            AdmobUtils.checkAdCounters(response, preferences, null);
    }

    private static List<Integer> settings(Preferences preferences) {
        return Arrays.asList(preferences.getInt("AD_AFTER_COUNT_CLICK"), preferences.getInt("AD_INTERVAL_COUNT_CLICK"),
                preferences.getInt("AD_DELAY"), preferences.getInt("AD_CURRENT_COUNT_CLICK"));
    }

    @Test
    public void adIsAskedForOnTheAfterCountThenEveryInterval() {
        assertEquals(Arrays.asList(3, 5, 7), clicksAskingForAnAd(3, 2));
        assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8), clicksAskingForAnAd(3, 0));
        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8), clicksAskingForAnAd(1, 1));
    }

    /** Clicks 0 to 8; returns the counts at which the not yet loaded ad is set to show on load. */
    private static List<Integer> clicksAskingForAnAd(int after, int interval) {
        final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication(), "clicks" + after + interval);
        final List<Integer> asked = new ArrayList<>();
        InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication()) {
            @Override
            public void setAdListener(AdListener adListener) {
                asked.add(preferences.getInt("AD_CURRENT_COUNT_CLICK"));
            }
        };
        for (int click = 0; click <= 8; click++)
            AdmobUtils.showFullScreenAd(after, interval, preferences.getInt("AD_CURRENT_COUNT_CLICK"), 0, ad, preferences);
        assertEquals(9, preferences.getInt("AD_CURRENT_COUNT_CLICK"));
        return asked;
    }
}
