package cn.com.raldato.mlearning.util;

import android.os.Build;

/** The phone's name and Android version, as the login and logs report them. */
public class PhoneInfo {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
