/*
 * Static helpers that gather device, app and manifest facts for push requests: Build fields, the
 * package version and name, and meta-data keys such as PUSH_APPID, PUSH_APPSECRET, PUSH_LOG,
 * PUSH_SSL and the DT validity period, all read through getMetaData. It also derives two
 * persistent identifiers cached in static fields. getUuid prefers the uuid stored in
 * PushPreferences, then ANDROID_ID, then a random UUID, and saves whichever it uses.
 * getCachedDeviceToken builds a device key from Build field lengths, that uuid and the current
 * second when no DEVICE_OTHER token is stored. getRomSdkVersion uses reflection on a channel
 * module's BuildConfig to read its SDK_VERSION_NAME.
 */
package com.raldato.push.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * 各种工具
 */
public class CommonUtil {

    /**
     * In-memory copy of the DEVICE_OTHER token; an empty value means it has not been loaded yet.
     */
    public static String cachedToken = "";

    /**
     * Stays empty when ANDROID_ID is all zeros, so in that case it is read again on each call.
     */
    private static String androidIdCache = "";

    /**
     * Empty until getUuid loads or creates the id; after that the cached value is returned without
     * reading preferences.
     */
    private static String uuidCache = "";

    public static void init(Application context) {
    }

    /**
     * Concatenates the fixed "JD2" prefix, the last decimal digit of each of twelve Build string
     * lengths (a MODEL of length 13 contributes "3"), the uuid and the Unix time in seconds.
     * Because of the time part each call gives a different key, which is why getCachedDeviceToken
     * saves the first one it builds.
     */
    public static String buildDeviceKey(Context context) {
        return "JD2"
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10
                + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10
                + Build.USER.length() % 10
                + getUuid(context)
                + System.currentTimeMillis() / 1000L;
    }

    /**
     * When ANDROID_ID is empty or all zeros, falls back to a random UUID with its dashes removed,
     * giving 32 hex characters.
     */
    private static String getAndroidIdOrUuid(Context context) {
        String androidId = readAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        return androidId;
    }

    public static String getBuildDisplay() {
        if (Build.ID == null) {
            return "null";
        }
        return Build.DISPLAY;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Logs and returns null when PUSH_APPID meta-data is absent; a numeric manifest value comes
     * back as an Integer and is turned into text with toString.
     */
    public static String getAppId(Context context) {
        Object appId = getMetaData(context, "PUSH_APPID");
        if (appId == null) {
            LogUtils2.getInstance().error("CommonUtil", "检查下APPID配置");
            return null;
        }
        return appId.toString();
    }

    public static String getAppSecret(Context context) {
        Object appSecret = getMetaData(context, "PUSH_APPSECRET");
        if (appSecret == null) {
            LogUtils2.getInstance().error("CommonUtil", "检查下APP SECRET配置");
            return null;
        }
        return appSecret.toString();
    }

    /**
     * Returns "0" only when the package is not found; otherwise it returns versionName as read.
     */
    public static String getAppVersion(Context context) {
        PackageInfo packageInfo;
        String version = "0";
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * A missing PUSH_LOG yields "0".
     */
    public static String getLogFlag(Context context) {
        Object logFlag = getMetaData(context, "PUSH_LOG");
        return logFlag == null ? "0" : logFlag.toString();
    }

    /**
     * Returns null when the package info, its meta-data bundle or the key is missing, and also
     * when the lookup throws any Exception or Error; these are logged rather than passed to the
     * caller.
     */
    public static Object getMetaData(Context context, String key) {
        Object result = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (info != null) {
                bundle = info.metaData;
            }
            if (bundle != null) {
                result = bundle.get(key);
            }
        } catch (Exception e) {
            LogUtils2.getInstance().error("CommonUtil", "getApplicationInfo异常了");
        } catch (Error e) {
            LogUtils2.getInstance().error("CommonUtil", "getApplicationInfo异常了");
        }
        return result;
    }

    public static String getPackageName(Context context) {
        String packageName = "0";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Defaults to 1 when PUSH_REGISTER_DT_VALIDITY_PERIOD is not set; a value that is not a number
     * makes parseDouble throw NumberFormatException to the caller.
     */
    public static double getRegisterValidityPeriod(Context context) {
        Object validityPeriod = getMetaData(context, "PUSH_REGISTER_DT_VALIDITY_PERIOD");
        return validityPeriod == null ? 1 : Double.parseDouble(validityPeriod.toString());
    }

    /**
     * Maps the five channel models to their module's BuildConfig class name; any other code
     * returns null without using reflection.
     */
    public static String getRomSdkVersion(int code) {
        // 各通道模块的BuildConfig类
        String className;
        switch (code) {
            case Constants.DeviceModel.DEVICE_EMUI:
                className = "com.raldato.push.huawei.BuildConfig";
                break;
            case Constants.DeviceModel.DEVICE_FLYME:
                className = "com.raldato.push.flyme.BuildConfig";
                break;
            case Constants.DeviceModel.DEVICE_MIUI:
                className = "com.raldato.push.miui.BuildConfig";
                break;
            case Constants.DeviceModel.DEVICE_VIVO:
                className = "com.raldato.push.vivo.BuildConfig";
                break;
            case Constants.DeviceModel.DEVICE_OPPO:
                className = "com.raldato.push.oppo.BuildConfig";
                break;
            default:
                return null;
        }
        return loadSdkVersionName(className);
    }

    /**
     * 同步方法
     */
    public static synchronized String getCachedDeviceToken(Context context) {
        // The whole lookup runs under the class lock, so two threads never each save a different
        // key, and none overwrites a generated key with the stale stored value.
        if (TextUtils.isEmpty(cachedToken)) {
            // Generated once and saved under DEVICE_OTHER, so later process starts reuse it
            // instead of building a new key with a new time stamp.
            cachedToken = PushPreferences.getRomDeviceToken(context, Constants.DeviceModel.DEVICE_OTHER);
            if (TextUtils.isEmpty(cachedToken)) {
                synchronized (CommonUtil.class) {
                    if (TextUtils.isEmpty(cachedToken)) {
                        cachedToken = buildDeviceKey(context);
                        PushPreferences.saveRomDeviceToken(context, cachedToken, Constants.DeviceModel.DEVICE_OTHER);
                    }
                }
            }
        }
        return cachedToken;
    }

    /**
     * SSL is on by default: a missing PUSH_SSL enables it, and only a value whose text is not "1",
     * such as 0 or "false", turns it off.
     */
    public static boolean isSslEnabled(Context context) {
        Object pushSslFlag = CommonUtil.getMetaData(context, "PUSH_SSL");
        return pushSslFlag == null || "1".equals(pushSslFlag.toString());
    }

    /**
     * Get a unique pseudo ID for the device.
     *
     * @param context {@link Context}
     * @return Return the UUID of this device, first get it from APP storage, if does not exists then read the ANDROID_ID, otherwise
     * auto generate a UUID without underline.
     */
    public static synchronized String getUuid(Context context) {
        if (TextUtils.isEmpty(uuidCache)) {
            // 先从SharePreferences拿出ID
            String storedUuid = "";
            storedUuid = storedUuid + PushPreferences.getInstance().getDefault(context, "uuid", "");

            if (!TextUtils.isEmpty(storedUuid)) {
                try {
                    uuidCache = storedUuid;
                } catch (Exception e) {
                    LogUtils2.getInstance().error("CommonUtil", "uuid decode error:" + uuidCache);
                }
            }
            if (TextUtils.isEmpty(uuidCache)) {
                uuidCache = getAndroidIdOrUuid(context);
                // The chosen id is written back, so a random fallback stays the same across
                // restarts for as long as preferences are kept.
                PushPreferences.getInstance().put(context, "uuid", uuidCache);
            }
        }
        return uuidCache;
    }

    private static String readAndroidId(Context context) {
        if (TextUtils.isEmpty(androidIdCache)) {
            // FIXME: 如何保证每次生成的ANDROID_ID一样？如何保证每种设备从ANDROID_ID得到的字符串都一样？
            String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An id made only of zeros is not cached, so getAndroidIdOrUuid falls back to a random
            // UUID.
            if (!androidId.matches("0+")) {
                androidIdCache = androidId;
            }
        }
        return androidIdCache;
    }

    /**
     * 无法获取sdk_name_version，就返回null
     */
    private static String loadSdkVersionName(String className) {
        // Instantiates the BuildConfig class and reads its public SDK_VERSION_NAME field. Each of
        // the four reflection failures, for example when that channel module is not on the
        // classpath, is logged and yields null.
        try {
            Class<?> buildConfigClass = Class.forName(className);
            Field field = buildConfigClass.getField("SDK_VERSION_NAME");
            Object buildConfig = buildConfigClass.newInstance();
            return (String) field.get(buildConfig);
        } catch (ClassNotFoundException e) {
            LogUtils2.getInstance().error("CommonUtil", "获取romSdkVersion失败。" + e);
        } catch (NoSuchFieldException e) {
            LogUtils2.getInstance().error("CommonUtil", "获取romSdkVersion失败。" + e);
        } catch (IllegalAccessException e) {
            LogUtils2.getInstance().error("CommonUtil", "获取romSdkVersion失败。" + e);
        } catch (InstantiationException e) {
            LogUtils2.getInstance().error("CommonUtil", "获取romSdkVersion失败。" + e);
        }
        return null;
    }

}
