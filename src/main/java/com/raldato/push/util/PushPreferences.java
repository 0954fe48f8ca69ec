/*
 * Wraps the app-private SharedPreferences file "jspush_data", which holds push state: the receiver
 * class name used by PushMessageUtil, a client id, and per-ROM device tokens, report times and
 * configs whose keys end in the ROM code. Reads go through getFromPrefs, which picks the typed
 * getter from the runtime type of the default value. Writes go through putToPrefs, which picks the
 * typed putter from the type of the value. The lazily created singleton keeps no state of its own;
 * each call reopens the file from the given context.
 */
package com.raldato.push.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile PushPreferences instance;

    public static PushPreferences getInstance() {
        if (instance == null) {
            synchronized (PushPreferences.class) {
                if (instance == null) {
                    instance = new PushPreferences();
                }
            }
        }
        return instance;
    }

    public String getIntentServiceName(Context context){
        // Yields "" when nothing was saved, which PushMessageUtil takes as "no explicit
        // component".
        Object value = getDefault(context, "jsp_intentService", "");
        if (value instanceof String) {
            return (String) getDefault(context, "jsp_intentService", "");
        }else {
            return "";
        }
    }
    public void saveIntentServiceName(Context context, String className) {
        put(context, "jsp_intentService", className);
    }

    public static void saveClientId(Context context, String clientId) {
        // commit() writes synchronously on the caller's thread, whereas put uses apply().
        getPrefs(context).edit().putString("clientId", clientId).commit();
    }

    public static void saveRomDeviceToken(Context context, String deviceToken,int romCode) {
        // The key carries the ROM code, so romCode 5 gives "rom_deviceToken5". The report time key is
        // "last_report_dt_time5", and the config key has an underscore: "registered_dt_config_5".
        getPrefs(context).edit().putString("rom_deviceToken"+romCode, deviceToken).commit();
    }

    /**
     * The 0L default routes getFromPrefs to getLong, so the cast holds; if this key was stored
     * with another type, getLong throws ClassCastException.
     */
    public static Long getLastReportTime(Context context,int romCode) {
        // Returns 0 when no report time was ever saved for this ROM code.
        return (Long) getInstance().getDefault(context, "last_report_dt_time"+romCode, 0L);
    }

    public static void saveLastReportTime(Context context,int romCode,long reportTime) {
        // reportTime is boxed to Long, so putToPrefs stores it with putLong, matching the getLong
        // read in getLastReportTime.
        getInstance().put(context, "last_report_dt_time"+romCode, reportTime);
    }

    public static String getRegisteredConfig(Context context,int romCode) {
        return (String) getInstance().getDefault(context, "registered_dt_config_"+romCode, "");
    }

    public static void saveRegisteredConfig(Context context,int romCode,String config) {
        getInstance().put(context, "registered_dt_config_"+romCode, config);
    }

    public static String getRomDeviceToken(Context context,int romCode) {
        return (String) getInstance().getDefault(context, "rom_deviceToken"+romCode, "");
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("jspush_data", Context.MODE_PRIVATE);
    }

    public Object getDefault(Context context,
                             String key, Object defaultObject) {
        return this.getFromPrefs(context, "jspush_data", key, defaultObject);
    }


    public Object getFromPrefs(Context context, String prefName,
                               String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);

        // The default's runtime type picks both the getter and the returned type: 0L calls getLong
        // and returns a Long. A null default or one of another type, such as a Double, skips the
        // file and returns "", so a caller casting that result to a non-String type gets
        // ClassCastException.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return "";
        }

    }

    public void put(Context context, String key, Object object) {
        putToPrefs(context, "jspush_data", key, object);
    }


    public void putToPrefs(Context context, String prefName, String key,
                           Object object) {
        SharedPreferences sp = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Types other than these five are stored as their toString() text and read back only as a
        // String; a null object reaches toString() and throws NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

}
