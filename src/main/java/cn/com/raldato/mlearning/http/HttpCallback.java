/*
 * Receives each response body with its token, then an end notice.
 */
package cn.com.raldato.mlearning.http;

public interface HttpCallback {
  void onResult(String result, String token);

  void onFinish();
}
