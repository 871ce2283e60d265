/*
 * Base fragment that listens for a local location-update broadcast only while it is resumed. It
 * fills a location view and an IP view from location JSON kept in preferences. onResume registers
 * the receiver and onPause unregisters it, so onLocationUpdated, which subclasses override, fires
 * only while the fragment is resumed. updateLocationViews also copies the parsed IP and place into
 * preferences under separate keys.
 */
package com.meltenor.vpn.fragments.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.rallezo.core.fragments.AbstractBasic;
import com.rallezo.tool.core.Preferences;
import com.google.gson.Gson;
import com.meltenor.vpn.Constants;
import com.meltenor.vpn.Launcher;
import com.meltenor.vpn.R;
import com.meltenor.vpn.utils.Logger;
import com.meltenor.vpn.utils.Utils;
import com.valtavo.api.models.responses.LocationModel;

public abstract class BaseApplicationFragment extends AbstractBasic {
    public static final String LOCATION_UPDATE = "location_update";

    /**
     * The same receiver instance is used to register and unregister, because unregistering needs
     * the object that was registered.
     */
    private BroadcastReceiver updateLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocationUpdated();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(LOCATION_UPDATE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateLocation, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so broadcasts sent while the fragment is
        // paused are not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateLocation);
    }

    /**
     * Can override
     */
    public void onLocationUpdated() {
        /**
         * Override me
         */
    }

    /**
     * The cached JSON is read again on each call and nothing is kept in fields, so the views show
     * whatever was stored last.
     */
    protected void updateLocationViews(TextView location, TextView ipAddress) {
        final Preferences preferences = new Preferences(getActivity(), Launcher.class.getSimpleName());
        String locationJson = preferences.getString(Utils.Constants.LOCATION_JSON);

        LocationModel locationModel = new Gson().fromJson(locationJson, LocationModel.class);

        // The null check runs first, so isEmpty is reached only after Gson has produced a model.
        // For example, country France and city Paris give the text "France, Paris" in preferences
        // and in the view.
        if (locationModel != null && !locationJson.isEmpty()) {
            preferences.putString(Constants.MY_REAL_IP, locationModel.getQuery());
            preferences.putString(Constants.MY_REAL_LOCATION, locationModel.getCountry() +
                    ", " + locationModel.getCity());

            location.setText(locationModel.getCountry() +
                    ", " + locationModel.getCity());
            ipAddress.setText(locationModel.getQuery());
        } else {
            // When there is no stored location, the views show a checking message if a connection
            // exists and a no-connection message otherwise.
            if (Utils.isValidInternetConnection(getActivity())) {
                location.setText(getResources().getString(R.string.checking));
                ipAddress.setText(getResources().getString(R.string.checking));
            } else {
                location.setText(getResources().getString(R.string.no_internet_connection));
                ipAddress.setText(getResources().getString(R.string.no_internet_connection));
            }
        }
        Logger.logLocation("updateLocationViews - " + preferences.getString(Utils.Constants.LOCATION_JSON));
    }
}
