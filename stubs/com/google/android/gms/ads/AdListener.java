/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (AdMob), which is not
 * served: the callbacks of an ad; by default they do nothing.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
