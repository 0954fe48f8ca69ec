/*
 * Reads and writes the single private "spdb_prefs" file through the application context. The
 * getters read the raw map, so a value stored under another type still converts instead of
 * failing.
 */
package cn.com.raldato.mlearning.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's plain preferences (one file for every caller). */
public class SpPrefs {
    private static final String FILE_NAME = "spdb_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        // getAll returns whatever type was stored, so an int 5 written by put reads back as "5".
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Example: the text "42" or a Long 42 parse to 42, while a Boolean or "abc" throws
        // NumberFormatException and returns defValue.
        try {
            return value == null ? defValue : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Stores String, Integer, Boolean, Float and Long as such; anything else as its text. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // An Integer is stored as an int, so getInt can return it directly.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            // A null value removes the key, so a later read returns the default.
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
