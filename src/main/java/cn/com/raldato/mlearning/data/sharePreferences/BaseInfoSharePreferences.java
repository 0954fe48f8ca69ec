/*
 * Reads and writes the two BaseInfo fields as strings in the spdb_base_info preferences store.
 */
package cn.com.raldato.mlearning.data.sharePreferences;

import android.content.Context;

import cn.com.raldato.mlearning.data.entity.BaseInfo;
import cn.com.raldato.mlearning.util.PrefsHelper;

public class BaseInfoSharePreferences {

    private static final String OFFLINEENABLED = "offlineEnabled";
    private static final String OFFLINEVERSION = "offlineVersion";

    /**
     * Builds a new BaseInfo on each call from the same store that updateBaseInfo writes.
     */
    public static BaseInfo getBaseInfo(Context context) {
        BaseInfo info = new BaseInfo();
        PrefsHelper baseInfo = new PrefsHelper(context, "spdb_base_info");
        info.setOfflineEnabled(baseInfo.getString(OFFLINEENABLED));
        info.setOfflineVersion(baseInfo.getString(OFFLINEVERSION));
        return info;
    }

    public static void updateBaseInfo(Context context, BaseInfo info) {
        PrefsHelper data = new PrefsHelper(context, "spdb_base_info");
        // The store is cleared before the two keys are written, so the write replaces its whole
        // content instead of merging into it.
        data.clear();
        data.putAll(new PrefsHelper.KeyValue(OFFLINEVERSION, info.getOfflineVersion()),
                new PrefsHelper.KeyValue(OFFLINEENABLED, info.getOfflineEnabled()));
    }
}
