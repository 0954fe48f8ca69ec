/*
 * Provides a lazily created singleton logger that prefixes messages with the calling thread's id
 * and passes them to the static iLog printer, and it also queues appends of text to log files. The
 * first getInstance call installs a default printer that writes to Android logcat under a
 * "PFPush-" tag prefix, unless iLog was assigned before that call. The instance flag set by
 * setLogToLogCat controls both the default printer and file writes: when off, the default printer
 * returns -1 and writeToFile queues nothing.
 */
package com.raldato.push.common.util;

import android.content.Context;
import android.util.Log;

import com.raldato.push.util.LogPrinter;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志打印相关
 * <p>
 */
public class LogUtils {

    public static LogPrinter iLog;

    private static final String THREAD_ID = "T[%d]: %s";

    private static LogUtils mInstance;

    private static final String TAG = "LogUtils";

    private ExecutorService mExecutorService;

    private boolean mLogToLogCat = true;

    private LogUtils() {
        if (iLog == null) {
            iLog = new LogPrinter() {
                @Override
                public int println(int priority, String tag, String message) {
                    return mLogToLogCat ? Log.println(priority, "PFPush-" + tag, message) : -1;
                }
            };
        }
    }

    /**
     * The pool is created on the first file write, and its three threads can run queued writes at
     * the same time, so appends from separate calls may not land in call order.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            synchronized (LogUtils.class) {
                if (mExecutorService == null) {
                    mExecutorService = Executors.newFixedThreadPool(3);
                }
            }
        }

        return mExecutorService;
    }

    private String getFormattedMsg(Object msg) {
        long tid = Thread.currentThread().getId();

        Object v;
        if (msg == null) {
            v = "NULL";
        } else {
            v = msg;
        }

        // Example: thread 12 with a null msg gives "T[12]: NULL".
        return String.format(Locale.CHINESE, THREAD_ID, tid, v);
    }

    /**
     * Replaces null entries in the caller's args array with "NULL", puts the format into the
     * thread template through %s, then formats that result with args. Example: thread 12, "a=%s",
     * {null} gives "T[12]: a=NULL". If formatting throws, the result is only the arguments joined
     * by commas, with no format text or thread id.
     */
    private String getFormattedMsg(String format, Object... args) {
        StringBuilder sb = new StringBuilder();
        try {
            long tid = Thread.currentThread().getId();
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    args[i] = "NULL";
                }
            }

            format  = String.format(Locale.CHINESE, THREAD_ID, tid, format);
            sb = new StringBuilder(String.format(format, args));
        } catch (Exception e) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) {
                    args[i] = "NULL";
                }
                sb.append(args[i]);
                if (i < args.length - 1) {
                    sb.append(",");
                }
            }
        }

        return sb.toString();
    }

    public static LogUtils getInstance() {
        if (mInstance == null) {
            synchronized (LogUtils.class) {
                if (mInstance == null) {
                    mInstance = new LogUtils();
                }
            }
        }
        return mInstance;
    }

    public int d(String tag, Object msg) {
        String message = getFormattedMsg(msg);
        return iLog.println(Log.DEBUG, tag, message);
    }

    public int d(String tag, String format, Object... args) {
        String message = getFormattedMsg(format, args);
        return iLog.println(Log.DEBUG, tag, message);
    }

    public int e(String tag, Object msg) {
        String message = getFormattedMsg(msg);
        return iLog.println(Log.ERROR, tag, message);
    }

    /**
     * This overload and the one below append the throwable's stack trace on a new line and skip
     * the thread-id prefix.
     */
    public int e(String tag, String msg, Throwable tr) {
        msg += "\n" + Log.getStackTraceString(tr);
        return iLog.println(Log.ERROR, tag, msg);
    }

    public int e(String tag, String format, Object... args) {
        String message = getFormattedMsg(format, args);
        return iLog.println(Log.ERROR, tag, message);
    }

    public int e(String msg, Throwable tr) {
        msg += "\n" + Log.getStackTraceString(tr);
        return iLog.println(Log.ERROR, TAG, msg);
    }

    public int i(String tag, Object msg) {
        String message = getFormattedMsg(msg);
        return iLog.println(Log.INFO, tag, message);
    }

    public int i(String tag, String format, Object... args) {
        String message = getFormattedMsg(format, args);
        return iLog.println(Log.INFO, tag, message);
    }

    public void setLogToLogCat(boolean logToLogCat) {
        mLogToLogCat = logToLogCat;
    }

    public int v(String tag, Object msg) {
        String message = getFormattedMsg(msg);
        return iLog.println(Log.VERBOSE, tag, message);
    }

    public int v(String tag, String format, Object... args) {
        String message = getFormattedMsg(format, args);
        return iLog.println(Log.VERBOSE, tag, message);
    }

    public int w(String tag, Object msg) {
        String message = getFormattedMsg(msg);
        return iLog.println(Log.WARN, tag, message);
    }

    public int w(String tag, String format, Object... args) {
        String message = getFormattedMsg(format, args);
        return iLog.println(Log.WARN, tag, message);
    }

    /**
     * Returns at once; the write runs later on a pool thread.
     */
    public void writeToFile(Context context, String logFileName, String content) {
        if (mLogToLogCat) {
            getExecutorService().execute(new WriteTask(context, content, logFileName));
        }
    }

    /**
     * Holds the context weakly so a queued task does not keep it alive. As an inner class it also
     * holds the enclosing LogUtils, which it uses to log write failures.
     */
    public class WriteTask implements Runnable {

        private WeakReference<Context> mWeakReference;


        private String content;

        private String logFileName;

        public WriteTask(Context context, String content, String logFileName) {
            this.mWeakReference = new WeakReference<>(context);
            this.content = content;
            this.logFileName = logFileName;
        }

        private void write(String logContent, String logFileName) {
            // The name and ".txt" are appended directly to the directory string, so that string
            // must already end with a separator.
            String fileName = FileUtils.getLogDir(mWeakReference.get()) + logFileName + ".txt";
            logContent = logContent + "\r\n";
            try {
                File file = new File(fileName);
                //文件不存在，创建文件
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                // Seeking to the current length makes each write an append, and mode "rwd" writes
                // the content to storage as part of each write. The text is encoded with the
                // platform default charset.
                try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                    raf.seek(file.length());
                    raf.write(logContent.getBytes());
                }
            } catch (Exception e) {
                LogUtils.this.e(TAG, "Error on write File:" + e);
            }
        }

        @Override
        public void run() {
            // Any exception that escapes write is swallowed here, so a failed task does not reach
            // the pool thread.
            try {
                write(content, logFileName);
            } catch (Exception e) {

            }
        }

    }

}
