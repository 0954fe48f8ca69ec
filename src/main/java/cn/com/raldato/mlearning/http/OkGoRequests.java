/*
 * Turns a RequestParams bundle into an OkGo POST or multipart upload and relays OkGo's events to
 * the HttpCallbackAdapter it holds. With checkCode set, a success body is passed on only when its
 * code is the string 200, and the token argument becomes the body's data field. Otherwise the raw
 * body goes on with the response's token header, or with null for uploads. The callback is
 * optional; without one, responses are dropped.
 */
package cn.com.raldato.mlearning.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Headers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class OkGoRequests {
  private static void handleData(String response, OkGoRequests.RequestParams requestParam) {
    // org.json getString throws when data is missing, and that exception is passed to onError
    // wrapped in an OkGo Response with the body.
    if (requestParam.callback != null) try {
      JSONObject jsonObject = new JSONObject(response);
      String data = jsonObject.getString("data");
      requestParam.callback.onResult(response, data);
    } catch (Exception e) {
      e.printStackTrace();
      requestParam.callback.onError(new Response<>(response, e, null));
    }
  }

  private static void handleResult(
      String response, String token, OkGoRequests.RequestParams requestParam) {
    if (requestParam.callback != null) {
      requestParam.callback.onResult(response, token);
    }
  }

  // 请求
  public static void post(final OkGoRequests.RequestParams params) {
    JSONObject jsonObject = params.jsonBody;
    // jsonBody takes precedence; otherwise params is copied into an org.json object. With neither,
    // no body is uploaded.
    if (jsonObject == null && params.params != null) {
      jsonObject = new JSONObject(params.params);
    }
    PostRequest postRequest = OkGo.post(params.url);
    if (!TextUtils.isEmpty(params.token)) {
      postRequest.headers("token", params.token);
    }
    if (params.headers != null && params.headers.size() > 0) {
      Set<String> keys = params.headers.keySet();
      for (String key : keys) {
        postRequest.headers(key, params.headers.get(key));
      }
    }
    if (jsonObject != null) {
      String postStr = null;
      try {
        // ZZZZZPOSTString marks a raw body: valid JSON text goes as JSON, anything else as a plain
        // string; without it, the whole object goes as JSON.
        if (!jsonObject.isNull("ZZZZZPOSTString")) {
          postStr = jsonObject.getString("ZZZZZPOSTString");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (postStr!= null && postStr.getClass().equals(String.class)) {
        if (JSON.isValid(postStr)) {
          postRequest.upJson(postStr);
        } else {
          postRequest.upString(postStr);
        }
      } else {
        postRequest.upJson(jsonObject);
      }
    }
    postRequest.execute(
        new StringCallback() {
          @Override
          public void onStart(Request<String, ? extends Request> request) {
            super.onStart(request);

            if (params.callback != null) params.callback.onStart(request);
          }

          @Override
          public void onError(Response<String> response) {
            super.onError(response);

            if (params.callback != null) params.callback.onError(response);
          }

          @Override
          public void onFinish() {
            super.onFinish();

            if (params.callback != null) params.callback.onFinish();
          }

          @Override
          public void onSuccess(Response<String> response) {
            String body = response.body();
            Headers headers = response.headers();
            // On the checked path, a body whose code is not 200 gets no result call, only
            // onFinish.
            if (params.checkCode) {
              if (isSuccessCode(body, params)) {
                handleData(body, params);
              }
            } else {
              // Unchecked path: the raw body plus the token response header, which is null when
              // absent.
              handleResult(body, headers.get("token"), params);
            }
          }
        });
  }

  /** 校验成功的状态码 */
  private static boolean isSuccessCode(String response, RequestParams params) {
    try {
      if (!TextUtils.isEmpty(response)) {
        JSONObject object = new JSONObject(response);
        // Only the string 200 passes; 1001, other codes, empty bodies and invalid JSON all return
        // false.
        String code = object.optString("code");
        switch (code) {
          case "200":
            return true;
          case "1001":
            break;
          default:
            break;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /** 上传文件 */
  public static void upload(final RequestParams params) {
    PostRequest postRequest;
    // Multipart with the token header; a single file goes under file with its name, otherwise a
    // list goes under files, and with neither no file part is added.
    postRequest =
        OkGo.<String>post(params.url)
            .tag(params.context)
            .headers("token", params.token)
            .isMultipart(true);
    if (params.file != null) {
      postRequest.params("file", params.file, params.fileName);
    } else if (params.files != null) {
      postRequest.addFileParams("files", params.files);
    }
    // Unlike post, no onStart is forwarded to the callback.
    postRequest.execute(
        new StringCallback() {
          @Override
          public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            String body = response.body().toString();
            if (params.checkCode) {
              if (isSuccessCode(body, params)) {
                handleData(body, params);
              }
            } else {
              // Uploads always pass a null token.
              handleResult(body, null, params);
            }
          }

          @Override
          public void onError(Response<String> response) {
            super.onError(response);

            if (params.callback != null) params.callback.onError(response);
          }

          @Override
          public void onFinish() {
            super.onFinish();

            if (params.callback != null) params.callback.onFinish();
          }
        });
  }

  // 公共请求参数
  public static class RequestParams {
    public String url; // 请求地址
    public Map params; // post参数
    public Map<String, String> headers;
    /**
     * When set, this replaces params as the request body.
     */
    public JSONObject jsonBody;
    public HttpCallbackAdapter callback; // 回调
    public File file; // 文件
    public List<File> files; // 多个文件
    public String fileName; // 文件名
    /**
     * post sends it only when non-empty; upload always sends it.
     */
    public String token;
    /**
     * Defaults to true, while every caller in HttpUtils sets it to false.
     */
    public boolean checkCode = true;
    public Context context;
  }
}
