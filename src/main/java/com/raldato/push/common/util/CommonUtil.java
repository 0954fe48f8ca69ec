/*
 * Static helpers the push client uses to read its configuration and identify the device.
 * Configuration comes from the application's manifest meta-data through getMetaData, and each
 * getter adds its own default for a missing key. Device identity is built in layers: getUuid reads
 * or creates a stored id (the Android ID if usable, else a random UUID), generateDeviceToken
 * combines build-field lengths, that id and the current time, and getSelfDt caches the token and
 * persists it through PushSPUtil. The static fields selfDt, uuid, ANDROID_ID_CACHE and application
 * are process-wide state, and getSelfDt and getUuid are synchronized on the class.
 */
package com.raldato.push.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.raldato.push.common.constant.PushConstants;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

/**
 * Description: 通用工具，读取MaiFest中的resource
 */

public class CommonUtil {

    private static final String TAG = "CommonUtil";
    /**
     * Shared by generateUuid and getValidAndroidIdCache. While it is empty, the next call to
     * either method reads the Android ID again.
     */
    private static String ANDROID_ID_CACHE = "";
    public static final String PUSH_CUS_UUID_KEY = "push_cus_uuid_key";
    public static final String PUSH_LOG = "PUSH_LOG";
    public static final String PUSH_SSL = "PUSH_SSL";
    public static final String PUSH_APPID = "PUSH_APPID";
    public static final String PUSH_APPSECRET = "PUSH_APPSECRET";
    public static final String PUSH_REGISTER_DT_VALIDITY_PERIOD = "PUSH_REGISTER_DT_VALIDITY_PERIOD";
    private static Application application;

    /**
     * Empty until getSelfDt loads or creates the token. Once it is set, getSelfDt returns it
     * without reading storage.
     */
    public static String selfDt = "";

    /**
     * Concatenates a fixed prefix, then the last decimal digit of the length of each of twelve
     * Build fields, then getUuid's id, then the current Unix time in seconds. For example, a BOARD
     * of length 13 adds "3" and a BRAND of length 7 adds "7". The digit block is always 12
     * characters, but two tokens generated in different seconds differ.
     */
    public static String generateDeviceToken(Context context) {
        String result = "JD2" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
                + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
                + Build.USER.length() % 10 + getUuid(context) + System.currentTimeMillis() / 1000;
        return result;
    }

    private static String generateRandomHexString(int length) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte i = 0; i < length; i++) {
            stringBuilder.append(Integer.toHexString((int) Math.floor(Math.random() * 16)));
        }

        return stringBuilder.toString();
    }

    /**
     * Joins twelve Build fields with "#" separators and appends the Android ID, caching that ID in
     * ANDROID_ID_CACHE. Within this class only getUuid_old calls it.
     */
    private static String generateUuid(Context context) {
        String r = Build.BOARD + "#" + Build.BRAND + "#" + Build.DEVICE + "#" + Build.DISPLAY + "#" + Build.HOST
                + "#" + Build.ID + "#" + Build.MANUFACTURER + "#" + Build.MODEL + "#" + Build.PRODUCT + "#"
                + Build.TAGS + "#" + Build.TYPE + "#" + Build.USER + "#";
        if(TextUtils.isEmpty(ANDROID_ID_CACHE)){
            ANDROID_ID_CACHE = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        r += ANDROID_ID_CACHE;
        return r;
    }

    /**
     * Reads the Android ID only while the cache is empty, and stores it only if the whole string
     * is not zeros. An ID of sixteen zeros matches "0+" and leaves the cache empty, while "00a1"
     * is kept.
     */
    private static String getValidAndroidIdCache(Context context){

        if(TextUtils.isEmpty(ANDROID_ID_CACHE)){
            String aid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
            if(!aid.matches("0+")){
                ANDROID_ID_CACHE = aid;
            }
        }
        return ANDROID_ID_CACHE;
    }

    public static String getAndroidDeviceVersion() {
        return Build.ID == null ? "null" : Build.DISPLAY;
    }

    public static String getAndroidSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Returns the PUSH_APPID meta-data as text; a numeric manifest value comes back as its decimal
     * string. Returns null, after logging an error, when the key is missing or the lookup failed.
     */
    public static String getAppID(Context context) {
        Object pulishvalue = getMetaData(context, PUSH_APPID);
        if (pulishvalue == null) {
            LogUtils.getInstance().e(TAG, "检查下APPID配置");
            return null;
        }
        return pulishvalue.toString();
    }

    public static String getAppSecret(Context context) {
        Object pulishvalue = getMetaData(context, PUSH_APPSECRET);
        if (pulishvalue == null) {
            LogUtils.getInstance().e(TAG, "检查下APP SECRET配置");
            return null;
        }
        return pulishvalue.toString();
    }

    /**
     * Falls back to "0" only when the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Holds whatever setApplication last stored and is null until it has been called.
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * Returns the raw meta-data text and logs it at debug level; null means the key is absent.
     */
    public static String getFlymeAppId(Context context) {
        Object pulishvalue = getMetaData(context, PushConstants.DataKey.FLYME_APPID);
        if (pulishvalue == null) return null;
        Log.d(TAG, pulishvalue.toString());
        return pulishvalue.toString();
    }

    public static String getFlymeAppKey(Context context) {
        Object pulishvalue = getMetaData(context, PushConstants.DataKey.FLYME_APPKEY);
        if (pulishvalue == null) return null;
        Log.d(TAG, pulishvalue.toString());
        return pulishvalue.toString();
    }

    /**
     * Returns "0" when PUSH_LOG is absent from the manifest.
     */
    public static String getLogCat(Context context) {
        Object pulishvalue = getMetaData(context, PUSH_LOG);
        return pulishvalue == null ? "0" : pulishvalue.toString();
    }

    /**
     * Every meta-data getter in this class goes through here. It reads the application's meta-data
     * bundle and returns the raw value for key, or null when the bundle or key is missing. Both
     * Exceptions and Errors are caught and logged, so a failed lookup also gives null.
     */
    public static Object getMetaData(Context context, String key) {
        Object pulishvalue = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = (info == null ? null : info.metaData);
            if (metaData != null)
                pulishvalue = metaData.get(key);
        } catch (Exception | Error error) {
            LogUtils.getInstance().e(TAG, "getApplicationInfo异常了");
        }
        return pulishvalue;
    }

    /**
     * Drops the first two characters of the stored value, so "ab1234" yields "1234". The value
     * must therefore be at least two characters long, or substring throws.
     */
    public static String getMiuiAppId(Context context) {
        Object value = getMetaData(context, PushConstants.DataKey.MIUI_APPID);
        if (value == null) return null;
        Log.d(TAG, value.toString().substring(2));
        return value.toString().substring(2);
    }

    public static String getMiuiAppKey(Context context) {
        Object value = getMetaData(context, PushConstants.DataKey.MIUI_APPKEY);
        if (value == null) return null;
        Log.d(TAG, value.toString().substring(2));
        return value.toString().substring(2);
    }

    public static String getOPPOAppKey(Context context) {
        Object pulishvalue = getMetaData(context, PushConstants.DataKey.OPPO_APPKEY);
        if (pulishvalue == null) return null;
        Log.d(TAG, pulishvalue.toString());
        return pulishvalue.toString();
    }

    /**
     * Reads the literal key "OPPO_SECRET", which has no constant in PushConstants.DataKey.
     */
    public static String getOPPOSecret(Context context) {
        Object pulishvalue = getMetaData(context, "OPPO_SECRET");
        if (pulishvalue == null) return null;
        Log.d(TAG, pulishvalue.toString());
        return pulishvalue.toString();
    }

    /**
     * Returns "0" if the lookup throws; otherwise returns the name PackageManager reports for this
     * context's own package.
     */
    public static String getPackageName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = "0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * DT有效期
     *
     * @param context
     * @return
     */
    public static double getRegisterDtValidityPeriod(Context context) {
        Object pulishvalue = getMetaData(context, PUSH_REGISTER_DT_VALIDITY_PERIOD);
        if (pulishvalue != null) {
            return Double.parseDouble(pulishvalue.toString());
        }
        return 1;
    }

    /**
     * Maps a DeviceModel code to the name of a per-ROM BuildConfig class and reads its version by
     * reflection. Any other code, including DEVICE_OTHER (7), returns null without any reflection.
     */
    public static String getRomSdkVersion(int deviceType) {
        String classPath = null;
        switch (deviceType) {
            case 3:
                classPath = "com.raldato.push.huawei.BuildConfig";
                break;
            case 9:
                classPath = "com.raldato.push.oppo.BuildConfig";
                break;
            case 8:
                classPath = "com.raldato.push.vivo.BuildConfig";
                break;
            case 4:
                classPath = "com.raldato.push.flyme.BuildConfig";
                break;
            case 5:
                classPath = "com.raldato.push.miui.BuildConfig";
                break;
            default:
                return null;
        }
        return reflectGetRomSdkVersion(classPath);
    }

    /**
     * The stored token in slot 7 is preferred over generating a new one. The whole lookup runs
     * under the class lock, so two threads that both found nothing never each generate and save a
     * different token.
     */
    public static synchronized String getSelfDt(Context context) {
        if (TextUtils.isEmpty(selfDt)) {
            selfDt = PushSPUtil.getToken(context, 7);
            if (TextUtils.isEmpty(selfDt)) {
                synchronized (CommonUtil.class) {
                    if (TextUtils.isEmpty(selfDt)) {
                        selfDt = generateDeviceToken(context);
                        // Saving to the same slot that was read above means the next read from
                        // storage returns this token rather than generating one with a newer
                        // timestamp.
                        PushSPUtil.saveToken(context, selfDt, 7);
                    }
                }
            }
        }
        return selfDt;
    }

    /**
     * Defaults to true when PUSH_SSL is unset. When it is set, only text that is exactly "1"
     * enables it, so a manifest value of true (text "true") or 1.0 (text "1.0") gives false.
     */
    public static boolean getUseSSL(Context context) {
        Object pulishvalue = getMetaData(context, PUSH_SSL);
        if (pulishvalue == null) return true;
        return "1".equals(pulishvalue.toString());
    }

    /**
     * Process-wide cache for getUuid; empty means not loaded yet.
     */
    private static String uuid = "";
    public static final String KEY_UUID_V3 = "uuid";

    /**
     * Loads the id stored under KEY_UUID_V3. Only when that is empty does it create one with
     * generateUuidV3 and store it, so the id stays the same once it has been saved.
     */
    public static synchronized String getUuid(Context context) {
        if (TextUtils.isEmpty(uuid)) {
            String str = "";
            str += PushSPUtil.getInstance().get(context, KEY_UUID_V3, "");

            if (!TextUtils.isEmpty(str)) {
                try {
                    uuid = str;
                } catch (Exception e) {
                    LogUtils.getInstance().e(TAG, "uuid decode error:" + uuid);
                }
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = generateUuidV3(context);
                PushSPUtil.getInstance().put(context, KEY_UUID_V3, uuid);
            }
        }
        return uuid;
    }

    /**
     * Uses its own key, PUSH_CUS_UUID_KEY, and the Build-field format from generateUuid, so its
     * value is independent of getUuid's id.
     */
    @Deprecated
    public static String getUuid_old(Context context) {
        String str = "";
        str += PushSPUtil.getInstance().get(context, PUSH_CUS_UUID_KEY, "");

        if (TextUtils.isEmpty(str)) {
            str = generateUuid(context);
            PushSPUtil.getInstance().put(context, PUSH_CUS_UUID_KEY, str);
        }
        return str;
    }

    /**
     * Prefers the Android ID when it is non-empty and not all zeros. Otherwise it uses a random
     * UUID with its four dashes removed, which leaves 32 hex characters.
     */
    private static String generateUuidV3(Context context) {
        String aid = getValidAndroidIdCache(context);
        if (TextUtils.isEmpty(aid)) {
            aid = UUID.randomUUID().toString().replace("-", "");
        }
        return aid;
    }

    /**
     * Compares the class's binary name with the component class name of each running service. It
     * asks for up to Integer.MAX_VALUE entries and scans the whole list without stopping at the
     * first match.
     */
    public static boolean isServiceRunning(Context mContext, Class<?> cls) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> ss = am.getRunningServices(Integer.MAX_VALUE);
        boolean running = false;
        for (ActivityManager.RunningServiceInfo info : ss) {
            if (cls.getName().equals(info.service.getClassName()))
                running = true;

        }
        return running;
    }

    /**
     * Asks for at most 30 services, so a matching service beyond the first 30 entries is not
     * found. A null or empty list returns false at once, and null entries are skipped.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i) == null) continue;
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    @Deprecated
    public static String makeDeviceToken(Context context) {
        return getSelfDt(context);
    }

    /**
     * Loads the class by name, creates an instance and reads its public SDK_VERSION_NAME field. A
     * missing class or field, or a failed instantiation, is logged and gives null. A field of a
     * non-String type throws ClassCastException, which is not caught here.
     */
    private static String reflectGetRomSdkVersion(String classPath) {
        Class<?> aClass;
        String romSdkVersion = null;
        try {
            aClass = Class.forName(classPath);
            Field field = aClass.getField("SDK_VERSION_NAME");
            Object o = aClass.newInstance();
            romSdkVersion = (String) field.get(o);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchFieldException e) {
            LogUtils.getInstance().e(TAG, "获取romSdkVersion失败。" + e);
        }
        return romSdkVersion;
    }

    /**
     * 把指定的字符串，去除小数点再转换为int
     *
     * @param val
     * @return
     */
    public static int replace(final String val) {
        int value = 0;
        try {
            value = Integer.parseInt(val.replaceAll("\\.", ""));// 去除小数点
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    public static void setApplication(Application application) {
        CommonUtil.application = application;
    }
}
