// Stand-in for OkGo 3 (com.lzy.net:okgo, not served here): the global client holder and the request
// factories that the app calls, handing on to okhttp3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
  private static final OkGo INSTANCE = new OkGo();
  private Application context;
  private OkHttpClient okHttpClient;
  private Handler delivery;
  private CacheMode cacheMode = CacheMode.NO_CACHE;
  private long cacheTime = -1;
  private int retryCount = 0;

  public static OkGo getInstance() {
    return INSTANCE;
  }

  public static <T> GetRequest<T> get(String url) {
    return new GetRequest<>(url);
  }

  public static <T> PostRequest<T> post(String url) {
    return new PostRequest<>(url);
  }

  public OkGo init(Application app) {
    context = app;
    return this;
  }

  public Application getContext() {
    return context;
  }

  public OkGo setOkHttpClient(OkHttpClient client) {
    okHttpClient = client;
    return this;
  }

  /** The client set by the app, or a plain one when none was set. */
  public synchronized OkHttpClient getOkHttpClient() {
    if (okHttpClient == null) okHttpClient = new OkHttpClient();
    return okHttpClient;
  }

  public OkGo setCacheMode(CacheMode mode) {
    cacheMode = mode;
    return this;
  }

  public OkGo setCacheTime(long time) {
    cacheTime = time;
    return this;
  }

  public OkGo setRetryCount(int count) {
    retryCount = count;
    return this;
  }

  /** Callbacks run here: the main thread, as OkGo does. */
  public synchronized Handler getDelivery() {
    if (delivery == null) delivery = new Handler(Looper.getMainLooper());
    return delivery;
  }
}
