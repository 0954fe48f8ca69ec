/*
 * Process-wide logger: each level method formats the message, usually with the calling thread's
 * id, and passes it to the static printer. By default the printer prefixes the tag with "PFPush-"
 * and writes to android.util.Log. The first construction installs the default printer only when
 * none has been assigned, so a custom LogPrinter set before getInstance replaces it. setEnabled
 * affects only the default printer.
 */
package com.raldato.push.util;

import android.util.Log;

import java.util.Locale;

/**
 * @Description: 统一打印log
 */

public class LogUtils2 {

    private static final String TAG = "LogUtils";

    private static LogUtils2 instance;

    /**
     * Shared by all callers and public, so output can be redirected by assigning another
     * LogPrinter.
     */
    public static LogPrinter printer;

    /**
     * The default printer reads this on every call, so a change takes effect at once; while it is
     * false, the printer returns -1 and prints nothing.
     */
    private boolean enabled = true;

    private LogUtils2() {
        if (printer == null) {
            printer = new LogPrinter() {
                @Override
                public int println(int level, String tag, String msg) {
                    if (enabled) {
                        tag = "PFPush-" + tag;
                        return Log.println(level, tag, msg);
                    } else {
                        return -1;
                    }
                }
            };
        }
    }

    /**
     * 格式化
     */
    private String formatMessage(Object value) {
        // On thread 12, the message "hi" becomes "T[12]: hi", and a null message prints as NULL.
        long threadId = Thread.currentThread().getId();
        if (value == null) {
            value = "NULL";
        }
        return String.format(Locale.CHINESE, "T[%d]: %s", threadId, value);
    }

    /**
     * 格式化
     */
    private String formatArgs(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        try {
            long threadId = Thread.currentThread().getId();
            // Null entries are replaced in the caller's varargs array before formatting.
            for (byte i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    args[i] = "NULL";
                }
            }

            // The thread prefix is applied first and msg is inserted through %s, so its own
            // placeholders survive for the second format: "ok %s" with argument 5 on thread 3
            // gives "T[3]: ok 5".
            msg = String.format(Locale.CHINESE, "T[%d]: %s", threadId, msg);
            sb = new StringBuilder(String.format(msg,
                    args));

        } catch (Exception e) {
            for (byte i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    args[i] = "NULL";
                }
                sb.append(args[i]);
                if (i < args.length) {
                    sb.append(",");
                }
            }
        }

        return sb.toString();

    }

    public static LogUtils2 getInstance() {
        if (instance == null) {
            // The instance is checked again under the class lock before it is created.
            synchronized (LogUtils2.class) {
                if (instance == null) {
                    instance = new LogUtils2();
                }
            }
        }
        return instance;

    }

    /**
     * Debug模式下
     */
    public int debug(String tag, Object msg) {
        String text = formatMessage(msg);
        return printer.println(Log.DEBUG, tag, text);
    }

    /**
     * 出现异常
     */
    public int error(String tag, Object msg) {
        String text = formatMessage(msg);
        return printer.println(Log.ERROR, tag, text);
    }

    /**
     * 带扩展信息
     */
    public int errorWithThrowable(String tag, String msg, Throwable t) {
        // Unlike the other level methods, this method and errorWithDefaultTag add no thread
        // prefix.
        msg += "\n" + Log.getStackTraceString(t);
        return printer.println(Log.ERROR, tag, msg);
    }

    /**
     * 用 {@link String#format(String, Object...)} 格式化消息，前缀为线程id；格式化失败时把参数逐个拼接。
     */
    public int errorFormat(String tag, String format, Object... args) {
        String text = formatArgs(format, args);
        return printer.println(Log.ERROR, tag, text);
    }

    public int errorWithDefaultTag(String type, Throwable tr) {
        String msg = type + "\n" + Log.getStackTraceString(tr);
        return printer.println(Log.ERROR, TAG, msg);
    }

    public int info(String tag, Object msg) {
        String text = formatMessage(msg);
        return printer.println(Log.INFO, tag, text);
    }

    /**
     * 设置是否启用日志
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
