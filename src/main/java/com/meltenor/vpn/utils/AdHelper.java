package com.meltenor.vpn.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.meltenor.vpn.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Helper to show an interstitial ad.
 * <p>
 * Usage example:
 * <p>Optional step (in case you want to change default delay 7 seconds while ad is loading before considered as timeout)</p>
 * <code>
 * interstitialHelper.setupDelay(10000); // optional, to override default delay
 * </code>
 * <p>Required Steps</p>
 * <code>
 * interstitialHelper = new AdHelper(this, new AdHelper.Listener() {
 *
 * @Override public void onFinish() { doYourStuff(); } });
 * </code>
 * <code>
 * void onBackPressed() {
 * interstitialHelper.queryAd();
 * }
 * </code>
 * </p>
 */
public class AdHelper {

    /**
     * Milliseconds to wait for a load before giving up. Change it per instance with setupDelay
     * before calling queryAd.
     */
    private static final int DEFAULT_DELAY = 7000;
    private final Context context;
    private final Listener listener;
    private int delay = DEFAULT_DELAY;
    /**
     * Starts as an empty disposable, so disposing before any queryAd does nothing.
     */
    private Disposable watchdog = Disposables.empty();
    private InterstitialAd interstitialAd;
    private boolean debug = false;

    public AdHelper(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_banner));
    }

    public void setupDelay(int delay) {
        Log.e("AdHelper", "setupDelay(), delay: " + delay);

        this.delay = delay;
    }

    public void cancelShowAdsTask() {
        Log.e("AdHelper", "cancelShowAdsTask");
        // A plain AdListener detaches the callbacks, so a later load neither shows the ad nor
        // calls onFinish.
        interstitialAd.setAdListener(new AdListener());
        watchdog.dispose();
    }

    public void queryAd() {
        Log.e("AdHelper", "queryAd()");

        interstitialAd.setAdListener(new AdListenerImpl());

        // A preloaded ad is shown at once, and no watchdog is started.
        if (interstitialAd.isLoaded()) {
            Log.e("AdHelper", "adIsLoaded already");

            showAd();
        } else {
            interstitialAd.loadAd(new AdRequest
                    .Builder()
                    .build());

            // interval with take(1) fires once after delay ms. Its completion action runs on the
            // main thread and ends the wait if no load or failure came first. A pending earlier
            // wait is ended first, so only the latest query can time out.
            watchdog.dispose();
            watchdog = Observable
                    .interval(delay, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(1)
                    .subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING, new Action() {
                        @Override
                        public void run() throws Exception {
                            Log.e("AdHelper", "timeout...");

                            logAndToast("timeout");
                            // Detaches first so a late onAdLoaded cannot show an ad after
                            // onFinish.
                            interstitialAd.setAdListener(new AdListener());
                            notifyOnFinish();
                        }
                    });
        }
    }

    private void showAd() {
        Log.e("AdHelper", "showAd()");

        // Stops the timeout, so onFinish then comes only from onAdClosed.
        watchdog.dispose();
        interstitialAd.show();
    }

    private void notifyOnFinish() {
        listener.onFinish();
    }

    public void setupDebug(boolean debug) {
        this.debug = debug;
    }

    private void logAndToast(String text) {
        Log.e("Ad Watchdog", "Ad Watchdog" + text);
    }

    /**
     * onFinish is called when the ad closes, fails to load or times out.
     */
    public interface Listener {
        void onFinish();
    }

    private class AdListenerImpl extends AdListener {

        @Override
        public void onAdFailedToLoad(int i) {
            logAndToast("Ad failed to load...");
            // don't wait for a retry, finish right away
            watchdog.dispose();
            notifyOnFinish();
        }

        @Override
        public void onAdClosed() {
            Log.e("AdHelper", "onAdClosed()");

            notifyOnFinish();
            watchdog.dispose();
        }

        @Override
        public void onAdLoaded() {
            Log.e("AdHelper", "onAdLoaded()");

            showAd();
        }
    }
}
