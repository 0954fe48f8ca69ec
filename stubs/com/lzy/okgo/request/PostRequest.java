// Stand-in for OkGo 3's PostRequest (com.lzy.net:okgo, not served): a POST on okhttp3 with a JSON
// or text body, or a multipart body of files.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
  private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
  private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");
  private static final MediaType STREAM = MediaType.parse("application/octet-stream");

  private String content;
  private MediaType contentType;
  private boolean multipart;
  private final List<String[]> fileNames = new ArrayList<>();
  private final List<File> files = new ArrayList<>();

  public PostRequest(String url) {
    super(url);
  }

  public PostRequest<T> upJson(String json) {
    content = json;
    contentType = JSON;
    return this;
  }

  public PostRequest<T> upJson(org.json.JSONObject json) {
    return upJson(json.toString());
  }

  public PostRequest<T> upString(String text) {
    content = text;
    contentType = TEXT;
    return this;
  }

  public PostRequest<T> isMultipart(boolean isMultipart) {
    multipart = isMultipart;
    return this;
  }

  /** One file part under the key, sent with the given file name (the file's own when null). */
  public PostRequest<T> params(String key, File file, String fileName) {
    if (file != null) {
      fileNames.add(new String[] {key, fileName == null ? file.getName() : fileName});
      files.add(file);
    }
    return this;
  }

  public PostRequest<T> addFileParams(String key, List<File> fileList) {
    if (fileList != null) {
      for (File file : fileList) params(key, file, null);
    }
    return this;
  }

  @Override
  protected RequestBody generateRequestBody() {
    if (multipart || !files.isEmpty()) {
      MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
      for (int i = 0; i < files.size(); i++) {
        File file = files.get(i);
        if (!file.isFile()) throw new IllegalArgumentException("no such file: " + file);
        builder.addFormDataPart(fileNames.get(i)[0], fileNames.get(i)[1], RequestBody.create(STREAM, file));
      }
      if (files.isEmpty()) builder.addFormDataPart("", "");
      return builder.build();
    }
    if (content != null) return RequestBody.create(contentType, content);
    // With no JSON or text content and no files, this stub sends an empty JSON body, where OkGo
    // sends an empty form body.
    return RequestBody.create(JSON, "");
  }

  @Override
  protected String method() {
    return "POST";
  }
}
