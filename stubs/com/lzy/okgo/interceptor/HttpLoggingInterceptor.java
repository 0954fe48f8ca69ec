// Stand-in for OkGo 3's HttpLoggingInterceptor (com.lzy.net:okgo, not served): an okhttp3
// interceptor that logs each request's line and status through java.util.logging.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {
  public enum Level { NONE, BASIC, HEADERS, BODY }

  private final Logger logger;
  private Level printLevel = Level.NONE;
  private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

  public HttpLoggingInterceptor(String tag) {
    logger = Logger.getLogger(tag);
  }

  public void setPrintLevel(Level level) {
    printLevel = level;
  }

  public void setColorLevel(java.util.logging.Level level) {
    colorLevel = level;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    if (printLevel == Level.NONE) return chain.proceed(request);
    // Every level but NONE logs just these two lines; OkGo's interceptor also logs headers at
    // HEADERS and bodies at BODY.
    logger.log(colorLevel, "--> " + request.method() + " " + request.url());
    Response response = chain.proceed(request);
    logger.log(colorLevel, "<-- " + response.code() + " " + request.url());
    return response;
  }
}
