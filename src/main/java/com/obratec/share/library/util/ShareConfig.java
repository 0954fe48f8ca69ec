package com.obratec.share.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The QQ and WeChat app ids, read from the app manifest's meta-data
 * ({@value #QQ_APP_ID} and {@value #WECHAT_APP_ID}). A numeric value comes back as its text.
 */
public class ShareConfig {

    public static final String QQ_APP_ID = "TENCENT_QQ_APP_ID";
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID";

    public static String getAppId(Context context) {
        return getMetaData(context, QQ_APP_ID);
    }

    public static String getWeChatAppId(Context context) {
        return getMetaData(context, WECHAT_APP_ID);
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return null;
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
