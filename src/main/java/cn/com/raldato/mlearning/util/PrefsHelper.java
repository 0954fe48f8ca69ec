/*
 * Offers two stores. An instance is bound to a named private preferences file, with plain getters,
 * clear, and putAll batched into one apply. The static secure methods use a fixed file in which
 * both the key and the value are SM4 encrypted before storage, and the value is decrypted on read.
 */
package cn.com.raldato.mlearning.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.utils.SM4Utils;

/**
 * Named preference files (instance form), and a secure store whose keys and values are SM4
 * encrypted with the app's key from WebConstants.getLongEncodedValue().
 */
public class PrefsHelper {
    private static final String SECURE_FILE = "spdb_secure_prefs";
    private final SharedPreferences prefs;

    public PrefsHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /** String and Boolean values as such; null skipped; anything else as its text. */
    public void putAll(KeyValue... values) {
        // One editor is used for all pairs, so the whole batch is written by a single apply.
        SharedPreferences.Editor editor = prefs.edit();
        for (KeyValue kv : values) {
            if (kv.value instanceof Boolean) {
                editor.putBoolean(kv.key, (Boolean) kv.value);
            } else if (kv.value != null) {
                editor.putString(kv.key, String.valueOf(kv.value));
            }
        }
        editor.apply();
    }

    /** A null value removes the key. */
    public static void putSecureString(Context context, String key, String value) {
        SharedPreferences secure = context.getSharedPreferences(SECURE_FILE, Context.MODE_PRIVATE);
        // Lookup works only because the same key encrypts to the same stored name each time;
        // getSecureString repeats this step to find the entry.
        String encKey = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), key);
        if (value == null) {
            secure.edit().remove(encKey).apply();
        } else {
            secure.edit().putString(encKey, SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), value)).apply();
        }
    }

    public static String getSecureString(Context context, String key, String defValue) {
        SharedPreferences secure = context.getSharedPreferences(SECURE_FILE, Context.MODE_PRIVATE);
        String stored = secure.getString(SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), key), null);
        if (stored == null) {
            return defValue;
        }
        // A value that fails to decrypt (null from decryptEcb) falls back to defValue, the same as
        // a missing entry.
        String value = SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), stored, "UTF-8");
        return value == null ? defValue : value;
    }

    /**
     * Pair for putAll; the value may be any object, and for example 3 is stored as the text "3".
     */
    public static class KeyValue {
        final String key;
        final Object value;

        public KeyValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
