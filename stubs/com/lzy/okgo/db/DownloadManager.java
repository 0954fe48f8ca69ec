// Stand-in for OkGo 3's DownloadManager (com.lzy.net:okgo, not served): the saved download records
// (the library keeps them in a database; this replacement keeps them for the process).
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
  private static final DownloadManager INSTANCE = new DownloadManager();
  private final Map<String, Progress> saved = new LinkedHashMap<>();

  public static DownloadManager getInstance() {
    return INSTANCE;
  }

  public synchronized List<Progress> getAll() {
    return new ArrayList<>(saved.values());
  }

  public synchronized void replace(Progress progress) {
    saved.put(progress.tag, progress);
  }

  public synchronized void delete(String tag) {
    saved.remove(tag);
  }
}
