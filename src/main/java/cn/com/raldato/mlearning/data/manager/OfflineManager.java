/*
 * Holds one process-wide OfflineConfig. The first getInstance call loads it through
 * OfflineStorage, later calls return that same object whatever context they pass, and save writes
 * the current config back.
 */
package cn.com.raldato.mlearning.data.manager;

import android.content.Context;

import cn.com.raldato.mlearning.data.model.OfflineConfig;
import cn.com.raldato.mlearning.data.storage.OfflineStorage;

public class OfflineManager {

    private static OfflineManager instance = null;

    private Context context = null;

    private OfflineConfig offlineConfig;

    private OfflineManager(Context context) {
        // Keeps the application context, not the caller's, because the static instance can outlive
        // the activity that created it.
        this.context = context.getApplicationContext();
        this.offlineConfig = OfflineStorage.load(context);
    }

    public static OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager(context);
        }
        return instance;
    }

    public OfflineConfig getOfflineConfig() {
        return offlineConfig;
    }

    public void save() {
        OfflineStorage.save(context, offlineConfig);
    }

}
