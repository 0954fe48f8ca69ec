/*
 * Gives empty start and error hooks, so implementers need only handle results and the finish.
 */
package cn.com.raldato.mlearning.http;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class HttpCallbackAdapter implements HttpCallback {
  public void onStart(Request<String, ? extends Request> request) {}

  public void onError(Response<String> response) {}
}
