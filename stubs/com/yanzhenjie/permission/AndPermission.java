/*
 * Stand-in for AndPermission's entry point com.yanzhenjie.permission.AndPermission (AndPermission, not served).
 * with(activity).runtime().permission(...).onGranted(..).onDenied(..).start() hands on to the platform's permission
 * request (checkSelfPermission / Activity.requestPermissions through the invisible PermissionActivity).
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

public final class AndPermission {
    private final Activity activity;

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public PermissionRequest runtime() {
        return new PermissionRequest(activity);
    }

    /** True when one of the denied permissions can no longer be asked for (the user chose "don't ask again"). */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (!(context instanceof Activity) || deniedPermissions == null) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : deniedPermissions) {
            if (!PermissionRequest.isGranted(activity, permission)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
