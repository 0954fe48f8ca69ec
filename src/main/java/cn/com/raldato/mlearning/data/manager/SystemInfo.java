/*
 * Builds, once per process, a MediaState that describes the device. The constructor looks for
 * HarmonyOS and its platform version through reflection, then fills the model's type and version
 * from PhoneInfo. getInstance creates the object on first use, and getState returns that same
 * MediaState every time, so any change a caller makes to it is seen by later callers.
 */
package cn.com.raldato.mlearning.data.manager;

import android.text.TextUtils;

import cn.com.raldato.mlearning.data.model.MediaState;
import cn.com.raldato.mlearning.util.PhoneInfo;

import java.lang.reflect.Method;

/**
 * 获取系统信息
 */
public class SystemInfo {

    private MediaState mobileInfo;

    /**
     * Built once. The mobile type is the device name. On HarmonyOS the mobile version is "HarmonyOS" plus the
     * version and a space, then the Android version, e.g. "HarmonyOS2.0.0 11"; elsewhere it is
     * just the Android version.
     */
    private SystemInfo() {
        boolean isHarmonyOs = isHarmonyOs();                                    // 判断系统是鸿蒙系统还是Android系统
        String platformVersion = getPlatformVersion();                          // 获取鸿蒙系统版本号

        StringBuilder appendStr = new StringBuilder();
        if (isHarmonyOs) {
            appendStr.append("HarmonyOS").append(platformVersion).append(" ");  // 获取操作系统类型和版本号
        }

        mobileInfo = new MediaState();
        mobileInfo.setMobileType(PhoneInfo.getDeviceName());
        mobileInfo.setMobileVersion(appendStr.append(PhoneInfo.getAndroidVersion()).toString());
    }

    private static SystemInfo instance = null;

    public static SystemInfo getInstance() {
        if (instance == null) {
            instance = new SystemInfo();
        }
        return instance;
    }

    /**
     * 鸿蒙系统版本号，如果获取失败或者非鸿蒙系统，返回空字符串
     */
    public static String getPlatformVersion() {
        return getSystemProperty("hw_sc.build.platform.version", "");
    }

    /**
     * Reaches android.os.SystemProperties.get(String) through reflection; an empty result, or any
     * Throwable such as a missing class or method, gives defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            // get is static, so the first argument to invoke is ignored.
            String value = (String) method.invoke(spClz, key);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
            return value;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Reflects on a vendor class; where it does not exist, Class.forName throws and the result is
     * false. Only an OS brand equal to "Harmony", ignoring case, counts; a null brand throws at
     * toString and also gives false.
     */
    private static boolean isHarmonyOs() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            Object object = method.invoke(clz);

            return "Harmony".equalsIgnoreCase(object.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    public MediaState getState() {
        return mobileInfo;
    }
}
