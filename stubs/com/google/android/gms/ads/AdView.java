/*
 * Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (AdMob), which is not served
 * and whose ad service is not rebuilt: an empty banner container for layouts whose loads are never
 * filled.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("AdView", "loadAd: no fill (error " + AdRequest.ERROR_CODE_NO_FILL + ")");
    }
}
