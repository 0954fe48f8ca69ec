/*
 * Forwards download work to the OkDownload singleton, keyed by string tags. initDownload sets the
 * folder and pool size, then restores every Progress row saved by DownloadManager. start builds an
 * authenticated GET for each file. It saves the task, so a later initDownload can restore it, then
 * registers the listener and starts the task. A tag that already has a task is reused and
 * restarted instead. The remaining methods forward one tag, or every task, to the library.
 */
package cn.com.raldato.mlearning.utils.file.tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileDownload {

    public static List<Progress> initDownload(String filePath, int maxSize) {
        OkDownload.getInstance().setFolder(filePath);
        OkDownload.getInstance().getThreadPool().setCorePoolSize(maxSize);

        List<Progress> progressList = DownloadManager.getInstance().getAll();
        OkDownload.restore(progressList);
        return progressList;
    }

    public static void start(JSONArray files ,
                             String folder,
                             String token,
                             DownloadListener downloadListener) {
        // files must be non-null. Each entry is handled on its own, and an entry whose name
        // escapes the folder is skipped silently.
        int len = files.size();
        for (int i = 0; i < len; i++) {
            JSONObject file = files.getJSONObject(i);
            start(file, folder, token, downloadListener);
        }
    }

    public static void start(JSONObject file,
                             String folder,
                             String token,
                             DownloadListener downloadListener) {
        String tag = file.getString("tag");
        String fileName = file.getString("fileName");
        String url = file.getString("url");
        // A missing priority reads as 0.
        int priority = file.getIntValue("priority");

        // A null fileName skips the check and is passed on unchanged.
        if (fileName != null && !isInsideFolder(folder, fileName)) {
            return;
        }

        // Runs on every start call. A file whose own tag is "assets_app_tags" therefore always
        // loses its old task and is built fresh, never restarted.
        remove("assets_app_tags");
        remove("assets_web_tags");

        if (!OkDownload.getInstance().hasTask(tag)) {
            // The token goes out twice: as a "token" header and at the end of the User-Agent.
            GetRequest<File> request = OkGo.<File>get(url)
                    .headers("token", token)
                    .headers("User-Agent","Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.212 Mobile Safari/537.36 Token/" + token
                    );
            OkDownload.request(tag, request)
                    .folder(folder)
                    .fileName(fileName)
                    .priority(priority)
                    .save()
                    .register(downloadListener)
                    .start();
        }else {
            // An existing task keeps its original url, folder, name and priority. The new values
            // are ignored, and only the listener is added before the restart.
            OkDownload.getInstance().getTask(tag).register(downloadListener).restart();
        }
    }

    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(folder + "/" + fileName).getCanonicalPath();
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    public static void remove(String task) {
        OkDownload.getInstance().removeTask(task);
    }

    /** An unknown tag is ignored, as in remove. */
    public static void pause(String task) {
        DownloadTask downloadTask = OkDownload.getInstance().getTask(task);
        if (downloadTask != null) downloadTask.pause();
    }

    public static void restart(String task) {
        DownloadTask downloadTask = OkDownload.getInstance().getTask(task);
        if (downloadTask != null) downloadTask.restart();
    }

    /** Null for an unknown tag. */
    public static Progress progress(String task) {
        DownloadTask downloadTask = OkDownload.getInstance().getTask(task);
        return downloadTask == null ? null : downloadTask.progress;
    }

    public static void removeAll() {
        OkDownload.getInstance().removeAll();
    }

    public static void pauseAll() {
        OkDownload.getInstance().pauseAll();
    }

    public static void startAll() {
        OkDownload.getInstance().startAll();
    }

}
