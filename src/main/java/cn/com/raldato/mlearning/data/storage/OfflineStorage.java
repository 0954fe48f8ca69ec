/*
 * Reads and writes OfflineConfig in the preferences file "spdb_base_info". load fills a new config
 * from two keys. save calls clear, then writes the enabled value together with the version from
 * FileUtils.getWebAppVersion() instead of the config's own version.
 */
package cn.com.raldato.mlearning.data.storage;

import android.content.Context;

import cn.com.raldato.mlearning.data.model.OfflineConfig;
import cn.com.raldato.mlearning.util.FileUtils;
import cn.com.raldato.mlearning.util.PrefsHelper;

public class OfflineStorage {

    public static OfflineConfig load(Context context) {
        OfflineConfig offlineConfig = new OfflineConfig();

        PrefsHelper prefs = new PrefsHelper(context, "spdb_base_info");
        offlineConfig.setEnabled(prefs.getString("offlineEnabled"));
        // OfflineConfig.setVersion keeps nothing, so the loaded config's getVersion returns "".
        offlineConfig.setVersion(prefs.getString("offlineVersion"));

        return offlineConfig;
    }

    public static void save(Context context, OfflineConfig offlineConfig) {
        PrefsHelper prefs = new PrefsHelper(context, "spdb_base_info");
        prefs.clear();
        prefs.putAll(
                new PrefsHelper.KeyValue("offlineVersion", FileUtils.getWebAppVersion()),
                new PrefsHelper.KeyValue("offlineEnabled", offlineConfig.getEnabled())
        );
    }

}
