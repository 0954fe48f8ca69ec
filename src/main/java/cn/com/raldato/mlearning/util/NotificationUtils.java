/*
 * Handles notification permission across platform versions. On API 33 and up it checks and
 * requests POST_NOTIFICATIONS and reads the answer through handlePermissionResult, matched by
 * REQUEST_CODE. Below 33 it checks whether notifications are enabled and, to request, opens the
 * settings screen, which returns no permission result. openNotificationSettings picks the screen
 * that the platform version offers.
 */
package cn.com.raldato.mlearning.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Notification permission: state, request (POST_NOTIFICATIONS on Android 13+, the settings screen before),
 * the answer, and the app's notification settings.
 */
public class NotificationUtils {
    public static final int REQUEST_CODE = 1001;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // From Android 8 the app has its own notification page; earlier versions get the app
        // details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    public static boolean isNotificationPermissionDenied(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            return ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED;
        }
        // Before API 33 there is no runtime permission, so notifications switched off in settings
        // count as denied.
        return !NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        } else {
            openNotificationSettings(activity);
        }
    }

    /** Answers only the request made by requestNotificationPermission; other request codes are ignored. */
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Only the first result is read because a single permission is requested; an empty array,
        // as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
