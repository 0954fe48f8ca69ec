// Stand-in for OkGo 3's Response (com.lzy.net:okgo, not served): the converted body, or the
// failure, with okhttp3's raw response.
package com.lzy.okgo.model;

import okhttp3.Headers;

public class Response<T> {
  private final T body;
  private final Throwable exception;
  private final okhttp3.Response rawResponse;

  public Response(T body, Throwable exception, okhttp3.Response rawResponse) {
    this.body = body;
    this.exception = exception;
    this.rawResponse = rawResponse;
  }

  public T body() {
    return body;
  }

  public Throwable getException() {
    return exception;
  }

  public okhttp3.Response getRawResponse() {
    return rawResponse;
  }

  /** The HTTP status, or -1 when no response came. */
  public int code() {
    return rawResponse == null ? -1 : rawResponse.code();
  }

  public Headers headers() {
    return rawResponse == null ? null : rawResponse.headers();
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  @Override
  public String toString() {
    return "Response{code=" + code() + ", body=" + body + ", exception=" + exception + "}";
  }
}
