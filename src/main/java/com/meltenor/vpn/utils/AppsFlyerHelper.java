/*
 * Sends AppsFlyer analytics events. A purchase event carries revenue, item type, SKU and currency
 * taken from SkuDetails; a button-click event is named by its content type. Both send nothing when
 * the context is null.
 */
package com.meltenor.vpn.utils;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import ua.rallezo.in_app_billing.SkuDetails;

public class AppsFlyerHelper {

    public static void sendPurchase(Context context, SkuDetails skuDetails) {

        // A null context or null SKU details sends nothing.
        if (context != null && skuDetails != null) {

            Map<String, Object> eventValue = new HashMap<>();

            Log.e("sendPurchase", "sendPurchase");
            // The raw price string is passed through Utils.getRevenue before it is stored as the
            // revenue value.
            eventValue.put(AFInAppEventParameterName.REVENUE, Utils.getRevenue(skuDetails.getPrice()));
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, skuDetails.getType());
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, skuDetails.getSku());
            eventValue.put(AFInAppEventParameterName.CURRENCY, skuDetails.getCurrency());

            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);
        }
    }

    public static void sendButtonClick(Context context, String contentType) {

        // Only the context is checked; contentType is used as given.
        if (context != null) {

            Map<String, Object> eventValue = new HashMap<>();

            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
            // contentType serves as both the event name and the content-type parameter.
            AppsFlyerLib.getInstance().trackEvent(context, contentType, eventValue);
        }
    }
}
