/*
 * Stand-in for com.appsflyer.AFInAppEventParameterName of the AppsFlyer SDK, which is not served:
 * the event parameter names the app sends.
 */
package com.appsflyer;

public interface AFInAppEventParameterName {
    String REVENUE = "af_revenue";
    String CONTENT_TYPE = "af_content_type";
    String CONTENT_ID = "af_content_id";
    String CURRENCY = "af_currency";
}
