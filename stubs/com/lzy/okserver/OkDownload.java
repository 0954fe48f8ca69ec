// Stand-in for OkServer 2's OkDownload (com.lzy.net:okserver, not served): the task map, the
// default folder and the thread pool that the downloads run on.
package com.lzy.okserver;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkDownload {
  private static final OkDownload INSTANCE = new OkDownload();
  private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
  private final ThreadPoolExecutor threadPool =
      new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
  private String folder = System.getProperty("java.io.tmpdir") + File.separator + "download";

  public static OkDownload getInstance() {
    return INSTANCE;
  }

  /** A new task for the tag (or the existing one), not yet started. */
  public static DownloadTask request(String tag, GetRequest<File> request) {
    synchronized (INSTANCE) {
      DownloadTask task = INSTANCE.taskMap.get(tag);
      if (task == null) {
        task = new DownloadTask(tag, request);
        INSTANCE.taskMap.put(tag, task);
      }
      return task;
    }
  }

  /** Tasks for saved records (paused; the app starts them again). */
  public static List<DownloadTask> restore(List<Progress> progressList) {
    List<DownloadTask> tasks = new ArrayList<>();
    synchronized (INSTANCE) {
      for (Progress progress : progressList) {
        DownloadTask task = INSTANCE.taskMap.get(progress.tag);
        if (task == null) {
          task = new DownloadTask(progress);
          INSTANCE.taskMap.put(progress.tag, task);
        }
        tasks.add(task);
      }
    }
    return tasks;
  }

  public OkDownload setFolder(String folder) {
    this.folder = folder;
    return this;
  }

  public String getFolder() {
    return folder;
  }

  public ThreadPoolExecutor getThreadPool() {
    return threadPool;
  }

  public synchronized Map<String, DownloadTask> getTaskMap() {
    return new LinkedHashMap<>(taskMap);
  }

  public synchronized boolean hasTask(String tag) {
    return taskMap.containsKey(tag);
  }

  public synchronized DownloadTask getTask(String tag) {
    return taskMap.get(tag);
  }

  /** Removes the task (stopping it); an unknown tag is ignored. */
  public DownloadTask removeTask(String tag) {
    DownloadTask task;
    synchronized (this) {
      task = taskMap.remove(tag);
    }
    if (task != null) task.remove();
    return task;
  }

  public void removeAll() {
    for (String tag : getTaskMap().keySet()) removeTask(tag);
  }

  public void pauseAll() {
    for (DownloadTask task : getTaskMap().values()) task.pause();
  }

  public void startAll() {
    for (DownloadTask task : getTaskMap().values()) task.start();
  }

}
