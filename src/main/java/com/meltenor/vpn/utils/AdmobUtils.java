/*
 * Static AdMob helpers that load banners and interstitials and schedule full-screen ads by a click
 * counter kept in preferences. checkAdCounters copies the server's after-count, interval and delay
 * into preferences and resets the counter when any of them changed. showFullScreenAd uses those
 * values to decide whether this click shows an ad, then increments the stored counter.
 */
package com.meltenor.vpn.utils;

import android.os.Handler;
import android.util.Log;

import com.rallezo.tool.core.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.meltenor.vpn.Constants;
import com.valtavo.api.models.responses.ServerResponse;

public class AdmobUtils {

    public static void loadFullscreenAd(InterstitialAd mInterstitialAd) {

        if (mInterstitialAd != null) {
            AdRequest interstitialRequest =
                    new AdRequest.Builder()
                            .build();

            mInterstitialAd.loadAd(interstitialRequest);
        }
    }

    public static void showFullScreenAd(final int adAfterCountClick, final int adIntervalCountClick, int currentCountClick, final int adDelay, final InterstitialAd interstitialAd,
                                        Preferences preferences) {
        // Counts 0 and 1 never show an ad, whatever adAfterCountClick is.
        if (currentCountClick > 1) {
            // An ad shows at adAfterCountClick and at every interval after it. For example, with
            // after 3 and interval 2, counts 3, 5 and 7 show an ad, while 4 gives (4 - 3) % 2 = 1
            // and does not.
            if (currentCountClick >= adAfterCountClick && (currentCountClick - adAfterCountClick) % validIntervalCount(adIntervalCountClick) == 0) {
                Log.e("ads", " " + currentCountClick);
                if (interstitialAd.isLoaded()) {
                    Handler mHandler = new Handler();
                    // The Handler binds to the calling thread's looper. After adDelay ms it shows
                    // the ad and preloads the next one.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.show();
                            loadFullscreenAd(interstitialAd);
                        }
                    }, adDelay);
                    Log.e("ads", " ads is loaded");
                } else {
                    Log.e("ads", " ads is not loaded");
                    // When no ad is loaded yet, the ad shows as soon as a load finishes, without
                    // waiting for adDelay.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            interstitialAd.show();

                            // The one-shot listener is cleared so that the preload below does not
                            // show a second ad.
                            interstitialAd.setAdListener(null);
                            loadFullscreenAd(interstitialAd);
                            Log.e("ads", " onAdLoaded");
                        }
                    });
                }
            }

        }

        // The stored counter is incremented on every call, whether or not an ad showed, and it
        // reads the stored value rather than currentCountClick.
        preferences.putInt(Constants.AD_CURRENT_COUNT_CLICK, preferences.getInt(Constants.AD_CURRENT_COUNT_CLICK) + 1);
    }

    /**
     * This guards the modulo: a zero or negative interval becomes 1, so every count from the
     * threshold on shows an ad.
     */
    public static int validIntervalCount(int adIntervalCountClick) {
        return adIntervalCountClick <= 0 ? 1 : adIntervalCountClick;
    }

    public static void showAd(AdView adView) {
        if (adView != null) {

            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();

            adView.loadAd(adRequest);
        }
    }

    public static void checkAdCounters(ServerResponse response, Preferences preferences, InterstitialAd interstitialAd) {

        if (preferences.getInt(Constants.AD_AFTER_COUNT_CLICK) != response.getAfterClickCount() ||
                preferences.getInt(Constants.AD_INTERVAL_COUNT_CLICK) != response.getIntervalClickCount() ||
                preferences.getInt(Constants.AD_DELAY) != response.getAdDelay()
                ) {

            preferences.putInt(Constants.AD_AFTER_COUNT_CLICK, response.getAfterClickCount());
            preferences.putInt(Constants.AD_INTERVAL_COUNT_CLICK, response.getIntervalClickCount());
            // Resetting the counter restarts the schedule under the new values.
            preferences.putInt(Constants.AD_CURRENT_COUNT_CLICK, 0);
            preferences.putInt(Constants.AD_DELAY, response.getAdDelay());

        }
    }
}
