/*
 * Maps UserInfo to and from the preferences file "t_user". load builds a new UserInfo, so its
 * device id comes from the constructor, then copies seven stored fields onto it; touch and launch
 * fall back to false when absent. save calls clear and writes the same seven keys from the given
 * object.
 */
package cn.com.raldato.mlearning.data.storage;

import android.content.Context;

import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.util.PrefsHelper;

public class UserStorage {

    public static UserInfo load(Context context) {
        UserInfo userInfo = new UserInfo();

        PrefsHelper prefs = new PrefsHelper(context, "t_user");
        userInfo.setTouch(prefs.getBoolean("touch", false));
        userInfo.setUnlock(prefs.getString("unlock"));
        userInfo.setUserId(prefs.getString("userId"));
        userInfo.setHeader(prefs.getString("header"));
        userInfo.setUserName(prefs.getString("userName"));
        userInfo.setToken(prefs.getString("token"));
        userInfo.setLaunch(prefs.getBoolean("launch", false));

        return userInfo;
    }

    public static void save(Context context, UserInfo userInfo) {
        PrefsHelper prefs = new PrefsHelper(context, "t_user");
        // deviceId is not among the saved keys; the UserInfo constructor keeps it under its own
        // preference key.
        prefs.clear();
        prefs.putAll(
                new PrefsHelper.KeyValue("touch", userInfo.getTouch()),
                new PrefsHelper.KeyValue("header", userInfo.getHeader()),
                new PrefsHelper.KeyValue("unlock", userInfo.getUnlock()),
                new PrefsHelper.KeyValue("userId", userInfo.getUserId()),
                new PrefsHelper.KeyValue("userName", userInfo.getUserName()),
                new PrefsHelper.KeyValue("token", userInfo.getToken()),
                new PrefsHelper.KeyValue("launch", userInfo.getLaunch())
        );
    }

}
