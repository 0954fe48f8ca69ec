/*
 * Wraps android.util.Log: log writes info lines under a fixed tag, and debug writes debug lines
 * under the caller's tag only when init found a debuggable build.
 */
package cn.com.raldato.mlearning.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/** App log: debug lines only in a debuggable build, plain lines always. */
public class Logger {
    private static final String TAG = "MLearning";
    /**
     * Starts true, so debug lines are written until init is called.
     */
    private static boolean debuggable = true;

    public static void init(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        if (debuggable) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
