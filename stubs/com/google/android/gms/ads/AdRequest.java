/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (AdMob), which is not
 * served and whose ad service is not rebuilt: a request carries nothing, no ad is ever filled.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code a load fails with: the ad server had no ad to fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
