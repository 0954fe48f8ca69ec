/*
 * Answers two location questions: whether location permission is held, and what the last known
 * position is. checkPermission needs both coarse and fine grants on Android 6.0 and later and
 * returns true below that level. locations picks the best enabled provider for a low-power coarse
 * request and returns that provider's cached fix. It returns null when permission is missing, no
 * provider matches or the lookup throws. The two methods share no state, and locations does its
 * own permission check.
 */
package cn.com.raldato.mlearning.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * 校验是否有定位权限（Android 6.0以下视为有权限）
     */
    public static Boolean checkPermission(Context context) {
        // Starts false so that, on 6.0 and later, a denied permission leaves it false through the
        // empty if-branch.
        Boolean gps = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both grants are required here; if either is denied the empty branch keeps gps false.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                gps = true;
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so the result is true
            // without checking.
            gps = true;
        }

        return gps;
    }

    /**
     * 获取最后已知的定位信息，无权限、无可用定位提供者或出错时返回null
     */
    public static Location locations(Activity mActivity) {
        LocationManager mlocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 低精度
        criteria.setAltitudeRequired(false);// 不需要海拔信息
        criteria.setBearingRequired(false);// 不需要提供方向信息
        criteria.setCostAllowed(true);// 是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // Passing true limits the choice to enabled providers; if none fits, provider is null and
        // the method returns null below.
        String provider = mlocationManager.getBestProvider(criteria, true); // 获取最佳的可用定位提供者
        // 检查定位权限
        int permissionCheck = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarse = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Unlike checkPermission, one of the two grants is enough to continue here.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && permissionCoarse != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "onCreate: 没有权限 ");
            return null;
        }

        if (provider == null) {
            return null;
        } else {
            Location location1 = null;
            try {
                // Only the cached fix is read and no new fix is requested, so this can be null
                // even with permission and a provider.
                location1 = mlocationManager.getLastKnownLocation(provider);
            } catch (Exception e) {
                Log.d("LocationException", e.toString());
                return null;
            }
            // Logs whether the provider had no cached fix (true means null).
            Log.d(TAG, "LocationUtils onCreate: " + (location1 == null) + "..");
            return location1;
        }
    }

}
