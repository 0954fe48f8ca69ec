/*
 * Reports whether the user allows this app's notifications, treating any device below API 19 as
 * allowed.
 */
package com.raldato.push.util;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/**
 * 辅助类。
 */
public class NotificationHelper {

    /**
     * 通知是否开启，API 19以下视为开启
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
