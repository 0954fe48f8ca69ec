/*
 * Wraps ZipUtil.unzipQuietly in an AsyncTask, so its Boolean result becomes the task result.
 */
package cn.com.raldato.mlearning.download;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.raldato.mlearning.util.ZipUtil;

/** Unzips params[0] into params[1] off the main thread. */
public class UnzipTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;

    public UnzipTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Execute with at least two strings; fewer throw ArrayIndexOutOfBoundsException on the
        // worker thread.
        return ZipUtil.unzipQuietly(params[0], params[1]);
    }
}
