/*
 * Copies seven User fields to and from the t_user preferences store, one key per field.
 */
package cn.com.raldato.mlearning.data.sharePreferences;

import android.content.Context;

import cn.com.raldato.mlearning.data.entity.User;
import cn.com.raldato.mlearning.util.PrefsHelper;

public class UserSharePreferences {

    /**
     * Returns a new User on each call; fields not set here keep whatever User starts with.
     */
    public static User getUser(Context context) {
        User user = new User();
        PrefsHelper userData = new PrefsHelper(context, "t_user");
        // Both boolean fields, touch here and launch below, get false as the default value when
        // read.
        user.setmTouch(userData.getBoolean("touch", false));
        user.setmUnlockPwd(userData.getString("unlock"));
        user.setmUserId(userData.getString("userId"));
        user.setmHeader(userData.getString("header"));
        user.setmUserName(userData.getString("userName"));
        user.setmToken(userData.getString("token"));
        user.setmLaunch(userData.getBoolean("launch",false));

        return user;
    }

    public static void updateUser(Context context, User user) {
        PrefsHelper userData = new PrefsHelper(context, "t_user");
        // The store is cleared first, so an update fully replaces it and any other keys kept under
        // t_user are lost.
        userData.clear();
        userData.putAll(new PrefsHelper.KeyValue("touch", user.getmTouch()),
                new PrefsHelper.KeyValue("header", user.getmHeader()),
                new PrefsHelper.KeyValue("unlock", user.getmUnlockPwd()),
                new PrefsHelper.KeyValue("userId", user.getmUserId()),
                new PrefsHelper.KeyValue("userName", user.getmUserName()),
                new PrefsHelper.KeyValue("token", user.getmToken()),
                new PrefsHelper.KeyValue("launch", user.getmLaunch()));
    }
}
