/*
 * Builds OkHttp clients and the shared OkGo client, then sends posts, JSON posts and uploads
 * through OkGoRequests, adding the access token and the tzsec header. initOkGo must run first: it
 * installs the TLS setup that useHttpsUtils selects and stores the ConnectivityManager that
 * isVpnActive reads. The pinned trust manager clears and sets the static certValid flag during a
 * handshake, and postInternal, postJson and upload send nothing while it is false.
 * postWithCallback turns OkGo's error path into a small JSON string, so checkVersion, login and
 * requestFromJson all get results in one shape.
 */
package cn.com.raldato.mlearning.http;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.text.TextUtils;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.data.model.MediaState;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.DeviceUtil;
import cn.com.raldato.mlearning.util.FileUtils;
import cn.com.raldato.mlearning.util.Logger;
import cn.com.raldato.mlearning.util.PrefsHelper;
import cn.com.raldato.mlearning.util.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.ActivityUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

@SuppressWarnings({"unchecked", "UnstableApiUsage"})
public class HttpUtils {
  // Set by initOkGo; until then isVpnActive reports false.
  private static ConnectivityManager connectivityManager;

  // Package-level entry used by the certificate warning to open the download page in a browser.
  static void openUrl(String url) {
    openInBrowser(url);
  }

  /** 获取App版本及网页版本 */
  public static void checkVersion(ResultCallback callback) {
    // Posts type 0 to the version endpoint; in the reply's data array, entries of type 0 are
    // compared with the app version and entries of type 2 with the web bundle version.
    Map map = new HashMap();
    map.put("type", "0");
    String url = WebConstants.getGvBaseUrl();
    HttpUtils.postWithCallback(
        url,
        null,
        map,
        (result, token) -> {
          JSONObject json = JSON.parseObject(result);
          // Any reply whose msg is not success is passed through unchanged, with an empty token.
          if (!"success".equals(json.getString("msg"))) {
            callback.accept(result, "");
            return;
          }
          // Both flags start true and only flip to false when a matching version is seen, so an
          // empty data array reports both as needing an update.
          String appUrl = "", webUrl = "", webVersion = "";
          boolean appNeedUpdate = true;
          boolean webNeedUpdate = true;
          JSONArray data = json.getJSONArray("data");
          int length = data.size();
          for (int i = 0; i < length; i++) {
            JSONObject item = data.getJSONObject(i);
            // Keys are read in upper case first and fall back to lower case, so either spelling
            // from the server works.
            String itemType = item.getString("TYPE");
            if (itemType == null) {
              itemType = item.getString("type");
            }
            String itemVersion = item.getString("VERSION_ID");
            if (itemVersion == null) {
              itemVersion = item.getString("version_id");
            }
            String itemUrl = item.getString("URL_DOWNLOAD");
            if (itemUrl == null) {
              itemUrl = item.getString("url_download");
            }
            if ("0".equals(itemType)) {
              if (BuildConfig.VERSION_NAME.equals(itemVersion)) {
                appNeedUpdate = false;
              }
              // Only the first non-empty download URL of each type is kept; later entries of that
              // type can still clear the update flag.
              if (TextUtils.isEmpty(appUrl) && !TextUtils.isEmpty(itemUrl)) {
                appUrl = itemUrl;
              }
            } else if ("2".equals(itemType)) {
              if (itemVersion.equals(FileUtils.getWebAppVersion())) {
                webNeedUpdate = false;
              }
              if (TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(itemUrl)) {
                // webVersion comes from the entry that supplies webUrl, which need not be the
                // entry whose version matched.
                webVersion = itemVersion;
                webUrl = itemUrl;
              }
            }
          }
          // Example: one type 0 entry equal to VERSION_NAME with URL a and no type 2 entry gives
          // appNeedUpdate false, jsNeedUpdate true, appUrl a, and empty webUrl and webVersion.
          callback.accept(
              String.format(
                  "{\"appNeedUpdate\":%b,\"jsNeedUpdate\":%b,\"appUrl\":\"%s\",\"webUrl\":\"%s\",\"webVersion\":\"%s\"}",
                  appNeedUpdate, webNeedUpdate, appUrl, webUrl, webVersion),
              "");
        });
  }

  public static Bitmap toCircleBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      // The side is the shorter of width and height; for example, 300x200 gives a 200x200 result,
      // and because the source is drawn from its top-left corner, the extra 100 pixels on the
      // right are cut off.
      int width =
          bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
      Paint paint = new Paint();
      paint.setAntiAlias(true);

      Bitmap circleBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(circleBitmap);
      canvas.drawCircle(width / 2, width / 2, width / 2, paint);

      // SRC_IN keeps source pixels only where the circle was already drawn, so everything outside
      // the circle stays transparent.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, 0, 0, paint);
      return circleBitmap;
    }
    // Null input gives null.
    return null;
  }

  public static void getRelative(String url, String token, Callback callback) {
    // URLs shorter than two characters are dropped without calling the callback.
    if (url.length() < 2) return;
    // Each call builds a fresh client, so the cookie jar, timeouts and interceptor of the OkGo
    // client do not apply here.
    OkHttpClient client = buildClient();
    String root = WebConstants.getServerRoot();
    // Paths not already under the user image path get it prefixed with a slash, then the server
    // root is added; for example, a.png becomes root + imagePath + /a.png.
    if (!url.startsWith(WebConstants.getUserImagePath())) {
      url = WebConstants.getUserImagePath() + "/" + url;
    }
    Request.Builder builder = new Request.Builder();
    builder.url(root + url);
    builder.header("token", token);
    // The token goes both in its own header and in the User-Agent.
    builder.header("User-Agent", "PYDX/Android Token/" + token);
    client.newCall(builder.build()).enqueue(callback);
  }

  public static void getAbsolute(String url, String token, Callback callback) {
    OkHttpClient client = buildClient();
    Request.Builder builder = new Request.Builder();
    // The URL is used as given, with no root prefix and no User-Agent token.
    builder.url(url);
    builder.header("token", token);
    client.newCall(builder.build()).enqueue(callback);
  }

  public static X509TrustManager defaultTrustManager() {
    try {
      // Initialising with a null KeyStore loads the platform's installed CAs; the first manager
      // returned is cast to X509TrustManager, and any failure is rethrown unchecked.
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      return (X509TrustManager) factory.getTrustManagers()[0];
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static OkHttpClient buildClient() {
    try {
      X509TrustManager trustManager = defaultTrustManager();
      TrustManager[] trustManagers = new TrustManager[] {trustManager};
      // Uses only the platform default trust manager, so the bundled certificate plays no part in
      // these clients.
      final SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, trustManagers, new SecureRandom());
      final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.sslSocketFactory(sslSocketFactory, trustManager);
      // The verifier just delegates to OkHttp's standard hostname check.
      builder.hostnameVerifier(
          new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
              return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
            }
          });
      return builder.build();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void initOkGo(Application application) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
    // The logging interceptor is attached but silenced at level NONE.
    loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
    loggingInterceptor.setColorLevel(Level.OFF);
    // On the HttpsUtils path the system proxy is allowed; only the pinned path forces a direct
    // connection.
    if (!useHttpsUtils) {
      builder.proxy(Proxy.NO_PROXY);
    }
    builder.addInterceptor(loggingInterceptor);
    // Read, write and connect timeouts are all 60 seconds.
    builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
    builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
    builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
    // Cookies are kept through SPCookieStore in SharedPreferences, so they outlive the process.
    CookieJarImpl cookieJar = new CookieJarImpl(new SPCookieStore(application));
    builder.cookieJar(cookieJar);
    // HttpsUtils with platform CAs is one choice; the other is the factory from createSslFactory,
    // which is the only code that updates certValid.
    if (useHttpsUtils) {
      HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(defaultTrustManager());
      builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
    } else {
      builder.sslSocketFactory(createSslFactory(application), defaultTrustManager());
    }
    builder.hostnameVerifier(
        new HostnameVerifier() {
          @Override
          public boolean verify(String s, SSLSession sslSession) {
            return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
          }
        });
    // No caching and no automatic retries: each request goes to the network once.
    OkGo.getInstance()
        .init(application)
        .setOkHttpClient(builder.build())
        .setCacheMode(CacheMode.NO_CACHE)
        .setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE)
        .setRetryCount(0);
    // Stored last; isVpnActive returns false until this line has run.
    connectivityManager =
        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  public static boolean isVpnActive(Context context) {
    if (connectivityManager == null) {
      return false;
    }
    // Below API 21, VpnService.prepare returning null is taken as the answer.
    if (Build.VERSION.SDK_INT < 21) {
      return VpnService.prepare(context) == null;
    } else {
      Network[] allNetworks = connectivityManager.getAllNetworks();
      if (allNetworks == null) {
        return false;
      } else {
        // True as soon as any network has the VPN transport and is connected or connecting;
        // networks lacking capabilities or info are skipped.
        for (int i = 0; i < allNetworks.length; i++) {
          NetworkCapabilities networkCapabilities =
              connectivityManager.getNetworkCapabilities(allNetworks[i]);
          NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
          if (networkCapabilities != null
              && networkInfo != null
              && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
              && networkInfo.isConnectedOrConnecting()) {
            return true;
          }
        }
        return false;
      }
    }
  }

  public static void login(JSONObject loginInfo, WebConstants.ResultCallback<String> callback) {
    // Log a copy without the password
    JSONObject logInfo = new JSONObject(new HashMap<>(loginInfo.getInnerMap()));
    logInfo.remove("pwd");
    Logger.debug("==========loginWithParamString", logInfo.toString());
    Map params = new HashMap();
    MediaState mobileInfo = SystemInfo.getInstance().getState();
    // The device and app fields are written into the caller's loginInfo itself, which the callback
    // later reads for loginname and pwd.
    loginInfo.put("deviceid", DeviceUtil.getDeviceId(MLearning.getAppContext()));
    loginInfo.put("versionCode", mobileInfo.getMobileVersion());
    loginInfo.put("mobileType", mobileInfo.getMobileType());
    loginInfo.put("appVersion", BuildConfig.VERSION_NAME);
    loginInfo.put("device", mobileInfo.getDeviceType());
    loginInfo.put("orgId", "9002");
    loginInfo.put("orgType", "1");
    loginInfo.put("longitude", "");
    loginInfo.put("latitude", "");
    // disableEncrypt true sends the JSON as plain text under para; missing or false sends it
    // through CryptoUtil.encrypt. The disableEncrypt and rememberPassword flags travel inside the
    // payload as well.
    Boolean disableEncrypt = loginInfo.getBoolean("disableEncrypt");
    params.put(
        "para",
        (disableEncrypt != null && disableEncrypt)
            ? loginInfo.toJSONString()
            : CryptoUtil.encrypt(loginInfo.toJSONString()));
    Boolean rememberPassword = loginInfo.getBoolean("rememberPassword");
    HttpUtils.postWithCallback(
        WebConstants.getLoginUrl(),
        null,
        params,
        (result, token) -> {
          Logger.debug("========", result);
          JSONObject resultInfo = JSON.parseObject(result);
          // getInteger is unboxed into an int, so a reply without code throws here, before the
          // callback.
          int code = resultInfo.getInteger("code");
          // Only code 200 marks the user as logged in and stores the token, name, image URL and
          // id; the token is the response's token header, passed on by postWithCallback.
          if (code == 200) {
            UserManager userManager = UserManager.getInstance(MLearning.getAppContext());
            UserInfo userInfo = userManager.getUserInfo();

            JSONObject innerInfo = resultInfo.getJSONObject("data");
            SystemInfo.getInstance().getState().setLoggedIn(true);
            userInfo.setToken(token);
            userInfo.setUserName(innerInfo.getString("username"));
            userInfo.setHeader(innerInfo.getString("img_URL"));
            userInfo.setUserId(innerInfo.getString("userid"));
            userManager.save();
            // accessToken is what postWithCallback sends as the token header on later requests.
            MLearning.getInstance().accessToken = token;
          }
          // Credentials are saved or cleared whatever the code was, so a failed login with
          // remember set still stores what was typed.
          if (rememberPassword != null && rememberPassword) {
            PrefsHelper.putSecureString(
                MLearning.getAppContext(),
                "PYPX_LOGIN_USERNAME",
                loginInfo.getString("loginname"));
            PrefsHelper.putSecureString(
                MLearning.getAppContext(),
                "PYPX_LOGIN_PSW",
                loginInfo.getString("pwd"));
          } else {
            PrefsHelper.putSecureString(
                MLearning.getAppContext(), "PYPX_LOGIN_USERNAME", null);
            PrefsHelper.putSecureString(
                MLearning.getAppContext(), "PYPX_LOGIN_PSW", null);
          }
          // The raw server reply reaches the caller whether or not the login succeeded.
          callback.accept(result);
        });
  }

  private static void openInBrowser(String url) {
    // Hands the URI to whatever app handles ACTION_VIEW for it.
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    ActivityUtils.startActivity(intent);
  }

  public static void post(String url, Map params, Context context, HttpCallbackAdapter callback) {
    // Sends no custom headers and no token; only tzsec may be added.
    postInternal(url, null, null, params, context, callback);
  }

  public static void postInternal(
      String url,
      Map<String, String> stringMap,
      String token,
      Map params,
      Context context,
      HttpCallbackAdapter callback) {
    isNetworkBlocked();
    // certValid is changed only by the pinned trust manager; while it is false, the post is
    // dropped here and the callback gets neither a result nor a finish.
    if (!certValid) {
      Logger.debug("====", "校验证书失败，禁止POST请求");
      return;
    }
    OkGoRequests.RequestParams requestParams = new OkGoRequests.RequestParams();
    requestParams.context = context;
    requestParams.url = url;
    if (!TextUtils.isEmpty(token)) {
      requestParams.token = token;
    }
    if (stringMap != null && !stringMap.isEmpty()) {
      // A non-empty caller map is used directly, so tzsec is written into the caller's own map.
      requestParams.headers = stringMap;
    } else {
      requestParams.headers = new HashMap<>();
    }
    // tzsec is added only when sm4UserId is non-empty.
    if (MLearning.getInstance().sm4UserId != null && MLearning.getInstance().sm4UserId.length() > 0) {
      requestParams.headers.put("tzsec", MLearning.getInstance().sm4UserId);
    }
    if (params != null) {
      requestParams.params = params;
    }
    // checkCode false makes OkGoRequests return the raw body and the response token header,
    // without looking at the body's code.
    requestParams.checkCode = false;
    requestParams.callback = callback;
    OkGoRequests.post(requestParams);
  }

  public static void postWithCallback(
      String url, Map<String, String> stringMap, Map params, ResultCallback callback) {
    // Every request uses the app-wide accessToken and the application context.
    postInternal(
        url,
        stringMap,
        MLearning.getInstance().accessToken,
        params,
        MLearning.getAppContext(),
        new HttpCallbackAdapter() {
          @Override
          public void onResult(String result, String token) {
            callback.accept(result, token);
          }

          @Override
          public void onError(Response<String> response) {
            okhttp3.Response rawResponse = response.getRawResponse();
            String errMsg;
            int errCode = -1;
            // With no raw body, the exception message is used, and timeouts and unknown hosts are
            // replaced by fixed user-facing messages.
            if (rawResponse == null || rawResponse.body() == null) {
              Throwable e = response.getException();
              errMsg = e != null && e.getMessage() != null ? e.getMessage() : "";
              if (e instanceof SocketTimeoutException) {
                errMsg = "请求超时，请检查您的网络连接或稍后重试";
              } else if (e instanceof UnknownHostException) {
                errMsg = "无法连接到服务器，请检查您的网络连接或稍后重试";
              }
            } else {
              // errMsg starts as the body object's toString; a successful status keeps it and
              // reports code 200, and any other status becomes a message with the HTTP code, e.g.
              // 404.
              errMsg = rawResponse.body().toString();
              if (rawResponse.isSuccessful()) {
                errCode = 200;
              } else {
                errCode = rawResponse.code();
                errMsg = "网络请求错误(" + errCode + ")";
              }
            }
            // Double quotes are removed because msg is spliced into a JSON literal; a timeout, for
            // example, yields code -1 with the timeout message.
            errMsg = errMsg.replaceAll("\"", "");
            String info = "{\"msg\":\"" + errMsg + "\",\"code\":" + errCode + "}";
            callback.accept(info, "");
            super.onError(response);
          }

          // With onFinish empty, callers hear only through accept: once with the result or once
          // with the error JSON.
          @Override
          public void onFinish() { }
    });
  }

  public static void requestFromJson(JSONObject jsonObject, ResultCallback callback) {
    String url = jsonObject.getString("url");
    // A missing url returns without calling the callback.
    if (url == null) return;
    // Relative URLs get the base URL prefixed; an empty one maps to the app API endpoint, derived
    // by replacing the path inside the auth service URL.
    if (!url.startsWith("https://") && !url.startsWith("http://")) {
      if ("".equals(url)) {
        url = WebConstants.getAuthServiceUrl().replace("service-authorize/auth", "service-app/app/api");
      } else {
        url = WebConstants.getBaseUrl() + url;
      }
    }
    String inHeaders = jsonObject.getString("headers");
    // Headers arrive as a JSON string; missing or empty means no extra headers.
    if (inHeaders == null || inHeaders.equals("")) inHeaders = "{}";
    Map headers = JSON.parseObject(inHeaders, new TypeReference<Map<String, String>>() {});
    // tzsec is set here whatever sm4UserId holds, and postInternal sets it again when it is
    // non-empty.
    headers.put("tzsec", MLearning.getInstance().sm4UserId);
    Map paramsMap = null;
    Object params = jsonObject.get("params");
    // An object becomes the params map; a string is wrapped under ZZZZZPOSTString so that
    // OkGoRequests.post sends it as a raw body; any other type leaves params null and sends no
    // body.
    if (params instanceof JSONObject) {
      paramsMap = JSON.parseObject(jsonObject.getString("params"), new TypeReference<Map>() {});
    } else if (params instanceof String) {
      paramsMap = new HashMap();
      paramsMap.put("ZZZZZPOSTString", jsonObject.getString("params"));
    }
    HttpUtils.postWithCallback(url, headers, paramsMap, callback);
  }

  public static void postJson(
      String url,
      Map<String, Object> params,
      Map<String, String> stringMap,
      String token,
      Context context,
      HttpCallbackAdapter callback) {
    // Like postInternal but without the network check and with Object-valued params; still dropped
    // while certValid is false.
    if (!certValid) {
      return;
    }
    OkGoRequests.RequestParams requestParams = new OkGoRequests.RequestParams();
    requestParams.context = context;
    requestParams.url = url;
    if (params != null) {
      requestParams.params = params;
    }
    if (!TextUtils.isEmpty(token)) {
      requestParams.token = token;
    }
    if (stringMap != null && !stringMap.isEmpty()) {
      requestParams.headers = stringMap;
    } else {
      requestParams.headers = new HashMap<>();
    }
    if (MLearning.getInstance().sm4UserId != null && MLearning.getInstance().sm4UserId.length() > 0) {
      requestParams.headers.put("tzsec", MLearning.getInstance().sm4UserId);
    }
    requestParams.checkCode = false;
    requestParams.callback = callback;
    OkGoRequests.post(requestParams);
  }

  // certValid starts true and is changed only inside the pinned trust manager.
  private static boolean certValid = true;
  // showCertWarning is not changed anywhere in this class, so every failed pin check schedules the
  // warning.
  private static boolean showCertWarning = true;
  // Read only by initOkGo, where it picks both the proxy rule and the TLS setup.
  private static boolean useHttpsUtils = true;

  private static SSLSocketFactory createSslFactory(Application application) {
    SSLSocketFactory result = null;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      ByteArrayInputStream is;
      // The feature flag picks which hex text, plus a fixed suffix, is parsed as the single X.509
      // certificate.
      if (WebConstants.isFeatureEnabled()) {
        byte[] bs =
            ByteUtils.fromHexString(WebConstants.getFirstCertificateHex() + "3537E532B6");
        is = new ByteArrayInputStream(bs);
      } else {
        byte[] bs =
            ByteUtils.fromHexString(WebConstants.getSecondCertificateHex() + "5084E71D8C");
        is = new ByteArrayInputStream(bs);
      }
      X509Certificate serverCert = (X509Certificate) cf.generateCertificate(is);
      // A key store holding only that certificate backs caTrust, which makes the final chain
      // check.
      KeyStore caStore = KeyStore.getInstance(KeyStore.getDefaultType());
      caStore.load(null, null);
      caStore.setCertificateEntry("ca", serverCert);
      TrustManagerFactory caFactory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      caFactory.init(caStore);
      final X509TrustManager caTrust = (X509TrustManager) caFactory.getTrustManagers()[0];
      TrustManager[] trustManagers =
          new TrustManager[] {
            new X509TrustManager() {
              @Override
              public void checkClientTrusted(X509Certificate[] chain, String authType) {}

              @Override
              public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
              }

              // The warning shows unless a certificate is signed by the bundled root; a chain
              // that does not lead to it is refused
              @Override
              public void checkServerTrusted(X509Certificate[] chain, String authType)
                  throws CertificateException {
                // certValid is cleared first and set back to true if any certificate in the chain
                // verifies against the bundled certificate's key.
                certValid = false;
                PublicKey publicKey = serverCert.getPublicKey();
                for (X509Certificate cert : chain) {
                  // checkValidity throws for an expired or not-yet-valid certificate, ending the
                  // check with certValid still false unless an earlier certificate already
                  // verified.
                  cert.checkValidity();
                  try {
                    cert.verify(publicKey);
                    certValid = true;
                  } catch (Exception ignore) {
                  }
                }
                // The toast and browser launch run on the UI thread after two seconds and do not
                // by themselves reject the handshake.
                if (!certValid && showCertWarning) {
                  com.blankj.utilcode.util.ThreadUtils.runOnUiThreadDelayed(
                      new Runnable() {
                        @Override
                        public void run() {
                          ToastUtil.showLong(
                              MLearning.getAppContext(), "根证书已过期，请更新App");
                          HttpUtils.openUrl(WebConstants.getBaseUrl() + "downloadApp/DownPage.html");
                        }
                      },
                      2000L);
                }
                // Acceptance is decided here against the single-certificate store; its exception
                // rejects the connection.
                caTrust.checkServerTrusted(chain, authType);
              }
            }
          };
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, trustManagers, new SecureRandom());
      result = sslContext.getSocketFactory();
    } catch (Exception ignore) {
    }
    return result;
  }

  /**
   * 上传文件
   *
   * @param url 文件上传地址
   * @param file 上传的文件
   */
  public static void upload(
      String url,
      File file,
      String extra,
      String fileName,
      String token,
      Context context,
      HttpCallbackAdapter callback) {
    // Dropped without any callback while certValid is false.
    if (!certValid) {
      return;
    }
    OkGoRequests.RequestParams requestParams = new OkGoRequests.RequestParams();
    requestParams.context = context;
    requestParams.url = url;
    requestParams.file = file;
    requestParams.fileName = fileName;
    // The token is set even when empty, and OkGoRequests.upload sends it as a header
    // unconditionally.
    requestParams.token = token;
    requestParams.checkCode = false;
    requestParams.callback = callback;
    OkGoRequests.upload(requestParams);
  }

  public static boolean isProxyConfigured() {
    // Only the JVM system properties are read; a host without a port counts as no proxy.
    String httpProxyHost = System.getProperty("http.proxyHost");
    String httpProxyPort = System.getProperty("http.proxyPort");
    if (httpProxyHost != null && httpProxyPort != null) {
      return true;
    }
    return false;
  }

  public static boolean isNetworkBlocked() {
    // Either a configured proxy or an active VPN counts as blocked.
    return isProxyConfigured() || isVpnActive(MLearning.getAppContext());
  }

  // Receives a response string and the token header value, or an empty token for results built
  // locally.
  public interface ResultCallback {
    void accept(String result, String token);
  }
}
