/*
 * Starts downloads of either an installable package or a zipped set of web assets, and unpacks
 * that zip into the app's private files folder. update picks a target folder by type, creates it
 * if needed, builds a JSON descriptor of tag, url and file name, and passes it to
 * FileDownload.start. updateAssets later unzips the downloaded zip, and getAssetsLocalPath returns
 * the unpacked index.html path only once that file exists. Any type other than DOWNLOAD_APP is
 * handled as web assets.
 */
package cn.com.raldato.mlearning.domain;

import android.app.Activity;
import android.os.Environment;

import cn.com.raldato.mlearning.common.CrashLogger;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.ZipUtil;
import cn.com.raldato.mlearning.utils.file.tools.FileDownload;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;

public class AssetsUpdate {

    public static final int DOWNLOAD_APP = 1;
    public static final int DOWNLOAD_WEB = 2;

    private static final String ASSETS_LOCAL_PATH = "/spdbassets";

    public static void update(final Activity activity, int type, String url, DownloadListener downloadListener) {
        // Web assets go to the internal files folder, which is also where updateAssets looks for
        // the zip; only DOWNLOAD_APP switches to the external downloads folder.
        String path = activity.getFilesDir().getPath();
        if (type == DOWNLOAD_APP) {
            path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        File file = new File(path);
        // The mkdirs result is not checked, so a failed create only shows up later when the
        // download writes.
        if (!file.exists()) {
            file.mkdirs();
        }
        JSONObject jsonObject = buildFileMsg(type, url);
        FileDownload.start(jsonObject, path, null, downloadListener);
    }

    /*** 是否已经下载解压过 ***/
    public static String getAssetsLocalPath(Activity activity) {
        String rootPath = activity.getFilesDir().getPath();
        String index = rootPath + ASSETS_LOCAL_PATH + File.separator + "index.html";
        // A null return means the assets have not been unpacked yet, so callers can tell "not
        // installed" from a usable path.
        File file = new File(index).exists() ? new File(index) : null;
        if (file != null && file.exists()) {
            return index;
        }
        return null;
    }

    /*** 更新解压资源 ***/
    public static boolean updateAssets(Activity activity) {
        String rootPath = activity.getFilesDir().getPath();
        String assetsPath = rootPath + ASSETS_LOCAL_PATH;
        try {
            // This resolves to the same file that update saves for DOWNLOAD_WEB, the internal
            // files folder plus "assets.zip".
            String zipPath = rootPath + File.separator + getAssetsName(DOWNLOAD_WEB);
            ZipUtil.unzip(zipPath, assetsPath);
        } catch (IOException e) {
            ToastUtil.showShort(activity, "资源解压异常，请联系浦银培训");
            CrashLogger.logException(activity, e);
            return false;
        }
        return true;
    }

    public static String getAssetsTags(int type) {
        // Any value other than DOWNLOAD_APP, for example 2 or 0, gives the web tag.
        return type == DOWNLOAD_APP ? "assets_app_tags" : "assets_web_tags";
    }

    public static String getAssetsName(int type) {
        return type == DOWNLOAD_APP ? "pydx.apk" : "assets.zip";
    }

    /**
     * The keys "tag", "url" and "fileName" form the descriptor that FileDownload.start receives.
     */
    private static JSONObject buildFileMsg(int type, String url) {
        JSONObject jsonObject = new JSONObject();
        String tags = getAssetsTags(type);
        String name = getAssetsName(type);
        jsonObject.put("tag", tags);
        jsonObject.put("url", url);
        jsonObject.put("fileName", name);
        return jsonObject;
    }
}
