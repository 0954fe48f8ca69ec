// Stand-in for OkGo 3's request base (com.lzy.net:okgo, not served): url, headers and tag, built
// into an okhttp3 request and run on OkGo's client, the callback delivered on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
  protected final String url;
  protected final Map<String, String> headers = new LinkedHashMap<>();
  protected Object tag;

  protected Request(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public R headers(String key, String value) {
    if (key != null && value != null) headers.put(key, value);
    return (R) this;
  }

  public R tag(Object tag) {
    this.tag = tag;
    return (R) this;
  }

  /** The request body, or null for a request without one. */
  protected abstract RequestBody generateRequestBody();

  protected abstract String method();

  public okhttp3.Request generateRequest() {
    okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      builder.header(header.getKey(), header.getValue());
    }
    return builder.method(method(), generateRequestBody()).tag(tag).build();
  }

  /**
   * Sends the request. onStart, then onSuccess (2xx) or onError (no response, or another status),
   * then onFinish, all on the main thread.
   */
  public void execute(final StringCallback callback) {
    final OkGo okGo = OkGo.getInstance();
    final Request self = this;
    okGo.getDelivery().post(() -> callback.onStart(self));
    okhttp3.Request request;
    try {
      request = generateRequest();
    } catch (RuntimeException e) {
      deliver(callback, new Response<>(null, e, null), false);
      return;
    }
    okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        deliver(callback, new Response<>(null, e, null), false);
      }

      @Override
      public void onResponse(Call call, okhttp3.Response rawResponse) {
        String body;
        try {
          body = rawResponse.body() == null ? null : rawResponse.body().string();
        } catch (IOException e) {
          deliver(callback, new Response<>(null, e, rawResponse), false);
          return;
        }
        if (rawResponse.isSuccessful()) {
          deliver(callback, new Response<>(body, null, rawResponse), true);
        } else {
          IOException e = new IOException("HTTP " + rawResponse.code() + " " + url);
          deliver(callback, new Response<>(body, e, rawResponse), false);
        }
      }
    });
  }

  private static void deliver(StringCallback callback, Response<String> response, boolean success) {
    OkGo.getInstance().getDelivery().post(() -> {
      try {
        if (success) {
          callback.onSuccess(response);
        } else {
          callback.onError(response);
        }
      } finally {
        callback.onFinish();
      }
    });
  }
}
