/*
 * Downloads a file with HTTP GET into the app's internal files directory on an AsyncTask, and
 * reports progress, the saved path or an error message to an optional listener. Each downloadApk
 * call starts a new task. The listener field is read when each callback is delivered, so a
 * listener set after the start still receives later events. deleteApkFile removes a file by path.
 */
package cn.com.raldato.mlearning.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APK下载工具类
 * <p>
 * 使用AsyncTask实现下载，支持：
 * - 流式下载APK文件
 * - 下载进度监听
 * - 删除已下载的APK文件
 */
public class ApkInstaller {

    private Context context;
    /**
     * This is null until setDownloadListener is called; while it is null, all progress and result
     * callbacks are dropped.
     */
    private DownloadListener listener;

    public interface DownloadListener {
        /**
         * 下载进度回调
         *
         * @param progress 进度百分比 (0-100)
         */
        void onProgress(int progress);

        /**
         * 下载成功回调
         *
         * @param filePath 下载文件路径
         */
        void onSuccess(String filePath);

        /**
         * 下载失败回调
         *
         * @param errorMsg 错误信息
         */
        void onError(String errorMsg);
    }

    public ApkInstaller(Context context) {
        this.context = context;
    }

    /**
     * 设置下载监听器
     */
    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 开始下载APK
     *
     * @param downloadUrl 下载地址
     * @param fileName    保存的文件名
     */
    public void downloadApk(String downloadUrl, String fileName) {
        // The parameters are passed in a fixed order, URL first and then file name, and
        // doInBackground reads them by index.
        new DownloadTask().execute(downloadUrl, fileName);
    }

    /**
     * AsyncTask实现的下载任务
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Holds the message of the caught exception whenever doInBackground returns null;
         * onPostExecute hands it to onError.
         */
        private String errorMsg = "";

        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = params[0];
            String fileName = params[1];

            try {
                // 构建URL
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // 获取文件大小
                int fileLength = connection.getContentLength();

                // 创建输入输出流
                InputStream input = new BufferedInputStream(connection.getInputStream());
                // The file is saved directly under getFilesDir(), so a later download with the
                // same name overwrites it.
                File outputFile = new File(context.getFilesDir(), fileName);
                OutputStream output = new FileOutputStream(outputFile);

                // 流式下载
                byte[] buffer = new byte[4096];
                // A long running total keeps total * 100 in long arithmetic; for example, 2048 of
                // 8192 bytes gives 25.
                long total = 0;
                int count;

                while ((count = input.read(buffer)) != -1) {
                    total += count;
                    // 回调进度
                    if (fileLength > 0) {
                        // Progress is published only when the server reports a length;
                        // getContentLength returns -1 when the length is unknown, and then no
                        // progress is sent.
                        int progress;
                        try {
                            progress = (int) (total * 100 / fileLength);
                        } catch (Exception e) {
                            errorMsg = e.getMessage();
                            return null;
                        }
                        publishProgress(progress);
                    }
                    output.write(buffer, 0, count);
                }

                // 清理资源
                output.flush();
                output.close();
                input.close();
                connection.disconnect();

                // The absolute path returned here becomes the argument to onSuccess.
                return outputFile.getAbsolutePath();

            } catch (Exception e) {
                errorMsg = e.getMessage();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // 更新进度
            if (listener != null) {
                listener.onProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            // A null path means failure; a non-null path is reported as success.
            if (filePath != null && listener != null) {
                listener.onSuccess(filePath);
            } else if (listener != null) {
                listener.onError(errorMsg);
            }
        }
    }

    /**
     * 删除APK文件
     *
     * @param filePath APK文件路径
     */
    public void deleteApkFile(String filePath) {
        try {
            File file = new File(filePath);
            // The file is deleted only if it exists; any exception is printed and not passed on.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
