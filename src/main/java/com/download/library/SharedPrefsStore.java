/*
 * Stores string values in the app's private SharedPreferences file named by
 * Config.instance().prefsName(), looking the file up on every call. put uses apply, so the value
 * is visible to get at once and is written to disk in the background. The nested factory creates
 * one store per call around the given context.
 */
package com.download.library;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements Store {
    Context context;

    SharedPrefsStore(Context c) {
        this.context = c;
    }

    @Override
    public void put(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(Config.instance().prefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public String get(String key, String def) {
        SharedPreferences settings = context.getSharedPreferences(Config.instance().prefsName(), Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    public static class SharedPrefsStoreFactory implements Store.Factory {
        @Override
        public Store create(Context context) {
            return new SharedPrefsStore(context);
        }
    }
}
