/*
 * Sets up the app-wide OkGo/OkHttp client and sends JSON posts, uploads, image requests and file
 * downloads through it, handing each reply back as a string callback. initHttpsUtils must run
 * first: it builds the shared client, picks its TLS socket factory and stores the
 * ConnectivityManager that VPN detection reads. The post family stops early when the chain check
 * in trustSSLSocketFactory has cleared SERVER_TRUSTED_RESULT, and post also stops in release
 * builds when a proxy or VPN is seen; otherwise it fills an OkGoUtils.RequestOption and passes it
 * on. postNew wraps post so that errors and successes both reach an HTTPCallback, and login,
 * update checking and postObj are built on top of it.
 */
package cn.com.raldato.mlearning.utils.https;

import android.annotation.SuppressLint;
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
import android.util.Log;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.data.entity.Mobile;
import cn.com.raldato.mlearning.data.entity.User;
import cn.com.raldato.mlearning.data.model.MobileModel;
import cn.com.raldato.mlearning.data.model.UserModel;
import cn.com.raldato.mlearning.utils.DESUtils;
import cn.com.raldato.mlearning.utils.DeviceUtils;
import cn.com.raldato.mlearning.utils.FileUtils;
import cn.com.raldato.mlearning.utils.LogUtils;
import cn.com.raldato.mlearning.utils.SharedPreferencesUtils;
import cn.com.raldato.mlearning.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class HttpsUtils {
    /**
     * Shared between the TLS handshake and the request methods. It starts true, so requests can go
     * out before any handshake. checkServerTrusted rewrites it on each handshake, and post,
     * postObject and upload read it before building a request.
     */
    private static boolean SERVER_TRUSTED_RESULT = true;
    /**
     * When true, a failed chain check schedules the update toast and opens the download page.
     */
    private static boolean isSPDBProject = true;
    /**
     * Set to true by initHttpsUtils in debug builds only. While false, the client ignores proxies
     * and uses the bundled-CA socket factory.
     */
    private static boolean enableProxy = false;
    /**
     * Stays null until initHttpsUtils runs; until then isVpnConnected reports false.
     */
    private static ConnectivityManager connectivityManager;

    /**
     * Call once with the Application before any request. Debug builds get body logging, proxies
     * allowed, a 10 s connect timeout and OkGo's own SSL params. Release builds get no logging,
     * NO_PROXY, a 60 s connect timeout and the bundled-CA factory.
     */
    public static void initHttpsUtils(Application app) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        if (BuildConfig.DEBUG) {
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            enableProxy = true;
        } else {
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
            loggingInterceptor.setColorLevel(Level.OFF);
        }
        // Relies on the debug branch above having already set enableProxy. In release, NO_PROXY
        // makes the client bypass any system proxy.
        if (!enableProxy)
            okHttpClientBuilder.proxy(Proxy.NO_PROXY);
        //log日志输出信息
        okHttpClientBuilder.addInterceptor(loggingInterceptor);
        // Read and write timeouts are 60 s in every build; only the connect timeout differs.
        okHttpClientBuilder.readTimeout(60000, TimeUnit.MILLISECONDS);
        okHttpClientBuilder.writeTimeout(60000,TimeUnit.MILLISECONDS);
        if (BuildConfig.DEBUG)
            okHttpClientBuilder.connectTimeout(10000,TimeUnit.MILLISECONDS);
        else
            okHttpClientBuilder.connectTimeout(60000,TimeUnit.MILLISECONDS);

        //cookie 持久化
        okHttpClientBuilder.cookieJar(new CookieJarImpl(new SPCookieStore(app)));
        com.lzy.okgo.https.HttpsUtils.SSLParams sslParams1;
        // The non-debug path pairs the bundled-CA factory with the platform default trust manager,
        // which OkHttp uses for chain handling.
        if (enableProxy){
            sslParams1 = com.lzy.okgo.https.HttpsUtils.getSslSocketFactory();
            okHttpClientBuilder.sslSocketFactory(sslParams1.sSLSocketFactory,sslParams1.trustManager);
        }
        else{
            okHttpClientBuilder.sslSocketFactory(trustSSLSocketFactory(app),getTrustManager());
        }
        // Delegates to OkHttp's standard check, so the host name must match the certificate.
        okHttpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        });
        // NO_CACHE, cache time -1 and zero retries mean each request hits the network once and a
        // failure is reported once.
        OkGo.getInstance().init(app).
                setOkHttpClient(okHttpClientBuilder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .setRetryCount(0);

        // Stored last; a VPN check made before this line finishes returns false.
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * A uri shorter than 2 characters is dropped with no callback. For example, "a/b.png" becomes
     * getMediaApi() + getUserimage() + "/a/b.png", while a uri that already starts with the
     * user-image segment only gets the media host prepended. It uses a fresh client from
     * getOkHttpClient, so OkGo's cookies and logging do not apply, and the callback runs on
     * OkHttp's worker thread.
     */
    public static void getImage(String uri, String token, Callback callback) {
        if (uri.length() < 2)
            return;
        OkHttpClient okHttpClient = getOkHttpClient();
        String Host = ConstantUtils.getMediaApi();
        String url = (uri.startsWith(ConstantUtils.getUserimage()) ? uri : ConstantUtils.getUserimage() + "/" + uri);
        Request request = new Request.Builder()
                .url(Host + url)
                .header("token", token)
                .header("User-Agent", "PYDX/Android Token/" + token)
                .build();

        okHttpClient.newCall(request).
                enqueue(callback);
    }


    /**
     * The url is used exactly as given, with only the token header and no User-Agent.
     */
    public static void getImages(String url, String token, Callback callback) {
        OkHttpClient okHttpClient = getOkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .header("token", token)
                .build();

        okHttpClient.newCall(request).
                enqueue(callback);
    }

    /**
     * Same as the full post, with no extra headers and no token.
     */
    public static void post(String API, Map object, Context context, AbsPostCb callBack) {
        post(API, null, null, object, context, callBack);

    }

    /**
     * Below API 21, a null intent from VpnService.prepare is taken to mean a VPN is up. From API
     * 21 on, every network is scanned for one with VPN transport that is connected or connecting.
     */
    @SuppressLint("MissingPermission")
    public static boolean isVpnConnected(Context context) {
        if (connectivityManager==null)
            return false;
        if (Build.VERSION.SDK_INT < 21) {
            Intent intent = VpnService.prepare(context);
            if (intent == null) {
                Log.d("=====", "VPN is connected");
                return true;
            }
        } else {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks == null) return false;
            for (int i = 0; i < networks.length; i++) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(networks[i]);
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        Log.d("=====", "Connected Network with TRANSPORT_VPN: " + networks[i] + " " + networkInfo);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean useProxy() {
        // Looks only at the JVM properties http.proxyHost and http.proxyPort. Both must be set to
        // count as a proxy.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyHost != null && proxyPort != null) {
            Log.d("=====使用了本地代理", "use proxy " + proxyHost + ":" + proxyPort);
            return true;
        }
        return false;
    }

    public static boolean useProxyOrVPN() {
        // Short-circuits, so the VPN scan runs only when no proxy property is found.
        return useProxy() || isVpnConnected(MLearning.getContext());
    }

    /**
     * The checks run in order: the proxy/VPN gate (release only, shows a toast), then the trust
     * gate (logs only). When either one stops the request, callBack is never called. A null or
     * empty headers map is replaced by a new HashMap. A non-empty caller map is used as the same
     * object and gets tzsec put into it, so it must be mutable.
     */
    public static void post(String API, Map<String, String> headers, String token, Map object, Context context, AbsPostCb callBack) {
        if (useProxyOrVPN()&&!BuildConfig.DEBUG){
            ToastUtils.showLong(MLearning.getContext(),"检测到设置了代理，暂时无法访问");
            return ;
        }

        if (!SERVER_TRUSTED_RESULT) {
            Log.d(("===="), "校验证书失败，禁止POST请求");
            LogUtils.d(("===="), "校验证书失败，禁止POST请求");
            return;
        }

        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = API;

        if (!TextUtils.isEmpty(token))
            options.token = token;

        if (headers == null || headers.isEmpty())
            options.headers = new HashMap<>();
        else
            options.headers = headers;
        // tzsec is added only when sm4UserId is non-null and non-empty.
        if (MLearning.getInstance().sm4UserId!=null&& MLearning.getInstance().sm4UserId.length()>0) {
            options.headers.put("tzsec", MLearning.getInstance().sm4UserId);
        }
        if (object != null)
            options.params = object;


        options.isNormalDeal = false;
        options.iPostJsonStringCb = callBack;

        OkGoUtils.postJsonStringCallback(options);
    }

    /**
     * Same option building as post, but with Object-valued params and no proxy/VPN gate. It
     * returns silently, with no callback, while the trust flag is false.
     */
    public static void postObject(String API, Map<String, Object> object, Map<String, String> headers, String token, Context context, AbsPostCb callBack) {
        if (!SERVER_TRUSTED_RESULT) return;

        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = API;
        if (object != null)
            options.params = object;

        if (!TextUtils.isEmpty(token))
            options.token = token;

        if (headers == null || headers.isEmpty())
            options.headers = new HashMap<>();
        else
            options.headers = headers;

        if (MLearning.getInstance().sm4UserId!=null && MLearning.getInstance().sm4UserId.length()>0) {
            options.headers.put("tzsec", MLearning.getInstance().sm4UserId);
        }

        options.isNormalDeal = false;
        options.iPostJsonStringCb = callBack;

        OkGoUtils.postJsonStringCallback(options);
    }

    /**
     * Unlike post, the token is assigned even when it is null or empty. The file, its type and its
     * name travel in the options to OkGoUtils.uploads.
     */
    public static void upload(String API, File object, String fileType, String fileName, String token, Context context, AbsPostCb callBack) {
        if (!SERVER_TRUSTED_RESULT) return;

        OkGoUtils.RequestOption options = new OkGoUtils.RequestOption();
        options.context = context;
        options.url = API;
        options.file = object;
        options.fileType = fileType;
        options.fileName = fileName;

        options.token = token;
        options.isNormalDeal = false;
        options.iPostJsonStringCb = callBack;

        OkGoUtils.uploads(options);
    }

    /***
     * 切圆形图片
     */
    public static Bitmap createCircleImage(Bitmap bitmap) {

        if (bitmap != null) {
            // The output side is the shorter dimension. A 200x300 bitmap gives a 200x200 output
            // with a circle of radius 100 centred at (100,100). Integer halving means a width of
            // 101 gives centre 50 and radius 50.
            int width = bitmap.getWidth() < bitmap.getHeight() ?
                    bitmap.getWidth() : bitmap.getHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Bitmap output = Bitmap.createBitmap(width,
                    width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);
            // SRC_IN keeps source pixels only where the circle was painted. Because the bitmap is
            // drawn at 0,0, the circle covers its top-left square, not its centre.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return output;
        } else {
            return null;
        }
    }

    private static void openWebsite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityUtils.startActivity(intent);
    }

    // Checks the server chain against the bundled root CA, records the result and rejects a chain that does not lead to it
    private static SSLSocketFactory trustSSLSocketFactory(Application app) {
        // Stays null, and is returned as null, if any step below throws, for example a bad hex
        // string or an unparsable certificate.
        SSLSocketFactory ssfFactory = null;

        try
        {
            //https 证书处理
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput;
            // The root certificate comes from ConstantUtils by environment: production or UAT. Its
            // hex text is a ConstantUtils value joined with a fixed tail, then decoded into bytes.
            if (ConstantUtils.getIsProd()) {
                String caString = ConstantUtils.caRoot() + "3537E532B6";
                byte[] bytes = ByteUtils.fromHexString(caString);
                caInput = new ByteArrayInputStream(bytes);
            } else {
                String caStr = ConstantUtils.caRootUAT() + "5084E71D8C";
                byte[] bytes = ByteUtils.fromHexString(caStr);
                caInput = new ByteArrayInputStream(bytes);
            }
            X509Certificate ca = (X509Certificate) cf.generateCertificate(caInput);
            KeyStore caStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty in-memory keystore; setCertificateEntry throws
            // without it.
            caStore.load(null, null);
            caStore.setCertificateEntry("ca", ca);
            TrustManagerFactory caFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            caFactory.init(caStore);
            // A standard PKIX manager whose only trust anchor is the bundled root. It makes the
            // final accept/reject decision in checkServerTrusted.
            X509TrustManager caTrust = (X509TrustManager) caFactory.getTrustManagers()[0];

            SSLContext sc = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = new TrustManager[1];
            TrustManager trustManager = new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] certificates, String s) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    // Cleared at the start of each handshake, then set true if any certificate in
                    // the chain verifies against the root's public key. An expired or
                    // not-yet-valid certificate makes checkValidity throw first, which leaves the
                    // flag false and skips the toast scheduled below.
                    SERVER_TRUSTED_RESULT = false;
                    PublicKey pubkey = ca.getPublicKey();
                    for (X509Certificate cert : chain) {
                        cert.checkValidity(); // 检查证书有效期
                        try {
                            cert.verify(pubkey);
                            SERVER_TRUSTED_RESULT = true;
                        } catch (SignatureException e) {
                        } catch (Exception e2) {
                        }
                    }
                    // The toast and the download page, getHttpHost() +
                    // "downloadApp/DownPage.html", run on the UI thread after a 2000 ms delay.
                    if (!SERVER_TRUSTED_RESULT && isSPDBProject) {
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLong(MLearning.getContext(),"根证书已过期，请更新App");
                                openWebsite(ConstantUtils.getHttpHost()+"downloadApp/DownPage.html");
                            }
                        }, 2000);
                    }
                    // Throws, failing the handshake, when the chain does not build to the bundled
                    // root. The flag above only affects later POSTs.
                    caTrust.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

            trustManagers[0] = trustManager;
            sc.init(null, trustManagers, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    /**
     * Builds a new client on every call. It uses the platform's default CA store and OkHttp's
     * hostname check, with no cookie jar and OkHttp's default timeouts. Any setup failure is
     * rethrown as a RuntimeException; getImage and getImages rely on it.
     */
    public static OkHttpClient getOkHttpClient() {
        try {
            // The platform's default TrustManager
            final TrustManager[] trustManagers = new TrustManager[]{getTrustManager()};

            // Install the platform's trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());

            // Create an SSL socket factory with it
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, getTrustManager());
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                }
            });

            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Initialising with a null KeyStore loads the system default CA store. The first manager is
     * taken and cast to X509TrustManager, and a new factory is created on every call.
     */
    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds device, version and fixed organisation fields (orgId "9002", orgType "1", empty
     * coordinates) to the caller's param object itself. The whole JSON is then sent as the single
     * "para" value, DES-encrypted unless param holds disableEncrypt = true.
     */
    public static void loginWithParamString(JSONObject param, ConstantUtils.ICallBack<String> callBack) {
        LogUtils.d("==========loginWithParamString",param.toString());
        Map<String, String> para = new HashMap<>();

        Mobile mobile = MobileModel.get().getMobile();
        param.put("deviceid", DeviceUtils.getAndroidID(MLearning.getContext()));//获取deviceId
        param.put("versionCode", mobile.getmMobileVersion());//手机系统版本
        param.put("mobileType", mobile.getmMobileType());//手机品牌
        param.put("appVersion", BuildConfig.VERSION_NAME); // 版本号
        param.put("device", mobile.getmType());
        param.put("orgId", "9002");

        param.put("orgType", "1");
        param.put("longitude", "");
        param.put("latitude", "");

        Boolean disableEncrypt = param.getBoolean("disableEncrypt");
        if (disableEncrypt!=null &&disableEncrypt) {
            para.put("para", param.toJSONString());
        } else {
            para.put("para", DESUtils.encryptMode(param.toJSONString()));
        }
        // Read before sending so the async callback can decide whether to store credentials.
        final Boolean rememberPassword = param.getBoolean("rememberPassword");
        Map<String, String> headers = null;

        // Only when code is 200 are the user's name, image, id and token saved, and the token
        // copied to MLearning. The remember/clear step below runs whatever the code was, and the
        // raw reply is always passed on to callBack.
        postNew(ConstantUtils.getLoginApi(), headers, para, (String result, String token) -> {
            LogUtils.d("========", result);
            JSONObject login = JSONObject.parseObject(result);
            if (login.getInteger("code") == 200 ) {
                UserModel uModel = UserModel.get(MLearning.getContext());
                User user = uModel.getUser();
                JSONObject userInfo = login.getJSONObject("data");
                MobileModel.get().getMobile().setmLaunch(true);
                user.setmToken( token);
                user.setmUserName(userInfo.getString("username"));
                user.setmHeader(userInfo.getString("img_URL"));
                user.setmUserId(userInfo.getString("userid"));
                uModel.updateUser();
                MLearning.getInstance().token = token;
            }
            if (rememberPassword != null && rememberPassword) {
                // Saved via the SM4 preferences helper. The else branch writes null under the same
                // keys to clear them.
                SharedPreferencesUtils.putStringKeyValueSM4(MLearning.getContext(), "PYPX_LOGIN_USERNAME", param.getString("loginname"));
                SharedPreferencesUtils.putStringKeyValueSM4(MLearning.getContext(), "PYPX_LOGIN_PSW", param.getString("pwd"));
            } else {
                SharedPreferencesUtils.putStringKeyValueSM4(MLearning.getContext(), "PYPX_LOGIN_USERNAME", null);
                SharedPreferencesUtils.putStringKeyValueSM4(MLearning.getContext(), "PYPX_LOGIN_PSW", null);
            }
            callBack.onResult(result);
        });
    }


    /**
     * Posts type "0". Any msg other than "success" passes the raw reply through unchanged.
     * Otherwise it reduces the data array to a JSON summary. For example, a single entry
     * {TYPE:"0", VERSION_ID equal to the app version, URL_DOWNLOAD:"u"} gives
     * {"appNeedUpdate":false,"jsNeedUpdate":true,"appUrl":"u","webUrl":"","webVersion":""}. With
     * no entries, both flags stay true.
     */
    public static void checkAppUpdate(HTTPCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "0");
        postNew(ConstantUtils.getAppVersionApi(), null, map, (str, token) -> {
            boolean appNeedUpdate = true;
            boolean jsNeedUpdate = true;
            String appUrl = "";
            String webUrl = "";
            String webVersion = "";

            JSONObject object = JSON.parseObject(str);
            String msg = object.getString("msg");
            if (!"success".equals(msg)) {
                callback.onResult(str, "");
                return;
            }

            JSONArray array = object.getJSONArray("data");
            int length = array.size();
            for (int i = 0; i < length; ++i) {
                JSONObject temp = array.getJSONObject(i);
                String type = temp.getString("TYPE");
                String versionString = temp.getString("VERSION_ID");
                String urlString = temp.getString("URL_DOWNLOAD");
                // For type "0", any entry whose version equals VERSION_NAME clears appNeedUpdate,
                // and appUrl keeps the first non-empty URL seen.
                if ("0".equals(type)) {
                    // app
                    if (BuildConfig.VERSION_NAME.equals(versionString)) {
                        appNeedUpdate = false;
                    }
                    if (TextUtils.isEmpty(appUrl)) {
                        if (BuildConfig.DEBUG)
                            appUrl = urlString;
                        else
                            appUrl = urlString;
                    }
                } else if ("2".equals(type)) {
                    // phoneweb
                    if (versionString.equals(FileUtils.getOfflineVersion())) {
                        jsNeedUpdate = false;
                    }
                    // Type "2" entries are compared with the offline web bundle version, and only
                    // the first entry with a non-empty URL supplies webUrl and webVersion.
                    if (TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(urlString)) {
                        webUrl = urlString;
                        webVersion = versionString;
                    }
                }
            }

            // Values are inserted with %s as they are, so the result's string fields hold the
            // server text unchanged.
            String res = String.format("{\"appNeedUpdate\":%b,\"jsNeedUpdate\":%b,\"appUrl\":\"%s\",\"webUrl\":\"%s\",\"webVersion\":\"%s\"}"
                    , appNeedUpdate, jsNeedUpdate, appUrl, webUrl, webVersion);
            callback.onResult(res, "");
        });
    }
    public static void postObj(JSONObject object, HTTPCallback callBack) {
        // Reads url, headers and params from one JSON object. A null url returns with no callback
        // at all.
        String url = object.getString("url");
        if (url == null)
            return;
        // 如果不是 "http://" 或者 “https://” 开头，则使用 ConstantUtils 中的 url 作为前缀
        else if (!url.startsWith("https://") && !url.startsWith("http://")) {
            if ("".equals(url)) {
                // An empty url maps to getHttpApi() with "service-authorize/auth" replaced by
                // "service-app/app/api". A relative one such as "user/info" becomes getHttpHost()
                // + "user/info".
                url = ConstantUtils.getHttpApi().replace("service-authorize/auth","service-app/app/api");
            } else {
                url = ConstantUtils.getHttpHost() + url;
            }
        }

        // 获取 headers 如果为空，则重置为 "{}"
        String headerString = object.getString("headers");
        if (headerString == null || headerString.equals(""))
            headerString = "{}";
        Map<String, String> headers = JSON.parseObject(headerString, new TypeReference<Map<String, String>>(){});
        // tzsec is put here even when sm4UserId is null. post then overwrites it only when the id
        // is non-empty.
        headers.put("tzsec", MLearning.getInstance().sm4UserId);
        Map<String, String> params = null;
        Object paramsObject = object.get("params");
        // A JSON object becomes a key/value map, and a string is wrapped under the single key
        // ZZZZZPOSTString. Any other type leaves params null, so no params are set.
        if (paramsObject instanceof JSONObject) {
            params = JSON.parseObject(object.getString("params"), new TypeReference<Map>(){});
        } else if (paramsObject instanceof String) {
            params = new HashMap<>();
            params.put("ZZZZZPOSTString",object.getString("params"));
        }
        postNew(url, headers, params, callBack);
    }

    /**
     * Sends with the app's stored token and context. Every outcome reaches callBack as a string:
     * successes as body plus token, errors as {"msg":...,"code":...} with an empty second
     * argument.
     */
    public static void postNew(String url, Map<String, String> headers, Map params, HTTPCallback callBack) {
        HttpsUtils.post(url, headers, MLearning.getInstance().token, params, MLearning.getContext(), new AbsPostCb() {
            @Override
            public void onFinish() {
            }
            @Override
            public void onError(Response<String> response) {
                String errorMsg = "";
                okhttp3.Response rawResponse  =  response.getRawResponse();
                int code = -1;
                if (rawResponse != null && rawResponse.body() != null) {
                    // 返回错误，有响应时
                    errorMsg = rawResponse.body().toString();
                    if (rawResponse.isSuccessful()) {
                        code = 200;
                    } else {
                        // 500, 404 等错误
                        code = rawResponse.code();
                        errorMsg = "网络请求错误(" + code + ")";
                    }
                } else {
                    // With no raw response, the code stays -1. The exception's message is used,
                    // except that timeouts and unknown hosts get fixed user-facing texts.
                    Throwable e = response.getException();
                    if (response.getException() != null && response.getException().getMessage() != null) {
                        errorMsg = response.getException().getMessage();
                    }
                    if (e instanceof SocketTimeoutException) {
                        errorMsg = "请求超时，请检查您的网络连接或稍后重试";
                    } else if (e instanceof UnknownHostException) {
                        errorMsg = "无法连接到服务器，请检查您的网络连接或稍后重试";
                    }
                }
                // Double quotes are removed so the message cannot close the JSON string it is
                // placed in.
                errorMsg = errorMsg.replaceAll("\"", "");
                callBack.onResult("{\"msg\":\"" + errorMsg + "\",\"code\":"+code+"}", "");
                super.onError(response);
            }

            @Override
            public void onSuccess(String honorStr, String token) {
                callBack.onResult(honorStr, token);
            }
        });
    }

    /**
     * Uses a new default OkHttpClient, so it gets system trust and no cookies, and the callback
     * runs on OkHttp's worker thread. The results are "false" on a network or write failure,
     * explanatory text for a non-2xx reply, a missing directory or an existing file, a percentage
     * with errorhint "progress" per chunk, and finally "true".
     */
    public static void downloadFile(String downloadUrl, String savePath, String fileName, boolean overwriteLocalFile, HTTPCallback callBack) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onResult("false", "");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (!response.isSuccessful()) {
                    callBack.onResult("Unexpected code " + response, "");
                    return;
                }

                File directory = new File(savePath);
                if (!directory.exists()) {
                    if (!directory.mkdirs()) {
                        callBack.onResult("Failed to create directory: " + savePath, "");
                        return;
                    }
                }

                File file = new File(directory, fileName);
                // With overwrite on, FileOutputStream truncates the existing file before writing.
                if (file.exists() && !overwriteLocalFile) {
                    callBack.onResult("File already exists: " + file.getAbsolutePath(), "");
                    return;
                }
                try (InputStream inputStream = response.body().byteStream();
                     OutputStream outputStream = new FileOutputStream(file)) {
                    // Progress is reported once per read of up to 1024 bytes.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    long total = 0;
                    long totalSize = response.body().contentLength();
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        total += bytesRead;
                        // total*100 is computed in long arithmetic before dividing, so 512 of 2048
                        // bytes gives 25. An unknown length (-1) gives negative values. A zero
                        // length throws ArithmeticException, which the catch below reports as
                        // "false".
                        int progress = (int) ((total * 100) / totalSize);
                        callBack.onResult(""+progress, "progress");
                    }
                    outputStream.flush();
                    callBack.onResult("true", "");
                } catch (Exception e) {
                    callBack.onResult("false", "");
                }
            }
        });
    }

    /**
     * The second argument carries the token on success, "" on errors and non-success replies, and
     * "progress" for download ticks. onResults is a no-op default that nothing here calls.
     */
    public interface HTTPCallback {
        void onResult(String string, String errorhint);

        default void onResults(String... results) {

        }
    }
}
