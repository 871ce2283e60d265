/*
 * Drives the start screen and the privacy policy screen as Android launches them, with
 * Robolectric's main looper advanced by hand through Host.idle so timed steps can be checked to
 * the millisecond. The start screen waits 1.5 s and then opens the policy, or Launcher once the
 * accepted flag is stored in Hawk. The policy screen loads its URL in a WebView, stores or leaves
 * the flag on Accept or Decline, walks the WebView history on Back, and shows a dialog while
 * offline that closes and reloads the page on a connectivity broadcast. Host.tearDown runs after
 * every test.
 */
package com.meltenor.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2: the start screen and the privacy policy, started as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndPolicyTest {

    /**
     * Runs after each test so state Host sets up does not carry into the next test.
     */
    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Job 1: first run opens the policy, a run after acceptance opens Launcher; both after 1.5 s. */
    @Test
    public void startScreenOpensPolicyFirstAndLauncherOnceAccepted() throws Exception {
        // No acceptance flag is stored yet, so this is a first run.
        Activity start = Host.startMainActivity();
        // At 1400 ms the delay has not passed and nothing may have been started.
        Host.idle(1400);
        assertNull(shadowOf(start).getNextStartedActivity());
        // 100 ms more reaches exactly 1500 ms, the point where the next screen must open.
        Host.idle(100);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The start screen finishes itself once it has opened the next screen.
        assertTrue(start.isFinishing());

        // With the flag stored, the same start must lead to Launcher instead of the policy.
        Hawk.put("PRIVACY_POLICY_ACCEPTED", true);
        start = Host.startMainActivity();
        Host.idle(1500);
        assertEquals(Launcher.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Back within the 1.5 s: the start screen is gone and opens nothing.
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        // Back is pressed 500 ms into the 1.5 s wait, and the activity is then taken through
        // pause, stop and destroy.
        Host.idle(500);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Waiting past the full delay shows that the pending open is dropped, not just postponed.
        Host.idle(1500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    /** Job 2: the policy page loads; Accept stores the flag and opens Launcher. */
    @Test
    public void policyLoadsAndAcceptOpensLauncher() {
        // setup() runs create, start and resume, so the page load has already been requested.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.web_view);
        // The last URL given to the WebView must be the policy URL from resources.
        assertEquals(policy.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());

        // Finds the button by its visible text, not by id.
        click(policy, R.string.accept_title);
        assertTrue(Hawk.get("PRIVACY_POLICY_ACCEPTED", false));
        assertEquals(Launcher.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
    }

    /** Decline opens Launcher without the flag; Back walks the page history; offline shows the dialog until the network returns. */
    @Test
    public void policyDeclineBackAndOffline() {
        // A fresh policy screen, so this test does not depend on the previous one.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.web_view);
        // The web engine's part: the policy page and a page opened from it are in the history.
        shadowOf(web).pushEntryToHistory(policy.getString(R.string.privacy_policy_url));
        // The second history entry is a page opened from the policy, so one Back step must return
        // to the policy page.
        shadowOf(web).pushEntryToHistory("https://www.example.com/terms");
        // Back is consumed (true) while the WebView can still go back, and the activity does not
        // finish.
        assertTrue(policy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(policy.getString(R.string.privacy_policy_url), web.getOriginalUrl());
        assertFalse(policy.isFinishing());

        // Decline still opens Launcher but leaves the flag unset.
        click(policy, R.string.decline_title);
        assertFalse(Hawk.get("PRIVACY_POLICY_ACCEPTED", false));
        assertEquals(Launcher.class.getName(),
                shadowOf(policy).getNextStartedActivity().getComponent().getClassName());

        // The application's ConnectivityManager, whose shadow decides what the screens see as the
        // network state.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the next policy screen starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrivacyPolicyActivity offline = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The dialog the offline screen showed, taken as the most recent AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(offline.getString(R.string.no_internet_connection), shadowOf(dialog).getMessage().toString());

        // A connected Wi-Fi network becomes active before the broadcast announces it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what makes the screen look at the network again.
        offline.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling with no delay runs the broadcast delivery and any work it posted.
        Host.idle(0);
        assertFalse(dialog.isShowing());
        // Coming back online reloads the page exactly once.
        assertEquals(1, shadowOf((WebView) offline.findViewById(R.id.web_view)).getReloadInvocations());
    }

    /** Clicks the view showing the given text. */
    private static void click(Activity activity, int textId) {
        // Collects every view in the window whose text matches the string resource.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; with no match, get(0) throws and the test fails.
        found.get(0).performClick();
    }
}
