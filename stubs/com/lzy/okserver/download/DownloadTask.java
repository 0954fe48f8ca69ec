// Stand-in for OkServer 2's DownloadTask (com.lzy.net:okserver, not served): one file download on
// okhttp3 into a folder, with progress, pause (resumed by Range when the server allows it),
// restart and remove; listener calls on the main thread.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import okhttp3.Response;

public class DownloadTask implements Runnable {
  public final Progress progress;
  private final GetRequest<File> request;
  private final List<DownloadListener> listeners = new ArrayList<>();
  private final Handler main = new Handler(Looper.getMainLooper());
  private volatile boolean stopped;
  private Future<?> future;

  public DownloadTask(String tag, GetRequest<File> request) {
    this.request = request;
    progress = new Progress();
    progress.tag = tag;
    progress.url = request.getUrl();
    progress.folder = OkDownload.getInstance().getFolder();
  }

  /** A task for a saved record. */
  public DownloadTask(Progress saved) {
    progress = saved;
    request = new GetRequest<>(saved.url);
    if (progress.status != Progress.FINISH) progress.status = Progress.PAUSE;
  }

  public DownloadTask folder(String folder) {
    progress.folder = folder;
    return this;
  }

  public DownloadTask fileName(String fileName) {
    progress.fileName = fileName;
    return this;
  }

  /**
   * The priority is only stored here, because this stub's pool runs tasks in the order they are
   * submitted, while OkServer's pool starts waiting tasks by priority.
   */
  public DownloadTask priority(int priority) {
    progress.priority = priority;
    return this;
  }

  public DownloadTask save() {
    DownloadManager.getInstance().replace(progress);
    return this;
  }

  public synchronized DownloadTask register(DownloadListener listener) {
    if (listener != null) listeners.add(listener);
    return this;
  }

  public synchronized void unRegister(String tag) {
    listeners.removeIf(l -> tag.equals(l.tag));
  }

  /** Starts (or resumes) unless it is already waiting, running or finished. */
  public synchronized void start() {
    if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
    if (progress.status == Progress.FINISH && progress.filePath != null
        && new File(progress.filePath).exists()) {
      post(l -> l.onFinish(new File(progress.filePath), progress));
      return;
    }
    stopped = false;
    progress.status = Progress.WAITING;
    future = OkDownload.getInstance().getThreadPool().submit(this);
  }

  /** Stops and downloads the whole file again. */
  public void restart() {
    pause();
    synchronized (this) {
      if (progress.filePath != null) new File(progress.filePath).delete();
      progress.currentSize = 0;
      progress.fraction = 0;
      progress.status = Progress.NONE;
    }
    start();
  }

  public synchronized void pause() {
    stopped = true;
    if (future != null) future.cancel(false);
    if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
      progress.status = Progress.PAUSE;
      post(l -> l.onProgress(progress));
    }
  }

  /** Stops, forgets the record and tells the listeners; the file stays. */
  public void remove() {
    pause();
    DownloadManager.getInstance().delete(progress.tag);
    post(l -> l.onRemove(progress));
  }

  @Override
  public void run() {
    if (stopped) return;
    // This stub names the file from the URL's last path segment, or from the tag when that segment
    // is empty; OkServer also reads the response's Content-Disposition header.
    if (progress.fileName == null) {
      String path = okhttp3.HttpUrl.parse(progress.url) == null ? "" : okhttp3.HttpUrl.parse(progress.url).encodedPath();
      String name = path.substring(path.lastIndexOf('/') + 1);
      progress.fileName = name.isEmpty() ? progress.tag : name;
    }
    File folder = new File(progress.folder == null ? OkDownload.getInstance().getFolder() : progress.folder);
    folder.mkdirs();
    File file = new File(folder, progress.fileName);
    progress.filePath = file.getPath();
    if (!file.exists()) progress.currentSize = 0;
    long start = progress.currentSize;
    progress.status = Progress.LOADING;
    post(l -> l.onStart(progress));
    okhttp3.Request.Builder builder = request.generateRequest().newBuilder();
    if (start > 0) builder.header("Range", "bytes=" + start + "-");
    try (Response response = OkGo.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
      if (!response.isSuccessful() || response.body() == null) {
        throw new IOException("HTTP " + response.code() + " " + progress.url);
      }
      boolean append = start > 0 && response.code() == 206;
      if (!append) progress.currentSize = 0;
      long length = response.body().contentLength();
      progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
      byte[] buffer = new byte[8192];
      long lastPost = 0;
      try (InputStream in = response.body().byteStream();
          FileOutputStream out = new FileOutputStream(file, append)) {
        int read;
        while ((read = in.read(buffer)) != -1) {
          if (stopped) return;
          out.write(buffer, 0, read);
          progress.currentSize += read;
          // progress.speed is never set here and stays 0, unlike OkServer, which updates it as
          // bytes arrive.
          progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1f / progress.totalSize : 0;
          long now = System.currentTimeMillis();
          if (now - lastPost > 200) {
            lastPost = now;
            post(l -> l.onProgress(progress));
          }
        }
      }
      progress.totalSize = progress.currentSize;
      progress.fraction = 1f;
      progress.status = Progress.FINISH;
      // This stub stores the record only on finish and through save(); OkServer also updates it
      // while the progress changes.
      DownloadManager.getInstance().replace(progress);
      post(l -> l.onProgress(progress));
      post(l -> l.onFinish(file, progress));
    } catch (Exception e) {
      if (stopped) return;
      progress.status = Progress.ERROR;
      progress.exception = e;
      post(l -> l.onError(progress));
    }
  }

  private interface Event {
    void send(DownloadListener listener);
  }

  private void post(Event event) {
    main.post(() -> {
      List<DownloadListener> copy;
      synchronized (this) {
        copy = new ArrayList<>(listeners);
      }
      for (DownloadListener listener : copy) event.send(listener);
    });
  }
}
