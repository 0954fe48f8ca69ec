package cn.com.raldato.mlearning.data.sharePreferences;

import android.content.Context;

import cn.com.raldato.mlearning.data.entity.BaseInfo;
import cn.com.raldato.mlearning.utils.SharedPreferencesUtils;

public class BaseInfoSharePreferences {

    private static final String OFFLINEENABLED = "offlineEnabled";
    private static final String OFFLINEVERSION = "offlineVersion";

    /**
     * Both values are read as strings from the "spdb_base_info" file.
     */
    public static BaseInfo getBaseInfo(Context context) {
        BaseInfo info = new BaseInfo();
        SharedPreferencesUtils baseInfo = new SharedPreferencesUtils(context, "spdb_base_info");
        info.setOfflineEnabled(baseInfo.getString(OFFLINEENABLED));
        info.setOfflineVersion(baseInfo.getString(OFFLINEVERSION));
        return info;
    }

    /**
     * The file is cleared first, so only these two keys remain after a save. Any other key in the
     * file is removed.
     */
    public static void updateBaseInfo(Context context, BaseInfo info) {
        SharedPreferencesUtils data = new SharedPreferencesUtils(context, "spdb_base_info");
        data.clear();
        data.putValues(new SharedPreferencesUtils.ContentValue(OFFLINEVERSION, info.getOfflineVersion()),
                new SharedPreferencesUtils.ContentValue(OFFLINEENABLED, info.getOfflineEnabled()));
    }
}
