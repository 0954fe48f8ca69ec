/*
 * Callbacks for a string request: start, success with the body and URL, error, and finish.
 */
package cn.com.raldato.mlearning.utils.https;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface IPostCb {
    void onSuccess(String response,String url);
    void onStart(Request<String, ? extends Request> request);
    void onError(Response<String> response);
    void onFinish();
}
