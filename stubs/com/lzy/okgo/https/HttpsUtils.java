// Stand-in for OkGo 3's HttpsUtils (com.lzy.net:okgo, not served): the no-argument SSL parameters,
// which trust every server certificate, and the ones that check with a given trust manager.
package com.lzy.okgo.https;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {
  public static class SSLParams {
    public SSLSocketFactory sSLSocketFactory;
    public X509TrustManager trustManager;
  }

  public static SSLParams getSslSocketFactory(X509TrustManager trustManager) {
    try {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());
      SSLParams params = new SSLParams();
      params.sSLSocketFactory = sslContext.getSocketFactory();
      params.trustManager = trustManager;
      return params;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static SSLParams getSslSocketFactory() {
    X509TrustManager trustAll = new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) {}

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) {}

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    return getSslSocketFactory(trustAll);
  }
}
