/*
 * Resolves and creates the directories the push client writes files to. getWorkingDirectory picks
 * a package-named folder on mounted external storage, or else the app's internal files directory,
 * and creates it. createDir appends a subfolder name to that directory and creates it too, as
 * getLogDir does for "logcat". clearDirectory empties a folder one level deep. Failed creations
 * and deletions are logged rather than thrown, so a returned path may not exist.
 */
package com.raldato.push.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    private static final String LOG_TAG = "FileUtils";


    /**
     * 清理文件夹，删除其中的直接子项
     */
    public static void clearDirectory(final File file) {
        LogUtils log = LogUtils.getInstance();
        if (file != null) {
            if (file.exists() && file.isDirectory()) {
                File[] children = file.listFiles();
                for (File child : children) {
                    if (!child.delete()) {
                        log.e(LOG_TAG, "file delete failed");
                    }
                }
            }
        }
    }

    /**
     * getWorkingDirectory always ends in a separator, so plain concatenation gives a valid path.
     * The result also gets a trailing "/", so the files directory plus "logcat" becomes
     * ".../logcat/".
     */
    private static String createDir(Context context, String dirName) {
        String file = getWorkingDirectory(context) + dirName;
        File appPath = new File(file);
        if (!appPath.exists()) {// 目录不存在
            if (!appPath.mkdirs()) {
                LogUtils.getInstance().e(LOG_TAG, "create file failed");
            }
        }
        String path = appPath.getPath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }


    public static String getLogDir(Context context) {
        return createDir(context, "logcat");
    }

    /**
     * 返回路径读写路径，并且判断是否存在当前路径，如果不存在就创建
     */
    public static String getWorkingDirectory(Context context) {
        String directory = null;
        // 如果可以用SD卡
        if (isSDCardMounted()) {
            directory = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + context.getPackageName();
        } else {// 应用数据
            directory = context.getFilesDir().getAbsolutePath();
        }
        if (!directory.endsWith(File.separator)) {
            directory += File.separator;
        }
        File file = new File(directory);
        if (!file.exists()) {
            if (!file.mkdirs()) {// 目录不存在的情况下，创建目录
                LogUtils.getInstance().e(LOG_TAG, "create file failed");
            }
        }
        return directory;
    }

    /**
     * 是否有SD卡
     */
    public static boolean isSDCardMounted() {
        // Only the MEDIA_MOUNTED state counts. Storage mounted read-only reports a different
        // state, so getWorkingDirectory falls back to internal files.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
