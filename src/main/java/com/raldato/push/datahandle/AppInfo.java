/*
 * Holds the app credentials and the device token that the auth request sends, in one shared object
 * reached through getInstance; the token is loaded from the cache on first use.
 */
package com.raldato.push.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.raldato.push.util.CommonUtil;

public final class AppInfo {

    /**
     * 应用 ID
     */
    public String appId;

    /**
     * 应用密钥
     */
    public String appSecret;

    /**
     * 设备 Token
     */
    public String deviceToken;


    public static AppInfo instance;

    /**
     * Creates the object on the first call; every later call returns that same object.
     */
    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    /**
     * Reads the cache only while the field is null or empty; once a non-empty token is loaded it
     * is kept.
     */
    public final String getDeviceToken(Context context) {
        if (TextUtils.isEmpty(this.deviceToken)) {
            this.deviceToken = CommonUtil.getCachedDeviceToken(context);
        }

        return this.deviceToken;
    }

    @Override
    public final String toString() {
        return "AppInfo [id=" + null + ", appId=" + this.appId + ", =deviceToken" + this.deviceToken + ", packageName=" + null + ", version_app" + null + ", version_os" + null + "]";
    }
}
