/*
 * Installs one shared instance as the default uncaught-exception handler, chaining to whatever
 * handler was there before. On a crash it writes the thread name, the device info from CrashLogger
 * and the stack trace to a new file under filesDir/crash. A later run calls uploadPendingCrashLogs
 * to report and delete those files. init must run first, because every file path is built from the
 * stored context.
 */
package cn.com.raldato.mlearning.util;

import android.content.Context;

import cn.com.raldato.mlearning.common.CrashLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uncaught exceptions: writes a crash log to filesDir/crash, then hands on to the previous
 * handler. uploadPendingCrashLogs posts the logs left by earlier runs through CrashLogger.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Every later method needs this context; before init, crash logging fails inside the
        // swallowed catch and the upload throws.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own previous one and
        // recurse on the next crash.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failed write is swallowed so that the previous handler still gets the exception.
        try {
            writeCrashLog(thread, ex);
        } catch (Throwable ignore) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    File writeCrashLog(Thread thread, Throwable ex) throws IOException {
        Map<String, String> info = new HashMap<>();
        CrashLogger.collectDeviceInfo(context, info);
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        pw.println("thread=" + thread.getName());
        for (Map.Entry<String, String> entry : info.entrySet()) {
            pw.println(entry.getKey() + "=" + entry.getValue());
        }
        // The stack trace follows the thread line and the key=value device lines.
        ex.printStackTrace(pw);
        pw.close();
        File dir = getCrashDir();
        dir.mkdirs();
        // Naming by the current milliseconds keeps one file for each crash unless two happen in
        // the same millisecond.
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(writer.toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Posts each pending crash log (CrashLogger.report), then deletes it. */
    public void uploadPendingCrashLogs() {
        // listFiles returns null when the crash folder does not exist yet.
        File[] files = getCrashDir().listFiles((d, name) -> name.endsWith(".log"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            String log = FileUtils.readTextFile(file.getPath());
            // An empty log is not reported but is still deleted below.
            if (!log.isEmpty()) {
                CrashLogger.report(null, context, log);
            }
            file.delete();
        }
    }

    private File getCrashDir() {
        return new File(context.getFilesDir(), "crash");
    }
}
