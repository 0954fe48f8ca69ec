/*
 * Fetches and prepares two downloadable packages: type 1 is an installer saved as pydx.apk, and
 * any other type is a web resource archive saved as assets.zip. download builds a tag/url/fileName
 * record and hands it to FileDownload with a target folder picked by type. unzipAssets then
 * extracts assets.zip from the internal files folder into spdbassets, and getIndexPath reports the
 * index.html inside it. getIndexPath therefore returns a path only after a non-1 download and
 * unzipAssets have run.
 */
package cn.com.raldato.mlearning.common;

import android.app.Activity;
import android.os.Environment;

import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.ZipUtil;
import cn.com.raldato.mlearning.utils.file.tools.FileDownload;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;

public class AssetUtils {
    /**
     * Type picks both the tag and the name: type 1 gives assets_app_tags and pydx.apk, and type 2
     * gives assets_web_tags and assets.zip.
     */
    private static JSONObject buildDownloadInfo(int type, String url) {
        JSONObject obj = new JSONObject();
        String tag = getTagName(type);
        String fileName = getFileName(type);
        obj.put("tag", tag);
        obj.put("url", url);
        obj.put("fileName", fileName);
        return obj;
    }

    public static String getIndexPath(Activity activity) {
        File directory = activity.getFilesDir();
        StringBuilder stringBuilder =
                new StringBuilder()
                        .append(directory.getPath())
                        .append("/spdbassets")
                        .append(File.separator)
                        .append("index.html");
        File indexFile = new File(stringBuilder.toString());
        // Returns null until unzipAssets has produced the file.
        if (indexFile.exists()) {
            return stringBuilder.toString();
        }

        return null;
    }

    // 类型 1 为安装包，其他类型为资源包
    public static String getFileName(int type) {
        return type == 1 ? "pydx.apk" : "assets.zip";
    }

    public static String getTagName(int type) {
        return type == 1
                ? "assets_app_tags"
                : "assets_web_tags";
    }

    public static void download(Activity activity, int type, String url, DownloadListener listener) {
        File directory = activity.getFilesDir();
        String destPath = directory.getPath();
        // Installers go to the app-specific external Downloads folder; resource archives stay in
        // the internal files folder, where unzipAssets looks for them.
        if (type == 1) {
            destPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        FileDownload.start(buildDownloadInfo(type, url), destPath, null, listener);
    }

    public static boolean unzipAssets(Activity activity) {
        File directory = activity.getFilesDir();
        String destPath = directory.getPath();
        // 解压后的资源路径
        String unzipPath = destPath + "/spdbassets";
        try {
            // Type 2 stands for any non-installer type here, so the archive name matches the one
            // download wrote.
            ZipUtil.unzip(destPath + File.separator + getFileName(2), unzipPath);
        } catch (IOException e) {
            ToastUtil.showShort(activity, "资源解压异常，请联系示例学院");
            CrashLogger.logException(activity, e);
            return false;
        }

        return true;
    }
}
