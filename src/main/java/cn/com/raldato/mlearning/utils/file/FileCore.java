/*
 * Turns a JSON command object into calls on the download layer. The "method" key picks the action,
 * and "files" or "tag" supply its arguments. Only init and progress return a value: init returns
 * the restored Progress list and progress returns one task's Progress. Every other action, and any
 * unknown method, returns null. init is where the download folder and thread-pool size are set and
 * saved tasks are restored. addListener adapts the library's download callbacks to ICallBack, and
 * removeListener detaches, from every task, the listener registered under the tag "download".
 */
package cn.com.raldato.mlearning.utils.file;

import cn.com.raldato.mlearning.utils.file.tools.FileDownload;
import cn.com.raldato.mlearning.utils.file.tools.SDCardHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class FileCore {

    /**
     * Passed to initDownload as the download thread pool's core size.
     */
    public static final int DOWNLOAD_MAXSIZE = 3;

    public static final String DOWNLOAD_INIT = "init";

    public static final String DOWNLOAD_START = "start";

    public static final String DOWNLOAD_STARTALL = "startall";


    public static final String DOWNLOAD_REMOVE = "remove";

    public static final String DOWNLOAD_PAUSE = "pause";

    public static final String DOWNLOAD_RESTART = "restart";

    public static final String DOWNLOAD_PROGRESS = "progress";

    public static final String DOWNLOAD_REMOVEALL = "removeall";

    public static final String DOWNLOAD_PAUSEALL = "pauseall";



    public static final String DOWNLOAD_REGISTER_LISTENER = "registerListener";

    public static final String FILEVIEWER_INIT = "init";
    public static final String FILEVIEWER_OPEN = "open";
    public static final String FILEVIEWER_DEL = "delete";


    public static Object downloadMethod(JSONObject options,
                                        String token,
                                        String downloadFilePath,
                                        DownloadListener downloadListener) {
        // The options must carry "method", because a switch on a null String throws
        // NullPointerException.
        String method = options.getString("method");
        JSONArray files = options.getJSONArray("files");
        String tag = options.getString("tag");

        Object result = null;
        switch (method) {
            case DOWNLOAD_INIT:
                result = FileDownload.initDownload(downloadFilePath, DOWNLOAD_MAXSIZE);
                break;
            case DOWNLOAD_START:
                // Without a listener, start does nothing.
                if (downloadListener != null)
                    FileDownload.start(files, downloadFilePath, token, downloadListener);
                break;
            case DOWNLOAD_STARTALL:
                FileDownload.startAll();
                break;
            case DOWNLOAD_REMOVE:
                FileDownload.remove(tag);
                String removeName = options.getString("fileName");
                // The file is deleted only if the name resolves inside the folder. For example,
                // "../x" is skipped.
                if (isInsideFolder(downloadFilePath, removeName)) {
                    SDCardHelper.delete(downloadFilePath + "/" + removeName);
                }
                break;
            case DOWNLOAD_PAUSE:
                FileDownload.pause(tag);
                break;
            case DOWNLOAD_RESTART:
                FileDownload.restart(tag);
                break;
            case DOWNLOAD_PROGRESS:
                result = FileDownload.progress(tag);
                break;
            case DOWNLOAD_REMOVEALL:
                // Deletes only the tasks' files: the download folder is the app's files folder (web bundle included).
                for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
                    // The files are read from the task map before removeAll is called, so each
                    // task's path is still available. Tasks with no path recorded are skipped.
                    if (task.progress.filePath != null) SDCardHelper.delete(task.progress.filePath);
                }
                FileDownload.removeAll();
                break;
            case DOWNLOAD_PAUSEALL:
                FileDownload.pauseAll();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Resolves both paths canonically, so "." and ".." segments are handled. With folder /d/dl,
     * the name "a/../../x" becomes /d/x, which does not start with "/d/dl/", so the result is
     * false. The trailing separator stops a sibling such as /d/dl2/x from matching. The length
     * check rejects a name that resolves to the folder itself. An IOException counts as outside.
     */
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

    /**
     * The tag becomes the listener's key on each task. removeListener only detaches listeners
     * created with the tag "download".
     */
    public static DownloadListener addListener(String tag,ICallBack iCallBack) {
        return new DownloadListener(tag) {
            @Override
            public void onStart(Progress progress) {
                iCallBack.onResult("start",progress);
            }

            @Override
            public void onProgress(Progress progress) {
                iCallBack.onResult("progress",progress);
            }

            @Override
            public void onError(Progress progress) {
                iCallBack.onResult("error",progress);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                // Only the Progress is forwarded; the File argument is not.
                iCallBack.onResult("finish",progress);
            }

            @Override
            public void onRemove(Progress progress) {
                iCallBack.onResult("remove",progress);
            }


        };
    }

    public interface ICallBack {
        /**
         * type is one of "start", "progress", "error", "finish" or "remove".
         */
        void onResult(String type, Progress progress);
    };

    public static void removeListener() {
        Map<String, DownloadTask> taskMap = OkDownload.getInstance().getTaskMap();
        if (taskMap.size() > 0) {
            for (DownloadTask task : taskMap.values()) {
                task.unRegister("download");
            }
        }
    }


}
