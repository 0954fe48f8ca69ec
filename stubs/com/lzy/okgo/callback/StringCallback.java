// Stand-in for OkGo 3's StringCallback (com.lzy.net:okgo, not served): the response body as text,
// all methods called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback {
  public void onStart(Request<String, ? extends Request> request) {}

  public abstract void onSuccess(Response<String> response);

  public void onError(Response<String> response) {
    if (response.getException() != null) response.getException().printStackTrace();
  }

  public void onFinish() {}
}
