/*
 * Stand-in for com.yandex.metrica.YandexMetrica (AppMetrica), whose analytics service is not
 * rebuilt: logs each call and records reported event names in EVENTS.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class YandexMetrica {

    /** The names of the events reported in this process, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void reportEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
        EVENTS.add(eventName);
    }

    public static void onResumeActivity(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPauseActivity(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
