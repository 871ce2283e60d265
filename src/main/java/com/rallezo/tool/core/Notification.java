package com.rallezo.tool.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public final class Notification {

    private Notification() {
    }

    private static class NotificationHolder {
        private static final Notification INSTANCE = new Notification();
    }

    public static Notification getInstance() {
        return NotificationHolder.INSTANCE;
    }

    /**
     * Shows the string resId as a short toast.
     */
    public void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
