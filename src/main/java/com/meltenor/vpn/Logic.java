/*
 * Gathers helper routines for the launcher screen: showing the stored location and IP, building
 * the VPN user name and password from the device account, choosing the TCP or UDP port,
 * reconnecting to the last stored DNS, sending analytics, email and purchase intents, and syncing
 * ad counters from a server response. Most methods read or write the shared Preferences store or
 * call back into the Launcher activity, which holds the current server, port and credentials.
 * connectToLastServer shows the order the connection needs: set the server DNS, then the
 * credentials, then connect, then update the toggle.
 */
package com.meltenor.vpn;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.rallezo.tool.core.Crypto;
import com.rallezo.tool.core.Preferences;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.meltenor.vpn.account.User;
import com.meltenor.vpn.dialogs.InfoDialog;
import com.meltenor.vpn.fragments.PaymentFragment;
import com.meltenor.vpn.services.SendPurchaseService;
import com.meltenor.vpn.utils.Logger;
import com.meltenor.vpn.utils.Utils;
import com.valtavo.api.models.responses.LocationModel;
import com.valtavo.api.models.responses.ServerResponse;
import com.yandex.metrica.YandexMetrica;

public class Logic {

	public void setServerName(TextView serverName, String serverDNS){
		serverName.setText(serverDNS);
	};
	
	public void enableButtons(ToggleButton connectTo) {
	};
	
	public void updateViews(Preferences preferences, TextView avatarTitle, TextView location, TextView ipAddress){
		avatarTitle.setText(R.string.avatar_title);
		Gson gson= new Gson();
		// Rebuilds a LocationModel from the stored country, city and IP, marked with the failure
		// status, and saves it as JSON so the stored location entry matches these values.
		LocationModel loc = new LocationModel(Constants.LOCATION_STATUS_FAILURE, preferences.getString(Constants.COUNTRY), preferences.getString(Constants.CITY), preferences.getString(Constants.IP));
		preferences.putString(Utils.Constants.LOCATION_JSON, gson.toJson(loc, LocationModel.class));
		// Country and city are joined with no separator between them.
		location.setText(preferences.getString(Constants.COUNTRY) + preferences.getString(Constants.CITY));
		ipAddress.setText(preferences.getString(Constants.IP));
		Logger.logLocation("updateViews - " +preferences.getString(Utils.Constants.LOCATION_JSON));
	}

	public void setNotFirstLaunchSecondScreen(Preferences preferences) {
		preferences.putBoolean(Constants.AUTHORIZED_PRIORITY_FIRST_LAUNCH, false);
	}
	
	public void commitPaymentFragment(Launcher activity) {
		// A new PaymentFragment is committed on each call, tagged with its simple class name.
		activity.getCompositeFragmentManager().commit(new PaymentFragment(), PaymentFragment.class.getSimpleName(), null);
	}

	public void clickAnalytics(Activity activity) {
		Bundle googleAnalyticsBundle = new Bundle();
		// The category string is both the bundle key and the Firebase event name, and the action
		// string is both the bundle value and the Yandex event name.
		googleAnalyticsBundle.putString(activity.getString(R.string.google_analytics_category), activity.getString(R.string.google_analytics_action_my_true));
		FirebaseAnalytics.getInstance(activity).logEvent(	activity.getString(R.string.google_analytics_category), googleAnalyticsBundle);
		YandexMetrica.reportEvent(activity.getString(R.string.google_analytics_action_my_true));
	}

	public void sendEmail(Activity activity) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to email apps; if nothing can handle it, the
		// catch shows a short toast instead of letting the exception escape.
		intent.setType("message/rfc822");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{activity.getResources().getString(R.string.corp_email)});
		try {
			activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.email_dialog_text)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, activity.getResources().getString(R.string.email_send_error), Toast.LENGTH_SHORT).show();
		}

	}

	public void setDeepHideMode(boolean isChecked, Launcher activity) {
		// Checked means deep hide mode, which uses the TCP port; unchecked switches to UDP.
		if(isChecked){
			activity.setCurrentPort(Launcher.TCP_PORT);
		}
		else{
			activity.setCurrentPort(Launcher.UDP_PORT);
		}
	}

	public void setupUser(Launcher activity, Preferences preferences, Fragment fragment) {
		User user = User.getUser(AccountManager.get(activity));
		String message = user.getUsername();
		// Reading a missing IS_PAYED key gives false, but a fragment created without arguments
		// makes getArguments return null here.
		boolean isPayed = fragment.getArguments().getBoolean(Constants.IS_PAYED);
		// Paid users get the bought suffix and have the bought first-launch flag cleared; everyone
		// else gets the auth suffix.
		if(isPayed){
			activity.setUserName(message + Constants.SUFFIX_BOUGHT);
			preferences.putBoolean(Constants.BOUGHT_PRIORITY_FIRST_LAUNCH, false);
		}
		else{
			activity.setUserName(message + Constants.SUFFIX_AUTH);
		}
		// The password is md5 of (md5 of the bare user name followed by the bare user name), so it
		// is built from the name without any suffix.
		activity.setPassword(Crypto.md5(Crypto.md5(message) + message));
	}

	public void checkedConnectTo(boolean isHaveServer, ToggleButton connectTo) {
		// True here comes from isHaveServer and means no DNS is set: the toggle is unchecked.
		// Otherwise the toggle is disabled.
		if(isHaveServer) {
			connectTo.setChecked(false);
		}
		else {
			connectTo.setEnabled(false);
		}
	}

	public boolean isHaveServer(Launcher activity) {
		// Returns true when the activity has no current server DNS.
		return activity.getCurrentServerDNS() == null ;
	}

	public void serverNotChosen(Launcher activity, ToggleButton connectTo) {
		activity.openDrawer();
		connectTo.setChecked(false);
	}

	public void connectToLastServer(Launcher activity, Preferences preferences, Fragment fragment, ToggleButton connectTo) {
		// The DNS and the credentials must be on the activity before connect runs.
		activity.setCurrentServerDNS(preferences.getString(Constants.DNS));
		setupUser(activity, preferences, fragment);
		activity.connect();
		checkedConnectTo(isHaveServer(activity), connectTo);
	}

	public void disconnectVPN(Launcher activity) {
		// Guards against being called after the activity reference is gone.
		if (activity != null) {
			activity.disconnect();
		}
	}

	public void startSendPurchaseService(Activity activity, Preferences preferences) {
		Intent sentPurchaseServiceIntent = new Intent(activity.getApplicationContext(), SendPurchaseService.class);
		// Forwards the stored payment URL and tags the intent with SEND_PURCHASE for the service
		// to read.
		sentPurchaseServiceIntent.putExtra(Utils.Constants.URL_PAYMENT, preferences.getString(Utils.Constants.URL_PAYMENT));
		sentPurchaseServiceIntent.putExtra(Constants.INTENT_TAG, Constants.SEND_PURCHASE);
		activity.startService(sentPurchaseServiceIntent);
	}

	public void showMessage(String title, Activity activity){
		InfoDialog dialog = new InfoDialog(activity);
		dialog.setColor(activity.getResources().getColor(R.color.blue_color));
		dialog.setText(title);
		dialog.show();
	}

	public void checkAdCounters(ServerResponse response, Preferences preferences,  InterstitialAd interstitialAd){
		// The three stored values are overwritten, and the running click count is reset to 0, only
		// when any of them differs from the response. For example, a stored after-click count of 3
		// against a response of 5 resets the counter, while identical values keep the count.
		if(preferences.getInt(Constants.AD_AFTER_COUNT_CLICK) != response.getAfterClickCount()  ||
				preferences.getInt(Constants.AD_INTERVAL_COUNT_CLICK) != response.getIntervalClickCount()||
				preferences.getInt(Constants.AD_DELAY) != response.getAdDelay()){
			preferences.putInt(Constants.AD_AFTER_COUNT_CLICK, response.getAfterClickCount());
			preferences.putInt(Constants.AD_INTERVAL_COUNT_CLICK, response.getIntervalClickCount());
			preferences.putInt(Constants.AD_CURRENT_COUNT_CLICK, 0);
			preferences.putInt(Constants.AD_DELAY, response.getAdDelay());
		}
	}
}
