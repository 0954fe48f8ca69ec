/*
 * Keeps the page's storage in the private "ml_local_storage" preferences file: setValue writes the
 * value or removes the key, and getValue reads it back, with a missing key reading as null.
 */
package cn.com.raldato.mlearning.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The page's key/value store (callers pass keys and values already encrypted); null removes. */
public class LocalStorage {
    private final SharedPreferences prefs;

    public LocalStorage(Context context) {
        // Uses the application context, so an activity can be passed in without the store holding
        // on to it.
        prefs = context.getApplicationContext().getSharedPreferences("ml_local_storage", Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getValue(String key) {
        return prefs.getString(key, null);
    }
}
