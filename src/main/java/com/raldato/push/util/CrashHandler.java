/*
 * Installs itself as the process-wide default uncaught-exception handler and passes each uncaught
 * exception, unchanged, to the handler that was the default when register first ran. When there
 * was none, nothing more is done with the exception. getInstance keeps one shared instance, and
 * calling register more than once does not chain the handler to itself.
 */
package com.raldato.push.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UncaughtException处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // crashHandler单例
    private static CrashHandler instance;
    Map<String, String> paramMap = new HashMap<>();

    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    public CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     *
     * @return return instance
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void register(Context context) {
        // 获取系统默认的UncaughtException处理器; a second register keeps the one found the first time
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * UncaughtException发生时调用，交给之前的默认处理器
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // mDefaultHandler is null when no default handler existed at registration.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

}
