/*
 * Exposes native Android features to JavaScript pages shown in a WebView, through methods the page
 * calls by name, such as dialing, picking photos, downloads, uploads, HTTP requests, encrypted
 * storage, location, logout, unzipping and video playback. Bridge methods run off the UI thread,
 * so results go back through postToWeb or callWebAsync. Both post to the main Handler and then
 * call a JavaScript function, through AgentWeb when one was supplied or through a raw javascript:
 * URL on the WebView otherwise. The activity, WebView and AgentWeb are held weakly, and the user
 * session and offline settings come from shared managers. Downloads, HTTP replies, location fixes,
 * keyboard and network changes all arrive asynchronously and are forwarded the same way.
 */
package cn.com.raldato.mlearning.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.SimpleWebActivity;
import cn.com.raldato.mlearning.activity.SplashActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.data.manager.OfflineManager;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.common.NactiveToJsUtils;
import cn.com.raldato.mlearning.common.CrashLogger;
import cn.com.raldato.mlearning.upnp.DlnaCaster;
import cn.com.raldato.mlearning.util.ActivityHelper;
import cn.com.raldato.mlearning.utils.JSBridgeUtil;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.util.FileUtils;
import cn.com.raldato.mlearning.util.ImageSaver;
import cn.com.raldato.mlearning.util.LocalStorage;
import cn.com.raldato.mlearning.util.LocationFetcher;
import cn.com.raldato.mlearning.util.LocationUtils;
import cn.com.raldato.mlearning.util.Logger;
import cn.com.raldato.mlearning.util.PrefsHelper;
import cn.com.raldato.mlearning.utils.SM4Utils;
import cn.com.raldato.mlearning.util.SoftKeyboardWatcher;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.ZipUtil;
import cn.com.raldato.mlearning.util.biometric.BiometricSupport;
import cn.com.raldato.mlearning.utils.file.FileCore;
import cn.com.raldato.mlearning.utils.file.tools.FileDownload;
import cn.com.raldato.mlearning.util.file.path.FileResolver;
import cn.com.raldato.mlearning.http.HttpCallbackAdapter;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.utils.share.ShareUtils;
import cn.com.raldato.mlearning.util.sign.SignatureVerifier;
import cn.com.raldato.mlearning.utils.scan.ScanActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.ActivityUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.download.DownloadListener;
import com.raldato.push.MixPushManager;
import com.lorneno.tool.NetworkChangeListener;
import com.lorneno.tool.NetworkMonitor;
import com.lorneno.web.AgentWeb;
import com.lorneno.web.AgentWebUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsBridge implements NetworkChangeListener {

    /**
     * Registered in the constructor with this bridge as listener, and unregistered only in
     * onDestroy, so onDestroy must be called when the page goes away.
     */
    private NetworkMonitor networkMonitor;
    // 持久化
    private LocalStorage localStorage;
    /**
     * Optional: when null, callWebJs and callWebAsync fall back to building a javascript: URL and
     * evaluating it on webViewRef.
     */
    private WeakReference<AgentWeb> agentWebRef;
    /**
     * Optional: evaluateScript does nothing when this is null, so a bridge built with neither
     * AgentWeb nor WebView cannot deliver callbacks.
     */
    private WeakReference<WebView> webViewRef;
    /**
     * Held weakly so the bridge does not keep a finished activity alive. Nearly every method
     * dereferences it directly, so calls must happen while the activity still exists.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Source of the session token attached to uploads, downloads and HTTP calls, and of the user
     * id used for push binding and signature checks.
     */
    private UserManager userManager;
    /**
     * Holds the offline-mode flag that UpdateUser writes and initData reports back to the page.
     */
    private OfflineManager offlineManager;
    private String filesDirPath; // app本地的目录

    /**
     * Bound to the main looper so every WebView call and UI action started from a bridge thread
     * runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by the register-listener action of FileDownload. Later download actions pass
     * whatever is stored here, which is null until that action has run.
     */
    private DownloadListener downloadListener = null;

    /**
     * agentWeb and webView may be null, but activity must not be, because its files directory is
     * read right away.
     */
    public JsBridge(AgentWeb agentWeb, Activity activity, WebView webView) {
        if (agentWeb != null) {
            agentWebRef = new WeakReference<>(agentWeb);
        }
        if (webView != null) {
            webViewRef = new WeakReference<>(webView);
        }
        activityRef = new WeakReference<>(activity);
        filesDirPath = activityRef.get().getFilesDir().getPath();
        userManager = UserManager.getInstance(activity);
        offlineManager = OfflineManager.getInstance(activity);
        localStorage = new LocalStorage(activity);
        // Caches the SM4-encrypted user id on the application object for initData. Any failure,
        // such as a missing user id, is printed and skipped so construction continues.
        try {
            MLearning.getInstance().sm4UserId = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), userManager.getUserInfo().getUserId(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 网络改变监听
        networkMonitor = new NetworkMonitor();
        networkMonitor.register(activityRef.get());
        networkMonitor.setListener(this);
        // push绑定别名 userid
        MixPushManager.bindClientId(activityRef.get(), CryptoUtil.md5(userManager.getUserInfo().getUserId()));
        if (agentWeb != null) {
            // The keyboard watcher is attached only when an AgentWeb exists. The page receives 0
            // on hide and the screen density, not the keyboard height, on show.
            SoftKeyboardWatcher.attach(activityRef.get(), new SoftKeyboardWatcher.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    postToWeb("KeyboardMonitor", NactiveToJsUtils.JSResult.getSuc(null, 0));
                }

                @Override
                public void onKeyboardShown(int keyboardHeight, float density) {
                    postToWeb("KeyboardMonitor", NactiveToJsUtils.JSResult.getSuc(null, density));
                }
            });
        }
    }

    // 页面销毁时注销网络监听
    public void onDestroy() {
        // Must be paired with the register in the constructor, or the monitor keeps calling
        // onConnectivityChanged on a destroyed page.
        networkMonitor.unregister(activityRef.get());
    }

    @JavascriptInterface
    public void Call(String text) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Uri uri = Uri.parse("tel:" + text);
        Intent systemDialIntent = new Intent("android.intent.action.DIAL", uri);
        activityRef.get().startActivity(systemDialIntent);
    }

    @JavascriptInterface
    public void CallCheckAppUpdate() {
        // Sends an in-process broadcast with action "my-event". Only receivers registered with
        // LocalBroadcastManager for that action react to it, and nothing is returned to the page.
        Intent intent = new Intent("my-event");
        intent.putExtra("message", "data");
        // 发送本地广播
        LocalBroadcastManager.getInstance(activityRef.get()).sendBroadcast(intent);
    }

    @JavascriptInterface
    public void Cameras(String text) {
        // An empty or null argument is ignored with no callback. Otherwise status selects camera
        // ("1") or gallery in requestMediaPermission.
        if (!TextUtils.isEmpty(text)) {
            JSONObject jsonObject = JSON.parseObject(text);
            String status = jsonObject.getString("status");
            Integer maxNum = jsonObject.getIntValue("maxnum");
            Integer width = jsonObject.getIntValue("width");
            Integer height = jsonObject.getIntValue("height");
            Integer crop = jsonObject.getIntValue("crop");
            Integer maxSize = jsonObject.getIntValue("maxsize");
            String style = jsonObject.getString("style");
            if(maxNum==null){
                maxNum = 1;
            }
            // Clamps the requested image count into 1..9, for example a maxnum of 12 becomes 9 and
            // 0 becomes 1.
            if(maxNum>9){
                maxNum = 9;
            }
            if(maxNum<1){
                maxNum = 1;
            }
            if(width==null){
                width = 720;
            }
            if(height==null){
                height = 960;
            }
            if(maxSize==null){
                maxSize = 1024;
            }
            Boolean cutFlag = true;
            // A crop value of 0 disables cropping, and any other number enables it.
            if(crop==0){
                cutFlag = false;
            }
            requestMediaPermission(status, maxNum, width, height, cutFlag, maxSize, style);
        }
    }

    // 下载相关
    @JavascriptInterface
    public void FileDownload(String text) {
        // Expects JSON with a "method" field. A null text or a missing method returns without any
        // callback.
        if (text == null) return;
        JSONObject jsonObject = JSON.parseObject(text);
        String action = jsonObject.getString("method");
        if (action == null) return;
        Logger.debug("download", text);
        // The register action installs one listener whose events go to FileDownloadListener (every
        // progress tick) and FileDownload_start (finish or error). Run it before any other
        // download action so downloadListener is not null.
        if (FileCore.DOWNLOAD_REGISTER_LISTENER.equals(action)) {
            downloadListener = FileCore.addListener("download", new FileCore.ICallBack() {
                @Override
                public void onResult(String eventType, Progress progress) {
                    Logger.debug("download2", progress.currentSize + "/" + progress.totalSize);
                    postToWeb("FileDownloadListener", NactiveToJsUtils.JSResult.getSuc(null, progress));
                    if ("finish".equals(eventType)) {
                        try {
                            // A finished web-app bundle, tagged with the "pydxwebapp" prefix and
                            // named assets.zip, is also copied to the root of the files directory.
                            // updateWebApp applies the same rule.
                            if (progress.tag.startsWith("pydxwebapp") && "assets.zip".equals(progress.fileName)) {
                                String localPath = activityRef.get().getFilesDir().getPath();
                                FileUtils.copyFile(progress.filePath, localPath + File.separator + "assets.zip");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        postToWeb("FileDownload_start", NactiveToJsUtils.JSResult.getSuc("DownloadFinished", "{\"msg\":\"DownloadFinished\"}"));
                    } else if ("error".equals(eventType)) {
                        Map<String, Object> errorMap = new HashMap<>();
                        errorMap.put("msg", "DownloadFinishedWithError");
                        postToWeb("FileDownload_start", NactiveToJsUtils.JSResult.getErr("DownloadFinishedWithError", errorMap));
                    }
                }
            });
        } else {
            // Every other action is handed to FileCore with the session token and files directory.
            // Its result goes back under a callback named after the action, for example method
            // "pause" answers to FileDownload_pause.
            Object result = FileCore.downloadMethod(jsonObject, userManager.getUserInfo().getToken(), filesDirPath, downloadListener);
            postToWeb("FileDownload_" + action, NactiveToJsUtils.JSResult.getSuc("DownloadFinished", result));
        }
    }

    // 文件上传
    @JavascriptInterface
    public void FileUpload(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        // The JSON gives filePath, url, fileType and fileName. The path is turned into a File by
        // FileResolver before the upload starts.
        File file = FileResolver.getFile(jsonObject.getString("filePath"));
        HttpUtils.upload(jsonObject.getString("url"), file, jsonObject.getString("fileType"), jsonObject.getString("fileName"), userManager.getUserInfo().getToken(), activityRef.get(), new HttpCallbackAdapter() {
            @Override
            public void onResult(String data, String token) {
                // Unwraps the "data" field of a JSON reply. If the reply does not parse, the raw
                // text is sent to the page instead.
                try {
                    JSONObject subJsonObj = JSON.parseObject(data);
                    data = subJsonObj.getString("data");
                } catch (Exception e) {
                }
                postToWeb("FileUpload", NactiveToJsUtils.JSResult.getSuc(null, data));
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.debug("==========postMessageToNative", response);
                // Only the HTTP status code is reported back, as the field "code" of an error
                // result.
                Map<String, Object> errorMap = new HashMap<>();
                errorMap.put("code", response.code());
                postToWeb("FileUpload", NactiveToJsUtils.JSResult.getErr(null, errorMap));
            }

            @Override
            public void onFinish() {
            }
        });

    }

    // 获取经纬度
    @JavascriptInterface
    public void GIS() {
        // Without location permission the page gets a success result with null data, the same
        // shape it gets when no fix is available.
        if (!LocationUtils.checkPermission(activityRef.get())) {
            postLocation(null);
            return;
        }
        // 优先返回缓存定位
        Location cachedLocation = LocationUtils.locations(activityRef.get());
        // A cached fix is returned at once. Only when none exists is a fresh asynchronous request
        // started.
        if (cachedLocation != null) {
            postLocation(cachedLocation);
            return;
        }
        // 发起异步定位请求
        LocationFetcher locationFetcher = new LocationFetcher();
        LocationFetcher.LocationCallback callback = new LocationFetcher.LocationCallback() {
            @Override
            public Location onLocationResult(Location location) {
                postLocation(location);
                return location;
            }
        };
        boolean started = locationFetcher.requestLocation(activityRef.get(), callback);
        // If the fetcher could not start (requestLocation returned false), the page is answered
        // with null right away, because the callback will never fire.
        if (!started) {
            postLocation(null);
        }
    }

    // 发送网络请求
    @JavascriptInterface
    public void HttpRequest(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        String url = jsonObject.getString("url");
        String requestId = jsonObject.getString("requestid");
        // params arrives as a JSON string inside the request JSON and is parsed into a string map.
        // Null when the field is absent.
        Map<String, String> params = JSON.parseObject(jsonObject.getString("params"), new TypeReference<Map<String, String>>() {
        });
        Boolean encryptRequest = false;
        if (jsonObject.getString("encryptRequest") != null && "sm4".equals(jsonObject.getString("encryptRequest"))) {
            encryptRequest = true;
        }
        // With encryptRequest "sm4", the whole params string is SM4-encrypted and sent as the
        // single form field "param".
        if (encryptRequest) {
            params = new HashMap<>();
            String encryptParam = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), jsonObject.getString("params"), "UTF-8");
            params.put("param", encryptParam);
        }
        // Runs after the SM4 branch. When that branch has already replaced params,
        // enableLearningEncrypt is no longer present, so Boolean.valueOf(null) gives false and SM4
        // wins. Otherwise a params value of "true" re-encrypts the original params string with the
        // caller-given learningEncryptKey under "encryptParam".
        boolean isLearningEncrypt = params != null && Boolean.valueOf(params.get("enableLearningEncrypt"));
        if (isLearningEncrypt) {
            String learningEncryptKey = params.get("learningEncryptKey");
            params = new HashMap<>();
            String encryptParam = SM4Utils.encryptEcb(learningEncryptKey, jsonObject.getString("params"), "UTF-8");
            params.put("encryptParam", encryptParam);
        }
        HttpUtils.postInternal(url, JSON.parseObject(jsonObject.getString("headers"), new TypeReference<Map<String, String>>() {
        }), userManager.getUserInfo().getToken(), params, activityRef.get(), new HttpCallbackAdapter() {
            @Override
            public void onResult(String data, String token) {
                // The requestid echoes back so the page can match replies to concurrent requests.
                // Non-JSON bodies are reported as null data.
                Map<String, Object> map = new HashMap<>();
                map.put("requestid", requestId);
                JSONObject json = null;
                if (JSON.isValid(data)) {
                    json = JSON.parseObject(data);
                }
                map.put("data", json);
                postToWeb("HttpResponse", NactiveToJsUtils.JSResult.getSuc(null, map));

                // A JSON reply with code "402" while the top activity is a SimpleWebActivity shows
                // a re-login dialog whose confirm action finishes that activity.
                if (json != null && "402".equals(json.getString("code")) && ActivityUtils.getTopActivity().getClass().toString().contains("SimpleWebActivity")) {
                    DialogHelper.showCancelableDialog(ActivityUtils.getTopActivity(), "您的账号在其他设备登录，请重新登录", "提示", null, null,
                            new WebConstants.ResultCallback() {
                                @Override
                                public void accept(Object o) {
                                    ActivityUtils.getTopActivity().finish();
                                }
                            }, null, false);
                }
            }

            @Override
            public void onError(Response<String> response) {
                Map<String, String> dataMap = new HashMap<>();
                String message;
                String errorCode;
                // A raw response with a body is reported as code "500", and a failure with no
                // response as "-1". The message is used only for the crash report, not sent to the
                // page.
                if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                    message = response.getRawResponse().body().toString();
                    errorCode = "500";
                } else {
                    message = response.getException() != null ? response.getException().getMessage() : null;
                    errorCode = "-1";
                }
                dataMap.put("code", errorCode);
                // 上传错误日志
                CrashLogger.report(userManager.getUserInfo().getToken(), activityRef.get(), url + " " + message);
                Map<String, Object> map = new HashMap<>();
                map.put("requestid", requestId);
                map.put("data", dataMap);
                postToWeb("HttpResponse", NactiveToJsUtils.JSResult.getErr(null, map));
                super.onError(response);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @JavascriptInterface
    public void Loginout(String text) {
        // Mode "2" only closes this activity and opens login.html, with no server call. Other
        // values log out on the server first.
        if ("2".equals(text)) {
            activityRef.get().finish();
            Intent intent = new Intent(activityRef.get(), SimpleWebActivity.class);
            intent.putExtra("", "login.html");
            activityRef.get().startActivity(intent);
        } else {
            HttpUtils.postInternal(WebConstants.getLogoutUrl(), null, userManager.getUserInfo().getToken(), null, activityRef.get(), new HttpCallbackAdapter() {
                @Override
                public void onResult(String data, String token) {
                    // Success and failure of the logout request run the same cleanup, so the user
                    // is signed out locally either way. Mode "1" also wipes the WebView caches
                    // first.
                    if ("1".equals(text)) {
                        AgentWebUtils.clearWebViewAllCache(activityRef.get());
                    }
                    // Replaces the stored user with an empty one and clears the gesture-lock flag
                    // before showing the login page.
                    userManager.setUserInfo(new UserInfo());
                    activityRef.get().finish();
                    PrefsHelper.putSecureString(activityRef.get(), "PYPX_GESTURE_EXIST", null);
                    Intent intent = new Intent(activityRef.get(), SimpleWebActivity.class);
                    intent.putExtra("", "login.html");
                    activityRef.get().startActivity(intent);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    Logger.debug("==========Loginout", response);
                    if ("1".equals(text)) {
                        AgentWebUtils.clearWebViewAllCache(activityRef.get());
                    }
                    userManager.setUserInfo(new UserInfo());
                    activityRef.get().finish();
                    PrefsHelper.putSecureString(activityRef.get(), "PYPX_GESTURE_EXIST", null);
                    Intent intent = new Intent(activityRef.get(), SimpleWebActivity.class);
                    intent.putExtra("", "login.html");
                    activityRef.get().startActivity(intent);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    // 打开浏览器
    @JavascriptInterface
    public void Open(String text) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(text);
            intent.setData(uri);
            // When the URL matches several apps, resolveActivity returns the system chooser, whose
            // package is "android". In that case the intent is pinned to the stock browser. Any
            // exception, such as that browser not being installed, is only printed.
            if (!isResolvedToThirdParty(activityRef.get(), intent)) {
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            activityRef.get().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void OpenInAppBrowser(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        String url = jsonObject.getString("url");
        String extra = jsonObject.getString("extra");
        Intent intent = new Intent(activityRef.get(), SimpleWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra", extra);
        // Opened for a result. The outcome returns to the host activity's onActivityResult under
        // request code 11016, not through a JavaScript callback.
        activityRef.get().startActivityForResult(intent, 11016);
    }

    @JavascriptInterface
    public void QQShare(String text) {
        ShareUtils.QQShare(activityRef.get(), text);
    }

    @JavascriptInterface
    public void RemoveWebViewCache() {
        // Posted to the main thread because clearing WebView caches must happen on the UI thread,
        // and bridge methods do not run there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AgentWebUtils.clearWebViewAllCache(activityRef.get());
            }
        });
    }

    @JavascriptInterface
    public void SaveToAlbum(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        // The JSON is passed to ImageSaver as is, with the session token. Whatever value the saver
        // reports comes back to the page as "res".
        ImageSaver.saveImageFromUrl(activityRef.get(), userManager.getUserInfo().getToken(), jsonObject, new WebConstants.ResultCallback() {
            @Override
            public void accept(Object res) {
                Map<String, Object> result = new HashMap<>();
                result.put("res", res);
                postToWeb("SaveToAlbum", NactiveToJsUtils.JSResult.getSuc(null, result));
            }
        });
    }

    @JavascriptInterface
    public void Scan()  // 扫描
    {
        // The result of the QR-only scan comes back through the host activity's onActivityResult,
        // not to the page directly.
        IntentIntegrator scanIntegrator = new IntentIntegrator(activityRef.get());
        scanIntegrator.setCaptureActivity(ScanActivity.class);
        scanIntegrator.setOrientationLocked(true);
        scanIntegrator.setPrompt("将二维码放到框内");
        scanIntegrator.setBeepEnabled(true);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        scanIntegrator.initiateScan();
    }

    @JavascriptInterface
    public void StorageGet(String text) {
        // Both key and value are stored encrypted. The lookup encrypts the key again, so it only
        // finds entries if CryptoUtil.encrypt gives the same output for the same input each time.
        // A missing or empty stored value is returned as null.
        String dataStr = localStorage.getValue(CryptoUtil.encrypt(text));
        Map<String, Object> map = new HashMap<>();
        map.put("key", text);
        map.put("value", TextUtils.isEmpty(dataStr) ? null : CryptoUtil.decrypt(dataStr));
        this.postToWeb("StorageGet", NactiveToJsUtils.JSResult.getSuc(null, map));
    }

    @JavascriptInterface
    public void StorageSet(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        String name = jsonObject.getString("name");
        String value = jsonObject.getString("value");
        // Overwrites any earlier value for the same name. The reply always reports "1" and does
        // not check whether the write succeeded.
        localStorage.setValue(CryptoUtil.encrypt(name),CryptoUtil.encrypt(value));
        Map<String, Object> map = new HashMap<>();
        map.put("key", name);
        map.put("value", "1");
        this.postToWeb("StorageSet", NactiveToJsUtils.JSResult.getSuc(null, map));
    }

    // Toast
    @JavascriptInterface
    public void Toast(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        String msg = jsonObject.getString("msg");
        int time;
        // time defaults to 1 when the page omits it. Its unit is whatever
        // ToastUtil.showWithDuration expects.
        if (jsonObject.containsKey("time")) {
            time = jsonObject.getIntValue("time");
        } else {
            time = 1;
        }
        ToastUtil.showWithDuration(activityRef.get(), msg, time);
    }

    @JavascriptInterface
    public void TouchID() {
        // Verifies the password with the server before any biometric prompt: password dialog,
        // SM4-encrypted verifyPWD request, code and signature checks, then biometric
        // authentication.
        JSBridgeUtil.showInputDialog(activityRef.get(), "请输入统一认证密码", new ConstantUtils.ICallBack<String>() {
            @Override
            public void onResult(String pwd) {
                JSONObject paramsObj = new JSONObject();
                paramsObj.put("pwd", pwd);
                paramsObj.put("appVersion", BuildConfig.VERSION_NAME);
                paramsObj.put("mobileType", "0");
                paramsObj.put("test1", true);
                paramsObj.put("test1", 123);
                JSONObject bodyObject = new JSONObject();
                String encryptParam = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), paramsObj.toString(), "UTF-8");
                bodyObject.put("encryptParam", encryptParam);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", WebConstants.getAuthServiceUrl() + "verifyPWD");
                jsonObject.put("params", bodyObject);
                HttpUtils.requestFromJson(jsonObject, (data, token) -> {
                    Logger.debug("verifyPWD res", data);
                    JSONObject verifyJSON = JSON.parseObject(data);
                    Integer code = verifyJSON.getInteger("code");
                    // Any code other than 200 stops here with a wrong-password toast, and the page
                    // receives no callback.
                    if (code != 200) {
                        ToastUtil.showLong(activityRef.get(), "密码错误");
                        return;
                    }
                    long timestamp = verifyJSON.getLongValue("timestamp");
                    boolean result = false;
                    if (verifyJSON.getString("msg") != null && verifyJSON.getString("msg").equals("success")) {
                        result = true;
                    }
                    // Both the server signature over user id, result, timestamp and data, and a
                    // "success" msg are required. A valid signature with a failed result shows the
                    // wrong-password text.
                    if (!SignatureVerifier.verify(userManager.getUserInfo().getUserId(), result, timestamp, verifyJSON.getString("data")) || !result) {
                        ToastUtil.showLong(activityRef.get(), result ? "签名校验失败" : "密码错误");
                        return;
                    }
                    JSBridgeUtil.biometricAuth(activityRef.get(), new ConstantUtils.ICallBack<String>() {
                        @Override
                        public void onResult(String result) {
                            // Only after biometric authentication succeeds is the page called
                            // back, with the authenticator's JSON string parsed into a map.
                            callWebAsync("TouchID", parseJsonMap(result), true);
                        }
                    });
                });
            }
        });
    }

    @JavascriptInterface
    public void UnlockSetting() {
        // Opens AuthActivity in mode 1 when no unlock value is stored for the user and in mode 2
        // otherwise.
        if (TextUtils.isEmpty(userManager.getUserInfo().getUnlock())) {
            AuthActivity.start2(activityRef.get(), 1);
        } else {
            AuthActivity.start2(activityRef.get(), 2);
        }
    }

    // 一个功能是开启指纹登录, 另一个用户更新用户信息到本地
    @JavascriptInterface
    public void UpdateUser(String params) {
        if (params != null) {
            JSONObject paramsObj = JSON.parseObject(params);
            if (paramsObj.getString("isTouch") != null) {
                // Only "1" counts as enabled. The raw string is also stored in secure prefs, where
                // initData reads it back as isTouch.
                Boolean isTouch = "1".equals(paramsObj.getString("isTouch"));
                PrefsHelper.putSecureString(activityRef.get(), "PYPX_ENABLE_BIO_AUTH", paramsObj.getString("isTouch"));
                userManager.getUserInfo().setTouch(isTouch);
            }
            if (paramsObj.getString("img_URL") != null) {
                userManager.getUserInfo().setHeader(paramsObj.getString("img_URL"));
            }
            // 用于离线模式
            if (paramsObj.getString("offlineEnabled") != null) {
                offlineManager.getOfflineConfig().setEnabled(paramsObj.getString("offlineEnabled"));
                offlineManager.save();
            }
            // 保存用户信息
            userManager.save();
        }
    }

    @JavascriptInterface
    public void WXShare(String in) {
        ShareUtils.WXShare(activityRef.get(), in);
    }

    @JavascriptInterface
    public void ZIP(String text) {
        JSONObject jsonObject = JSON.parseObject(text);
        String url = jsonObject.getString("url");
        // Page paths under assets/ are mapped to the spdbassets/ folder, for example
        // "assets/course1" becomes "spdbassets/course1".
        String destination = jsonObject.getString("destination").replace("assets/", "spdbassets/");
        Boolean unzipToDocuments = jsonObject.getBoolean("unzipToDocuments");
        String taskId = jsonObject.getString("taskid");
        Map<String, Object> result = new HashMap<>();
        try {
            String zipPath;  // zip文件的路径
            String destPath; // 解压目标目录
            // Both branches resolve the zip and target against the app files directory. A missing
            // unzipToDocuments makes the unboxing throw, which the catch reports as a failed
            // unzip.
            if (unzipToDocuments) {
                String destDirPath = activityRef.get().getFilesDir().getPath();
                zipPath = filesDirPath + "/" + url;
                destPath = destDirPath + "/" + destination;
            } else {
                zipPath = filesDirPath + "/" + url;
                destPath = filesDirPath + "/" + destination;
            }
            File baseDir = new File(filesDirPath);
            // Both paths are canonicalised before the check, so "../" segments cannot leave the
            // files directory. Either one outside it aborts with a failed result.
            if (!isInsideDir(baseDir, new File(zipPath).getCanonicalPath())
                    || !isInsideDir(baseDir, new File(destPath).getCanonicalPath())) {
                throw new IOException("Path outside of app files directory");
            }
            ZipUtil.unzip(zipPath, destPath);
            result.put("msg", "success");
            result.put("remark", "解压成功");
        } catch (Exception e) {
            e.printStackTrace();
            result.put("msg", "failed");
            result.put("remark", "解压失败");
        }
        // The callback name is the page's taskid, and failure is also sent as a success envelope.
        // The page must read msg ("success" or "failed") to tell them apart.
        postToWeb(taskId, NactiveToJsUtils.JSResult.getSuc("这是ZIP原生给js的回调数据", result));
    }

    @Override
    public void onConnectivityChanged(boolean unreachable) {
        Map<String, Object> callbackData = new HashMap<>();
        // The monitor's flag is forwarded unchanged as "unavailable", so true means the network
        // cannot be reached.
        callbackData.put("unavailable", unreachable);
        callWebAsync("networkStatusChanged", callbackData, true);
    }

    @JavascriptInterface
    public void checkFileExist(String text, String callback) {
        String[] arr = resolveFilePath(text);
        File file = new File(arr[0]);
        Map<String, Object> res = new HashMap<>();
        // A file counts as existing only if its resolved path also passes the directory check.
        // relativePath is the page-side path with a leading slash, and localhost points at the
        // local server port so the page can load the file over HTTP.
        res.put("exist", isResolvedPathAllowed(text, arr[0]) && file.exists());
        res.put("relativePath", "/" + arr[1]);
        res.put("appid", "cn.com.raldato.mlearning");
        res.put("pydx_callback_id", callback);
        res.put("localhost", "http://localhost:" + MLearning.getInstance().localServerPort);
        postToWeb(callback, NactiveToJsUtils.JSResult.getSuc(null, res));
    }

    @JavascriptInterface
    public void encryptString(String str, String method, String callback) {
        // Only "SM4" is handled. Any other method gets no callback at all, and an encryption
        // failure returns an empty result string.
        if ("SM4".equals(method)) {
            String encryptStr = "";
            try {
                encryptStr = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), str, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Map<String, Object> map = new HashMap<>();
            map.put("result", encryptStr);
            map.put("pydx_callback_id", callback);
            this.callWebAsync(callback, map, true);
        }
    }

    @JavascriptInterface
    public void exitApp(String msg) {
        // Starts the splash screen in a new task, then kills the current process, so the app
        // restarts fresh.
        Intent intent = new Intent(activityRef.get().getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityRef.get().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @JavascriptInterface
    public void getToken(String callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", userManager.getUserInfo().getToken());
        map.put("pydx_callback_id", callback);
        this.callWebAsync(callback, map, true);
    }

    @JavascriptInterface
    public String initData() {
        Map<String, Object> map = new HashMap<>();
        int statusBarHeight = 0;
        // Converts the status bar height from pixels to density-independent units, for example 72
        // px at density 3.0 gives 24. It stays 0 when the height is unknown.
        if (ActivityHelper.getStatusBarHeight(activityRef.get()) > 0) {
            float scale = activityRef.get().getResources().getDisplayMetrics().density;
            statusBarHeight = (int) (ActivityHelper.getStatusBarHeight(activityRef.get()) / scale);
        }
        map.put("kTopBarSafeHeight", statusBarHeight);
        map.put("kBottomSafeHeight", 0);
        if (!TextUtils.isEmpty(MLearning.getInstance().sm4UserId)) {
            map.put("sm4UserID", MLearning.getInstance().sm4UserId);
        }
        map.put("version", BuildConfig.VERSION_NAME);
        map.put("osname", "android");
        map.put("systemVersion", Build.VERSION.RELEASE);
        map.put("downloadFilePath", filesDirPath);
        // isTouch is "-1" when biometrics are unavailable. Otherwise it is the stored flag,
        // defaulting to "0" when UpdateUser never set it.
        String isTouch = "-1";
        if (BiometricSupport.isAvailable(activityRef.get())) {
            isTouch = PrefsHelper.getSecureString(activityRef.get(), "PYPX_ENABLE_BIO_AUTH", "0");
        }
        map.put("isTouch", isTouch);
        map.put("img_URL", userManager.getUserInfo().getHeader());
        map.put("userid", userManager.getUserInfo().getUserId());
        map.put("username", userManager.getUserInfo().getUserName());
        String offlineVersion = FileUtils.getWebAppVersion();
        map.put("offlineVersion", offlineVersion);
        String offlineEnabled = offlineManager.getOfflineConfig().getEnabled();
        map.put("offlineEnabled", offlineEnabled);
        return NactiveToJsUtils.JSResult.getSuc(null, map);
    }


    @JavascriptInterface
    public void polyvRTMP(String params) {
    }


    @JavascriptInterface
    public void polyvWatch(String params) {
    }


    @JavascriptInterface
    public void postMessageToNative(String params) {
        // Expects command, a value object given as a JSON string, and pydx_callback_name. value
        // must be present because url and method are read from it at once.
        JSONObject jsonObject = JSON.parseObject(params);
        String command = jsonObject.getString("command");
        JSONObject value = JSON.parseObject(jsonObject.getString("value"));
        String callback = jsonObject.getString("pydx_callback_name");
        String url = value.getString("url");
        String method = value.getString("method");
        if ("http".equals(command) && "GET".equals(method)) {
            // A plain GET on a new OkHttpClient with no session token. Both outcomes arrive on an
            // OkHttp worker thread and go through callWebAsync, so failures are still sent as
            // success results carrying the exception text.
            OkHttpClient okHttpClient = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.url(url);
            okHttpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", e.toString());
                    map.put("pydx_callback_id", callback);
                    callWebAsync(callback, map, true);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    String str = response.body().string();
                    Map<String, Object> map = new HashMap<>();
                    map.put("data", str);
                    map.put("pydx_callback_id", callback);
                    callWebAsync(callback, map, true);
                }
            });
        } else {
            if ("decryptString".equals(command)) {
                // 处理原生解密
                String str = value.getString("string");
                String algorithm = value.getString("algorithm");
                // Decrypts in place on the bridge thread. Algorithms other than SM4 get no
                // callback.
                if ("SM4".equals(algorithm)) {
                    String decStr = SM4Utils.decryptEcb(WebConstants.getLongEncodedValue(), str, "UTF-8");
                    // 处理解密
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", decStr);
                    map.put("pydx_callback_id", callback);
                    this.callWebAsync(callback, map, true);
                }
            } else {
                // All other commands touch activities or views, so they are moved to the main
                // thread before dispatch.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleNativeCommand(command, value);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void push(String params) {
    }

    @JavascriptInterface
    public void readTextFile(String text, String callback) {
        String[] arr = resolveFilePath(text);
        File file = new File(arr[0]);
        StringBuilder strBuilder = new StringBuilder();
        try {
            // Paths that fail the directory check skip reading and answer with an error result and
            // empty content.
            if (!isResolvedPathAllowed(text, arr[0])) {
                throw new IOException("Path outside of allowed directory: " + text);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        if (file != null) try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            String line;
            // A newline follows every line read, including the last one, so the content ends with
            // '\n' even if the file does not.
            while ((line = br.readLine()) != null) {
                strBuilder.append(line);
                strBuilder.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        // 回调String
        Map<String, Object> res = new HashMap<>();
        res.put("content", strBuilder);
        res.put("pydx_callback_id", callback);
        // A read failure after a permitted check also gives an error, possibly with the lines read
        // before the failure.
        postToWeb(callback, file != null ? NactiveToJsUtils.JSResult.getSuc(null, res) : NactiveToJsUtils.JSResult.getErr(null, res));
    }

    @JavascriptInterface
    public void setSM4UserID(String text) {
        // Only fills an empty value. An id already computed in the constructor is never replaced
        // by the page.
        if (MLearning.getInstance().sm4UserId == null || MLearning.getInstance().sm4UserId.length() == 0) {
            MLearning.getInstance().sm4UserId = text;
        }
    }

    @JavascriptInterface
    public void updateWebApp(String buildVersion, String url) {
        // Compares the page's buildVersion with the one in the installed bundle's appinfo.json. An
        // equal version means no download.
        String content = FileUtils.readAppFile("/spdbassets/static/appinfo.json");
        JSONObject jsonObject = JSON.parseObject(content);
        String buildVersionMain = jsonObject.getString("buildVersion");
        if (buildVersionMain.equals(buildVersion)) {
            return;
        }
        JSONObject params = new JSONObject();
        params.put("url", url);
        params.put("fileName", "assets.zip");
        // The tag is prefixed "pydxwebapp" with the current time in milliseconds, so every update
        // gets a distinct tag. The prefix is what the finish handler tests for.
        params.put("tag", "pydxwebapp" + new Date().getTime());
        params.put("priority", "1");
        DownloadListener listener = FileCore.addListener("download", new FileCore.ICallBack() {
            @Override
            public void onResult(String eventType, Progress progress) {
                if (eventType.equals("finish")) {
                    try {
                        // A finished assets.zip is copied to the files directory root. Errors are
                        // only printed, and the page is not notified.
                        if (progress.tag.startsWith("pydxwebapp") && progress.fileName.equals("assets.zip")) {
                            String localPath = activityRef.get().getFilesDir().getPath();
                            FileUtils.copyFile(progress.filePath, localPath + File.separator + "assets.zip");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        FileDownload.start(params, filesDirPath, userManager.getUserInfo().getToken(), listener);
    }


    private void pushTestNoop() {

    }

    private void postToWeb(final String callbackVal, final String dataVal) {
        // Delivers an already encoded result string. Posting keeps every WebView call on the UI
        // thread, whatever thread the caller is on.
        mainHandler.post(() -> callWebJs(callbackVal, dataVal));
    }

    private void postLocation(Location location) {
        Map<String, Object> dataMap = null;
        if (location != null) {
            dataMap = new HashMap<>();
            dataMap.put("latitude", location.getLatitude());
            dataMap.put("longitude", location.getLongitude());
        }
        // A null location becomes null data in a success result, so the page must treat missing
        // coordinates as no fix.
        JsBridge.this.postToWeb("GIS", NactiveToJsUtils.JSResult.getSuc(null, dataMap));
    }

    private Map<String, Object> parseJsonMap(String str) {
        return JSON.parseObject(str, Map.class);
    }

    /**
     * Returns the absolute path in [0] and the page-relative path in [1]. Paths under Android/data
     * are kept as given and split after the app's files marker. Other paths are placed under the
     * files directory, for example "assets/x.json" becomes filesDir + "/spdbassets/x.json", with
     * relative "assets/x.json".
     */
    private String[] resolveFilePath(String path) {
        String[] result = new String[2];
        if (path.contains("Android/data")) {
            String[] par = path.split("cn.com.raldato.mlearning/files/");
            if (par.length > 1) {
                result[0] = path;
                result[1] = par[1];
            } else {
                result[0] = path;
                result[1] = path;
            }
        } else {
            result[0] = activityRef.get().getApplicationContext().getFilesDir().getPath() + File.separator + path;
            result[0] = result[0].replace("assets/", "spdbassets/");
            result[1] = path;
        }
        return result;
    }

    private boolean isResolvedPathAllowed(String path, String resolvedPath) {
        try {
            String canonical = new File(resolvedPath).getCanonicalPath();
            // Paths given under Android/data are only required to still contain that segment after
            // canonicalisation. All others must stay inside the internal files directory. A
            // canonicalisation error counts as not allowed.
            if (path.contains("Android/data")) {
                return canonical.contains("Android/data");
            }
            return isInsideDir(activityRef.get().getApplicationContext().getFilesDir(), canonical);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isInsideDir(File baseDir, String canonicalPath) throws IOException {
        String base = baseDir.getCanonicalPath();
        // The separator suffix stops sibling folders from matching, for example with base
        // "/a/files", "/a/files/x" passes but "/a/files2/x" does not.
        return canonicalPath.equals(base) || canonicalPath.startsWith(base + File.separator);
    }

    /**
     * Created on first use by castVideoToTv and then reused for later casts.
     */
    private DlnaCaster caster;

    private void castVideoToTv(String url, Long time) {
        // Sets the video URL and opens the device list with the start position, so the chosen
        // device can resume at that time.
        if (caster == null) caster = new DlnaCaster();
        caster.setVideoURL(url);
        caster.openDeviceList(activityRef.get(), time);
    }

    private void callWebJs(String jsCallback, String data) {
        // AgentWeb's quickCallJs is preferred. Without it, the call is built as a javascript: URL
        // and evaluated on the plain WebView.
        if (agentWebRef != null && agentWebRef.get() != null) {
            agentWebRef.get().getJsAccessEntrace().quickCallJs(jsCallback, data);
        } else {
            this.callWebJsCallback(jsCallback, data);
        }
    }

    /**
     * success selects between success and error envelopes, and the map is encoded on the main
     * thread just before the call.
     */
    private void callWebAsync(final String functionName, final Map data, final Boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (agentWebRef != null && agentWebRef.get() != null) {
                    String dataStr = success ? NactiveToJsUtils.JSResult.getSuc(null, data) : NactiveToJsUtils.JSResult.getErr(null, data);
                    agentWebRef.get().getJsAccessEntrace().quickCallJs(functionName, dataStr, null);
                } else {
                    String dataStr = success ? NactiveToJsUtils.JSResult.getSuc(null, data) : NactiveToJsUtils.JSResult.getErr(null, data);
                    callWebJsCallback(functionName, dataStr);
                }
            }
        });
    }

    public void callWebJsCallback(String functionName, String data) {
        String js = null;
        // Calls a method named functionName on the page's global callback handler object, with the
        // data as a literal argument, or with no argument when data is blank. For example "GIS"
        // with {"a":1} becomes ...GIS({"a":1}). The data must therefore be valid JavaScript, such
        // as JSON.
        if (data == null || data.trim().isEmpty()) {
            js = String.format("javascript:lornenoNativeToJSCallbackHandle.%s()", functionName);
        } else {
            js = String.format("javascript:lornenoNativeToJSCallbackHandle.%s(%s)", functionName, data);
        }
        final String callback = js;
        // Evaluation must run on the UI thread, hence runOnUiThread even when called from a posted
        // Runnable.
        activityRef.get().runOnUiThread(() -> evaluateScript(callback, functionName));
    }

    private void evaluateScript(String js, String functionName) {
        if (webViewRef != null) {
            webViewRef.get().evaluateJavascript(js, value -> {
                String message = "Method: " + functionName + " Result: " + value;
            });
        }
    }

    private boolean isResolvedToThirdParty(Context context, Intent it) {
        // Uses the default match that startActivity would pick. The package "android" means the
        // system resolver would be shown instead of a single app.
        ResolveInfo ri = context.getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY);
        String pkgName = ri.activityInfo.packageName;
        return !"android".equals(pkgName);
    }

    private void openCameraWithList(boolean crop, Integer width, Integer height, Integer maxSize, List<String> permissions) {
        this.openCamera(crop, width, height, maxSize);
    }

    private void showCameraDeniedTip(List<String> permissions) {
        ToastUtil.showShort(activityRef.get(), "请检查相机权限是否开启");
    }

    private void openGalleryWithList(boolean crop, Integer width, Integer height, Integer maxSize, List<String> permissions) {
        this.openGallery(crop, width, height, maxSize);
    }

    private void showFileDeniedTip(boolean crop, Integer width, Integer height, Integer maxSize, List<String> permissions) {
        // The gallery is opened only when storage permission is permanently denied, after a toast
        // asking the user to enable it. An ordinary denial does nothing.
        if (AndPermission.hasAlwaysDeniedPermission(activityRef.get(), permissions)) {
            ToastUtil.showShort(activityRef.get(), "请检查文件访问权限是否开启");
            this.openGallery(crop, width, height, maxSize);
        }
    }

    /**
     * 图片选取器封装
     */
    private void requestMediaPermission(String type, Integer maxNum, Integer width, Integer height, boolean crop,
                                        Integer maxSize, String style) {
        // Type "1" requests camera permission. Every other value, including null, requests storage
        // permission for the gallery.
        if ("1".equals(type)) { // 调用摄像头
            AndPermission.with(activityRef.get())
                    .runtime()
                    .permission(Permission.Group.CAMERA)
                    .onGranted(permissions -> this.openCameraWithList(crop, width, height, maxSize, permissions))
                    .onDenied(permissions -> this.showCameraDeniedTip(permissions))
                    .start();
        } else { // 使用相册,文件
            AndPermission.with(activityRef.get())
                    .runtime()
                    .permission(Permission.Group.STORAGE)
                    .onGranted(permissions -> this.openGalleryWithList(crop, width, height, maxSize, permissions))
                    .onDenied(permissions -> this.showFileDeniedTip(crop, width, height, maxSize, permissions))
                    .start();
        }
    }

    private void openCamera(Boolean crop, Integer width, Integer height, Integer maxSize) {
        ImagePicker.Builder imageChooser;
        // Cropping is optional. The size limit passed to compress is in kilobytes for this picker,
        // so the default 1024 means about 1 MB, and the picked image comes back through the
        // activity's onActivityResult.
        if (crop) {
            imageChooser = ImagePicker.with(activityRef.get());
            imageChooser.crop();
        } else {
            imageChooser = ImagePicker.with(activityRef.get());
        }
        imageChooser.compress(maxSize);
        imageChooser.maxResultSize(width, height);
        imageChooser.cameraOnly();
        imageChooser.start();
    }

    private void openGallery(Boolean crop, Integer width, Integer height, Integer maxSize) {
        ImagePicker.Builder imageChooser;
        // Same builder setup as openCamera, but restricted to the gallery instead of the camera.
        if (crop) {
            imageChooser = ImagePicker.with(activityRef.get());
            imageChooser.crop();
        } else {
            imageChooser = ImagePicker.with(activityRef.get());
        }
        imageChooser.compress(maxSize);
        imageChooser.maxResultSize(width, height);
        imageChooser.galleryOnly();
        imageChooser.start();
    }

    /**
     * Video commands apply only when the host activity is a WebActivity and are silently ignored
     * otherwise. Unknown commands do nothing.
     */
    private void handleNativeCommand(String command, JSONObject jsonObject) {
        // 投屏播放视频
        if ("castToTVScreen".equals(command)) {
            this.castVideoToTv(jsonObject.getString("videoURL"), jsonObject.getLong("currentTime"));
        }
        // 画中画播放回调
        else if ("openVideoPlayer".equals(command) && activityRef.get() instanceof WebActivity) {
            ((WebActivity) activityRef.get()).playVideo(jsonObject.getString("videoURL"),
                    jsonObject.getLong("currentTime"),
                    jsonObject.getBoolean("enterPIP"),
                    jsonObject.getIntValue("videoWidth"),
                    jsonObject.getIntValue("videoHeight"));
        } else if ("closeVideoPlayer".equals(command) && activityRef.get() instanceof WebActivity) {
            ((WebActivity) activityRef.get()).stopVideo();
        } else if ("pauseVideoPlayer".equals(command) && activityRef.get() instanceof WebActivity) {
            WebActivity activity = (WebActivity) activityRef.get();
            activity.videoView.pause();
            activity.videoView.setVisibility(View.GONE);
        } else if ("seekVideoPlayer".equals(command) && activityRef.get() instanceof WebActivity) {
            WebActivity activity = (WebActivity) activityRef.get();
            activity.videoView.resume();
            activity.videoView.seekTo(jsonObject.getLong("currentTime"));
            activity.videoView.setVisibility(View.VISIBLE);
            activity.enterPip(0, 0);
        }
        // 视频进入画中画模式
        else if ("enterPictureInPictureMode".equals(command) && activityRef.get() instanceof WebActivity) {
            WebActivity activity = (WebActivity) activityRef.get();
            activity.enterPip(0, 0);
        } else if ("moveAppToBackground".equals(command)) {
            activityRef.get().moveTaskToBack(true);
        }
        // 设置h5的白名单
        else if ("updateDomainWhiteList".equals(command)) {
            JSONArray arr = jsonObject.getJSONArray("domainWhiteList");
            // Copies the array into a String[]. Every element must be a string, or Arrays.copyOf
            // throws ArrayStoreException.
            MLearning.getInstance().domainWhiteList = Arrays.copyOf(arr.toArray(), arr.toArray().length, String[].class);
            arr.toString();
        } else if ("testPush".equals(command)) {
            pushTestNoop();
        }
    }
}
