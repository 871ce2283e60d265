/*
 * Checks that both checkAdCounters versions, Logic's and AdmobUtils', copy the server's three ad
 * settings into preferences and reset the current click count only when a setting differs from the
 * stored one. Each version runs on its own preferences file, so the two passes share no stored
 * values.
 */
package com.meltenor.vpn;

import com.google.gson.Gson;
import com.meltenor.vpn.utils.AdmobUtils;
import com.rallezo.tool.core.Preferences;
import com.valtavo.api.models.responses.ServerResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // the server's names for the settings: ad0 after, ad1 interval, ad2 delay
        ServerResponse response = new Gson().fromJson("{\"ad0\":3,\"ad1\":2,\"ad2\":5000}", ServerResponse.class);
        // Pass 0 drives Logic and pass 1 drives AdmobUtils, writing to "counters0" and "counters1"
        // respectively.
        for (int counters = 0; counters < 2; counters++) {
            Preferences preferences = new Preferences(RuntimeEnvironment.getApplication(), "counters" + counters);
            preferences.putInt("AD_CURRENT_COUNT_CLICK", 7);
            check(counters, response, preferences);
            // The fresh file differs from 3, 2, 5000, so the settings are written and the count of
            // 7 drops to 0.
            assertEquals(Arrays.asList(3, 2, 5000, 0), settings(preferences));

            preferences.putInt("AD_CURRENT_COUNT_CLICK", 7);
            check(counters, response, preferences);
            // The same answer again changes nothing, so the 7 written just before survives.
            assertEquals(Arrays.asList(3, 2, 5000, 7), settings(preferences));

            response.setAdDelay(6000);
            check(counters, response, preferences);
            // A delay of 6000 instead of 5000 counts as a change, so the count resets to 0 again.
            assertEquals(Arrays.asList(3, 2, 6000, 0), settings(preferences));
            // The response object is shared, so the second pass must start from 5000 as the first
            // did.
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
        // The order is after, interval, delay, current count, matching the expected lists above.
        return Arrays.asList(preferences.getInt("AD_AFTER_COUNT_CLICK"), preferences.getInt("AD_INTERVAL_COUNT_CLICK"),
                preferences.getInt("AD_DELAY"), preferences.getInt("AD_CURRENT_COUNT_CLICK"));
    }
}
