/*
 * Stand-in for com.appsflyer.AFInAppEventType of the AppsFlyer SDK, which is not served: the event
 * names the app sends.
 */
package com.appsflyer;

public interface AFInAppEventType {
    String PURCHASE = "af_purchase";
}
