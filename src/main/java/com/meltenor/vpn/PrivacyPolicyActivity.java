/*
 * Shows the privacy policy page in the shared WebView screen with its own layout. Either button
 * continues to the Launcher activity.
 */
package com.meltenor.vpn;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.orhanobut.hawk.Hawk;

public class PrivacyPolicyActivity extends WebViewActivity {

    @NonNull
    @Override
    protected String getUrl() {
        return getString(R.string.privacy_policy_url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    public void accept(View view) {
        // Only accept stores the acceptance flag in Hawk; decline moves on without storing
        // anything.
        Hawk.put(Constants.PRIVACY_POLICY_ACCEPTED, true);
        startLauncher();
    }

    public void decline(View view) {
        startLauncher();
    }

    private void startLauncher() {
        final Intent intent = new Intent(this, Launcher.class);
        startActivity(intent);
    }
}
