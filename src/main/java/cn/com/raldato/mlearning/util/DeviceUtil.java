/*
 * Gives the security gate two heuristic checks, emulator build properties and known su file paths,
 * and gives the login the platform ANDROID_ID.
 */
package cn.com.raldato.mlearning.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/** Device checks for the security gate, and the device id sent at login. */
public class DeviceUtil {
    /**
     * Each path is checked with File.exists in this order; the first one found ends the search.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    /** True on the SDK emulators and the common emulator builds. */
    public static boolean isEmulator() {
        // String.valueOf turns a null Build field into the text "null", so the checks below never
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        // A single matching property is enough; for example, hardware "ranchu" alone returns true.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_gphone")
                || hardware.equals("goldfish") || hardware.equals("ranchu");
    }

    /** True when an su binary or Superuser is on the device. */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
