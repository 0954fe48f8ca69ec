/*
 * Holds the settings and runtime state of one download task: target file, notification and network
 * options, listeners, and a task id drawn from Config. The setters store values and return this
 * for chaining. The notification and auto-open setters switch themselves back off when a custom
 * file is set without an authority. updateState, recordProgress, markLastUpdate and markEndTime
 * record the state and timing that getDuration turns into active time. clone takes super.clone
 * with a new task id, and reset returns the settings to defaults.
 */
package com.download.library;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 下载请求对象
 */

public class DownloadRequest extends DownloadBase implements Serializable, Cloneable {
    static final String TAG = "Download-" + DownloadRequest.class.getSimpleName();
    protected Context context;//上下文
    protected DownloadListener listener;//下载监听
    protected DownloadNotifier notifier;//下载通知
    protected File file;
    /**
     * Each new request takes the next id from Config at construction; clone replaces it with a
     * fresh id and reset sets it to -1.
     */
    int taskId = Config.instance().nextId();//taskid
    /**
     * Starts empty. Once a custom file is set, notification and auto-open both require it to be
     * non-empty.
     */
    protected String authority = "";

    /**
     * Timing fields hold milliseconds of SystemClock.elapsedRealtime. A value of 0 means not yet
     * recorded, which recordProgress and getDuration rely on.
     */
    long startElapsed = 0L;
    long lastUpdateTime = 0L;
    long endTime = 0L;
    long pausedDuration = 0L;

    boolean paused = false;
    /**
     * Starts true and nothing in this class changes it.
     */
    boolean resumable = true;//支持断点续传
    int tickCount = 0;
    /**
     * Status code starting at 1000. It is private, so only updateState, under the object's lock,
     * writes it.
     */
    private volatile int state = 1000;//状态
    long fileSize;//文件大小

    /**
     * Clears only the four timing fields; state, tickCount and fileSize keep their values.
     */
    void resetProgress()//重置进度
    {
        startElapsed = 0L;
        lastUpdateTime = 0L;
        endTime = 0L;
        pausedDuration = 0L;
    }

    protected DownloadRequest setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        return this;
    }

    protected DownloadRequest setAllowRoaming(boolean isAllow) {
        this.allowRoaming = isAllow;
        return this;
    }

    protected DownloadRequest setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    DownloadRequest setSaveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    DownloadRequest setDuration(long duration) {
        return this;
    }

    protected DownloadRequest setContext(Context context) {
        // Keeps the application context rather than the given one. A null argument throws
        // NullPointerException here.
        this.context = context.getApplicationContext();
        return this;
    }

    protected DownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the same callbacks object as both listener and notifier.
     */
    protected DownloadRequest setAllListeners(DownloadCallbacks listener) {
        setListener(listener);
        setNotifier(listener);
        return this;
    }

    protected DownloadRequest setLimit(long limit) {
        this.limit = limit;
        return this;
    }

    protected DownloadRequest setNotifier(DownloadNotifier notifier) {
        this.notifier = notifier;
        return this;
    }

    /**
     * Turning notification on is refused, with a log line, when a file is set and authority is
     * empty. Without a file the flag is taken as given. The check reads file at call time, so
     * setFile must come first for it to apply.
     */
    protected DownloadRequest setNotificationEnabled(boolean enable) {
        if (enable) {
            if (file != null) {
                if (TextUtils.isEmpty(authority)) {
                    Config.instance().log(TAG, "Custom file path, you must specify authority, otherwise the notification should not be turned on. ");
                    enable = false;
                }
            }
        }
        this.notificationEnabled = enable;
        return this;
    }

    DownloadRequest setFileName(String filename) {
        this.fileName = filename;
        return this;
    }

    DownloadRequest setFile(File file) {
        this.file = file;
        return this;
    }

    protected DownloadRequest setWifiOnly(boolean only) {
        this.wifiOnly = only;
        return this;
    }

    protected DownloadRequest setSmallIcon(int icon) {
        this.smallIcon = icon;
        return this;
    }

    DownloadRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    protected DownloadRequest setVisibleInDownloads(boolean visibleInDownloads) {
        this.visibleInDownloads = visibleInDownloads;
        return this;
    }

    @Override
    public String getName() {
        if (TextUtils.isEmpty(fileName)) {
            fileName = Config.instance().fileNameOf(file);
            if (fileName == null) {
                fileName = "";
            }
        }
        return super.getName();
    }

    synchronized void updateState(@DownloadTask.DownloadTaskStatus int state) {
        this.state = state;
    }

    void setFileSize(long filesize) {
        this.fileSize = filesize;
    }

    void setPlaceholder(long size) {
    }

    protected DownloadRequest setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    protected DownloadRequest setNotificationText(String text) {
        this.notificationText = text;
        return this;
    }

    /**
     * Only the first call with a non-zero value sets startElapsed. A call with 0 leaves it at 0,
     * so the next call is treated as the first again. Later calls whose value differs from
     * startElapsed add |time − lastUpdateTime| to pausedDuration.
     */
    void recordProgress(long time) {
        if (this.startElapsed == 0L) {
            this.startElapsed = time;
            return;
        }

        if (startElapsed != time) {
            this.pausedDuration += Math.abs(time - lastUpdateTime);
        }
    }

    /**
     * Same rule as setNotificationEnabled: auto-open is set, then switched back off with a log
     * line when a file is set without an authority. setFile must come before this call for the
     * check to apply.
     */
    protected DownloadRequest enableAutoOpen() {
        this.autoOpen = true;
        if (file != null) {
            if (TextUtils.isEmpty(authority)) {
                Config.instance().log(TAG, "Custom file path, you must specify authority, otherwise the auto open should be closed. ");
                autoOpen = false;
            }
        }
        return this;
    }

    @Override
    public DownloadRequest clone() {
        try {
            DownloadRequest request = (DownloadRequest) super.clone();
            request.taskId = Config.instance().nextId();
            return request;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new DownloadRequest();
    }

    protected DownloadRequest disableAutoOpen() {
        this.autoOpen = false;
        return this;
    }

    protected void markEndTime() {
        this.endTime = SystemClock.elapsedRealtime();
    }

    /**
     * Restores the default settings and headers, with taskId -1. Listener, notifier, authority,
     * state, fileSize and the timing fields are left untouched.
     */
    protected void reset() {
        this.taskId = -1;
        this.mimeType = null;
        this.context = null;
        this.file = null;
        this.visibleInDownloads = false;
        this.wifiOnly = false;
        this.notificationEnabled = true;
        this.smallIcon = android.R.drawable.stat_sys_download;
        this.doneIcon = android.R.drawable.stat_sys_download_done;
        this.visibleInDownloads = true;
        this.allowRoaming = true;
        this.notificationText = "";
        this.saveName = "";
        this.description = "";
        if (headers != null) {
            headers.clear();
            headers = null;
        }
        this.maxRetries = 3;
        this.fileName = "";
        this.extra = "";
    }

    String getAuthority() {
        return authority;
    }

    public Context getContext() {
        return context;
    }

    public DownloadListener getListener() {
        return listener;
    }

    DownloadNotifier getNotifier() {
        return notifier;
    }

    public File getFile() {
        return file;
    }

    /**
     * Uri.fromFile throws NullPointerException when no file is set.
     */
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public int getTaskId() {
        return taskId;
    }

    public synchronized int getState() {
        return state;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Milliseconds of elapsed realtime minus paused time. For example, startElapsed 1000, endTime
     * 6000 and pausedDuration 1500 give 3500. Codes 1004 to 1006 use endTime, 1002 measures up to
     * now, 1000, 1001 and 1003 need lastUpdateTime to be set, and any other code returns 0.
     */
    public long getDuration() {

        switch (this.state) {
            case 1004:
            case 1005:
            case 1006:
                return endTime -
                        startElapsed -
                        pausedDuration;
            case 1002:
                return startElapsed > 0 ? SystemClock.elapsedRealtime() - startElapsed - pausedDuration : 0;
            case 1001:
                if (lastUpdateTime > 0) {
                    return lastUpdateTime - startElapsed - pausedDuration;
                }
                return 0;
            case 1003:
                if (lastUpdateTime > 0) {
                    return lastUpdateTime - startElapsed - pausedDuration;
                }
                return 0;
            case 1000:
                if (lastUpdateTime > 0) {
                    return lastUpdateTime - startElapsed - pausedDuration;
                }
        }
        return 0;
    }

    boolean isPaused() {
        return paused;
    }

    public boolean isResumable() {
        return resumable;
    }

    /**
     * Also clears tickCount, so the tick counter restarts from the last recorded update.
     */
    protected void markLastUpdate() {
        this.lastUpdateTime = SystemClock.elapsedRealtime();
        this.tickCount = 0;
    }

    void resetTickCount() {
        this.tickCount = 0;
    }
}
