/*
 * Callback that LogUtils2 sends every log line through, with an android.util.Log priority, a tag
 * and a message.
 */
package com.raldato.push.util;

public interface LogPrinter {
    int println(int level, String tag, String msg);
}
