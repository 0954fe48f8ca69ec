/*
 * Hosts a web page in an AgentWeb-managed WebView and connects it to native code for login,
 * lessons, HTTP calls, encryption and preferences. onCreate reads the intent extras, builds the
 * WebView with its clients, binds the close button and checks notification permission. Page
 * loading drives script injection: onPageStarted pushes a helper script and native data, and
 * onProgressChanged adds encryption and lesson scripts once progress passes 70. The page calls
 * back through JsBridge objects whose methods set shared fields such as lessonLocation,
 * savedDatas, showExitConfirm and interceptUserAction, which the close paths later read. Replies
 * reach the page through nativeSendDataToJS or named callbacks, and finishing hands saved data and
 * location back to the caller.
 */
package cn.com.raldato.mlearning.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.jsbridge.CustomWebViewClient;
import cn.com.raldato.mlearning.common.ConstantUtils;
import cn.com.raldato.mlearning.common.NactiveToJsUtils;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.ActivityHelper;
import cn.com.raldato.mlearning.utils.JSBridgeUtil;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.FileUtils;
import cn.com.raldato.mlearning.util.Logger;
import cn.com.raldato.mlearning.util.NotificationUtils;
import cn.com.raldato.mlearning.util.PrefsHelper;
import cn.com.raldato.mlearning.utils.SM4Utils;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.crypto.Sm3Util;
import cn.com.raldato.mlearning.http.HttpCallbackAdapter;
import cn.com.raldato.mlearning.http.HttpUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lzy.okgo.model.Response;
import com.lorneno.web.AgentWeb;
import com.yanzhenjie.permission.AndPermission;
import com.lorneno.web.DefaultWebClient;
import com.lorneno.web.WebChromeClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * One activity class serves both the login-style pages loaded from local files and arbitrary
 * lesson or web URLs; isLoginPage decides which setup steps apply.
 */
public class SimpleWebActivity extends BaseActivity {

    /**
     * Created in initWebView during onCreate; onKeyDown, onPause, onResume, onDestroy and the
     * bridge all dereference it, so they depend on onCreate having completed.
     */
    protected AgentWeb agentWeb;
    private Button backButton;
    private LinearLayout container;
    private UserManager userManager;
    /**
     * Stays null when the intent carries no "extra" JSON; injectLessonBridge then concatenates it
     * as the text null.
     */
    private JSONObject extraObject;
    /**
     * Seeded from the extra's "location", overwritten by the bridge's saveLocation, defaulted to
     * "0" by injectLessonBridge and returned to the caller by finishWithResult.
     */
    private String lessonLocation;
    /**
     * Makes the lesson bridge injection happen once per page load; onProgressChanged clears it
     * whenever progress drops to 70 or below.
     */
    private boolean progressDone = false;
    /**
     * Set only by resolveStartUrl; when true, onPageFinished calls onPageReady and
     * onProgressChanged injects the lesson bridge.
     */
    private boolean localFile = false;
    /**
     * Its "" initial value is replaced by the intent extra in readIntentExtras, which can leave it
     * null when the extra is absent.
     */
    private String htmlFileName = "";
    /**
     * Strings appended by the page through saveDatas, in call order and with duplicates kept;
     * returned under "datas" on finish.
     */
    private ArrayList<String> savedDatas = new ArrayList<>();
    /**
     * Only ever set to true, by showAlertWhenExit, so once the page asks for it every later close
     * goes through the confirmation dialog.
     */
    boolean showExitConfirm = false;
    /**
     * Set by the interceptUserAction command; afterwards the close button forwards a close action
     * to the page instead of finishing.
     */
    boolean interceptUserAction = false;
    /**
     * Keeps the md5/encrypt script to one injection per load; reset together with progressDone on
     * low progress.
     */
    boolean md5Injected = false;
    /**
     * Holds the WebView permission request between requestPermissions and
     * onRequestPermissionsResult; only one is held, so a second request replaces the first.
     */
    private PermissionRequest pendingPermissionRequest;
    /**
     * Weak reference read by asynchronous HTTP callbacks so they skip calling into the page once
     * the AgentWeb has been collected.
     */
    private WeakReference<AgentWeb> agentWebRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before initWebView, which reads htmlFileName and userManager set here.
        readIntentExtras();
        initWebView();
        // Runs after initWebView because backButton is only looked up there; before that it is
        // null.
        bindBackButton();
        checkNotificationPermission();
    }

    private void readIntentExtras() {
        Intent i = getIntent();
        String extraJson = i.getStringExtra("extra");
        // The file name is read under the empty-string key, the same key the openURL command
        // writes when it starts a new instance.
        htmlFileName = i.getStringExtra("");
        userManager = UserManager.getInstance(this);
        // With no extra, extraObject and lessonLocation both stay null.
        if (!TextUtils.isEmpty(extraJson)) {
            extraObject = JSON.parseObject(extraJson);
            lessonLocation = extraObject.getString("location");
        }
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Priority order: a page that asked to intercept gets the close action first, then
                // the exit confirmation applies, and only otherwise the activity finishes
                // directly.
                if (interceptUserAction) {
                    if (agentWeb != null) {
                        // Only notifies the page; the activity stays open until the page calls
                        // exit or closeWebView.
                        agentWeb.getJsAccessEntrace().quickCallJs("interceptUserAction", "{\"action\":\"close\"}");
                    }
                } else if (showExitConfirm) {
                    showExitDialog();
                } else {
                    finishWithResult();
                }
            }
        });
    }

    private void initWebView() {
        // The layout must be set before the container and back button can be found.
        setContentView(R.layout.activity_simple_web);
        container = findViewById(R.id.web_container);
        backButton = findViewById(R.id.web_back);
        // Checked against the requested file name, before resolveStartUrl may swap login.html for
        // gesture.html or fingerprint.html; all three count as login pages, so the result is the
        // same.
        boolean isLoginPage = isLoginPage(htmlFileName);
        if (isLoginPage) {
            backButton.setVisibility(View.GONE);
            ActivityHelper.applyTransparentStatus(this);
            // 定位权限申请
            AndPermission.with(this).runtime()
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .start();
            // 检查版本更新
            HttpUtils.checkVersion(this::checkUpdate);
        }
        // resolveStartUrl is evaluated as the argument to go, so localFile is already set before
        // the page starts loading and before any client callback reads it.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(isLoginPage ? 0 : -1)
                .setWebChromeClient(chromeClient)
                .setWebViewClient(new CustomWebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // onPageReady is empty in this class; it only does work when a subclass
                        // overrides it, and only for local files.
                        if (localFile) {
                            onPageReady();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Runs on every page start, so each navigation gets the helper script
                        // again.
                        injectAssetScript("pypxapptool.js");
                        // mergeObject copies the native keys onto window.nativeData, so native
                        // values win; a page object {a:1,b:2} merged with native {b:3} becomes
                        // {a:1,b:3}. jsStringText escapes the JSON so it survives the
                        // single-quoted literal that JSON.parse receives.
                        String js = "console.log('Android_set_nativeData');function mergeObject(source,target){for(let key in source){if(source.hasOwnProperty(key)){target[key]=source[key]}}return target};if(!window.nativeData){window.nativeData={}};let tmpObj = JSON.parse('"
                                + jsStringText(JSBridgeUtil.nativeDataForWebView()) + "');window.nativeData = mergeObject(tmpObj, window.nativeData)";
                        agentWeb.getWebCreator().getWebView().evaluateJavascript(js, null);
                    }
                })
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()
                .createAgentWeb()
                .readyWithToken(userManager.getUserInfo().getToken())
                .go(resolveStartUrl());
        // The bridge objects are registered after createAgentWeb, because the JS interface holder
        // comes from the built AgentWeb.
        addJavascriptBridge();
    }


    /**
     * With a file name, login.html becomes gesture.html or fingerprint.html when the gesture flag
     * is "1"; fingerprint is chosen when the biometric flag is also "1". A copy downloaded under
     * the files directory is preferred over the bundled asset.
     */
    private String resolveStartUrl() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (htmlFileName != null && htmlFileName.length() > 0) {
            boolean gestureExists = PrefsHelper.getSecureString(this, "PYPX_GESTURE_EXIST", "").equals("1");
            if ("login.html".equals(htmlFileName) && gestureExists) {
                htmlFileName = "1".equals(PrefsHelper.getSecureString(this, "PYPX_ENABLE_BIO_AUTH", "")) ? "fingerprint.html" : "gesture.html";
            }
            String loginPageFile = getFilesDir().getPath() + "/spdbassets/login/" + htmlFileName;
            // Falls back to the asset URL when no downloaded copy of the page exists.
            if (!FileUtils.exists2(loginPageFile)) {
                return FileUtils.assetUrl("login/" + htmlFileName);
            }
            return "file://" + loginPageFile;
        }
        if (url.indexOf(WebConstants.getNrServerPath()) > 0 || url.startsWith("/storage/")) localFile = true;
        if (url.startsWith("/storage/")) url = "file://" + url;
        return url;
    }

    /**
     * Two separate JsBridge instances are exposed as InAppBrowser and nativeData; both are
     * inner-class instances, so they read and write the same activity fields.
     */
    private void addJavascriptBridge() {
        JsBridge jsBridge = new JsBridge();
        agentWeb.getJsInterfaceHolder().addJavaObject("InAppBrowser", jsBridge);
        JsBridge jsBridge2 = new JsBridge();
        agentWeb.getJsInterfaceHolder().addJavaObject("nativeData", jsBridge2);
        agentWebRef = new WeakReference<>(agentWeb);
    }

    public void onPageReady() {
    }

    /**
     * Only passes through to super; the 11016 result from openURL gets no handling in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called once per load for local files from onProgressChanged. It injects lms.js, then defines
     * a global API whose saveLocation stringifies non-string data and forwards it to
     * InAppBrowser.saveLocation, alongside the current location and the extra JSON.
     */
    public void injectLessonBridge() {
        injectAssetScript("lms.js");
        // Gives the page "0" when neither the intent nor an earlier saveLocation supplied a
        // location.
        if (TextUtils.isEmpty(lessonLocation)) {
            lessonLocation = "0";
        }
        agentWeb.getUrlLoader()
                .loadUrl("javascript:" + "window.SPDBAPI = {saveLocation : function(data,k,v){                   if(typeof data === \"string\"){                       InAppBrowser.saveLocation(data);                   }else{                       InAppBrowser.saveLocation(JSON.stringify(data));                   };               },LessonLocation : '" + lessonLocation + "',extra: " + extraObject + "}");
    }

    /**
     * True only for the four login-flow file names; null gives false.
     */
    private boolean isLoginPage(String fileName) {
        return fileName != null && ("login.html".equals(fileName) || "gesture.html".equals(fileName) || "fingerprint.html".equals(fileName) || "progress.html".equals(fileName));
    }

    /**
     * Appends a definition of nativeData.encrypt to md5.js: the key is md5(param.code) when
     * window.md5 exists, otherwise the literal default, and sm4.encrypt produces the result handed
     * to the callback. A try/catch around the definition logs the error instead of stopping the
     * rest.
     */
    private void injectMd5Script() {
        try {
            // A missing or unreadable md5.js lands in the catch and nothing is injected.
            StringBuilder scriptBuilder = new StringBuilder(FileUtils.readAsset(this, "md5.js"));
            scriptBuilder.append("try {");
            scriptBuilder.append("  window.nativeData.encrypt=function(param,callback){");
            scriptBuilder.append("let key=\"REPLACE_WITH_DEFAULT_SM4_KEY\";");
            scriptBuilder.append("if(window.md5){key=window.md5(param.code)}");
            scriptBuilder.append("callback({result:sm4.encrypt(param.inparam,key)})");
            scriptBuilder.append("};} catch (error) { console.log(error); }");

            String js = "javascript:(function() {console.log('inject =========');" + scriptBuilder + "})()";
            agentWeb.getUrlLoader().loadUrl("javascript:" + js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a script from app storage by path and runs it inside an anonymous function; a missing
     * file is printed and skipped.
     */
    private void injectScript(String scriptName) {
        try {
            String script = FileUtils.readAppFile(scriptName);
            String js = "javascript:(function() {" + script + "})()";
            agentWeb.getUrlLoader().loadUrl(js);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 定义WebChromeClient
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Threshold example: progress 10, 80, 100 injects the md5 script once at 80, injects
            // sm4.js and fileLearning.js at both 80 and 100 because they have no guard, and
            // injects the lesson bridge once at 80 when the page is local.
            if (newProgress > 70) {
                if(!md5Injected) {
                    injectMd5Script();
                    md5Injected = true;
                }
                // Login pages skip the two scripts stored in app storage.
                if (!isLoginPage(htmlFileName)){
                    injectScript("/spdbassets/static/sm4.js");
                    injectScript("/spdbassets/static/fileLearning.js");
                }
                if (localFile && !progressDone) {
                    injectLessonBridge();
                    progressDone = true;
                }
            } else {
                // Dropping to 70 or below marks a new load, so both guarded injections can run
                // again.
                progressDone = false;
                md5Injected = false;
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }

        /**
         * 请求权限监听
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only camera and microphone resources lead to runtime permission checks. If none of
            // them still needs granting, every requested resource is granted at once, including
            // any other kinds.
            Activity activity = SimpleWebActivity.this;
            String[] requestedResources = request.getResources();
            boolean hasCameraPermission = false;
            boolean hasAudioPermission = false;

            // 检查权限类型
            for (String resource : requestedResources) {
                // Any other resource type leaves both flags false.
                if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    hasCameraPermission = true;
                } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    hasAudioPermission = true;
                }
            }

            // 检查当前状态 - 需要请求哪些权限
            List<String> permissionsToRequest = new ArrayList<>();

            // 检查照相权限
            if (hasCameraPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // A resource is added only when the page asked for it and the app does not already
                // hold the matching Android permission.
                permissionsToRequest.add(Manifest.permission.CAMERA);
            }

            // 检查录音权限
            if (hasAudioPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
            }

            // 如果需要请求权限
            if (!permissionsToRequest.isEmpty()) {
                // 提示用户
                String permissionsMessage = "网页请求使用您的" +
                        (hasCameraPermission ? "摄像头" : "") +
                        ((hasCameraPermission && hasAudioPermission) ? "和" : "") +
                        (hasAudioPermission ? "麦克风" : "");

                // 显示权限对话框
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("权限请求")
                        .setMessage(permissionsMessage)
                        .setPositiveButton("允许", (dialogInterface, which) -> {
                            // 请求必要的权限
                            requestPermissions(activity, permissionsToRequest, request, dialogInterface, which);
                        })
                        .setNegativeButton("拒绝", (dialogInterface, which) -> {
                            // 权限被拒绝
                            request.deny();
                        })
                        .setCancelable(false)
                        .show();
                // 设置按钮颜色
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419BF9"));
                // Colours are applied after show because AlertDialog buttons are only available
                // once the dialog has been shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#419BF9"));
            } else {
                // 已有权限，直接允许
                request.grant(requestedResources);
            }
        }

        // 请求权限
        private void requestPermissions(Activity activity, List<String> permissions,
                                        PermissionRequest request, DialogInterface dialog, int which) {
            // Request code 1002 is the value onRequestPermissionsResult matches to resolve the
            // stored WebView request.
            ActivityCompat.requestPermissions(
                    activity,
                    permissions.toArray(new String[0]),
                    1002
            );
            // Stored so the asynchronous result can grant or deny this exact request.
            pendingPermissionRequest = request;
        }
    };

    /**
     * App updates take priority: when both flags are true only the app update (type 1) starts, and
     * the web update (type 2) starts only when no app update is needed.
     */
    private void checkUpdate(String data, String msg) {
        JSONObject updateInfo = JSON.parseObject(data);
        //js是否需要更新
        boolean jsNeedUpdate = updateInfo.getBooleanValue("jsNeedUpdate");
        //安卓app是否需要更新
        boolean appNeedUpdate = updateInfo.getBooleanValue("appNeedUpdate");
        String appUpdateUrl = updateInfo.getString("appUrl");
        String jsUpdateUrl = updateInfo.getString("webUrl");
        if (appNeedUpdate) {
            UpdateActivity.start(this, appUpdateUrl, 1);
        } else if (jsNeedUpdate) {
            UpdateActivity.start(this, jsUpdateUrl, 2);
        }
    }

    /**
     * 显示通知权限被拒绝对话框
     */
    private void showNotificationDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("通知权限被拒绝")
                .setMessage("为了及时向您推送重要消息，需要开启通知权限")
                .setPositiveButton("去设置", this::openNotificationSettings)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 打开通知设置页面
     */
    private void openNotificationSettings(DialogInterface dialog, int which) {
        // 跳转到应用通知设置页面
        NotificationUtils.openNotificationSettings(this);
    }

    private void checkNotificationPermission() {
        // Asks only when NotificationUtils reports the permission as denied; otherwise nothing is
        // shown.
        if (NotificationUtils.isNotificationPermissionDenied(this)) {
            NotificationUtils.requestNotificationPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result passes through both the notification handler and the
        // web-permission block below, so the two flows share this callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理通知权限结果
        NotificationUtils.handlePermissionResult(requestCode, permissions, grantResults, new NotificationUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Logger.log("onPermissionGranted 通知权限已授予");
            }

            @Override
            public void onDenied() {
                Logger.log("onPermissionDenied 通知权限被拒绝");
                showNotificationDeniedDialog();
            }
        });

        // 处理网页权限请求
        if (requestCode == 1002 && pendingPermissionRequest != null) {
            // The WebView request is granted only if every result is PERMISSION_GRANTED; a single
            // refusal denies the whole request.
            boolean allGranted = true;
            for (int res : grantResults) {
                if (res != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            // 将权限结果通知网页
            if (allGranted) {
                pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
            } else {
                pendingPermissionRequest.deny();
            }

            // Cleared so a later 1002 result cannot reach an already resolved request.
            pendingPermissionRequest = null;
        }
    }

    private void showExitDialog() {
        // Cancelable, so a back press or outside tap dismisses it like the cancel button; only the
        // confirm button finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否退出");
        builder.setCancelable(true);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finishWithResult();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Button colours can only be set after show for the same reason as in the permission
        // dialog.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419BF9"));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#419BF9"));
    }

    private void injectAssetScript(String scriptName) {
        try {
            // Reads the whole asset into a buffer sized by available() with one read call, decodes
            // it as UTF-8 and evaluates it; an IOException is printed and the page continues
            // without the script.
            InputStream inputStream = getAssets().open(scriptName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // 将文件内容转换为字符串
            String js = new String(buffer, "UTF-8");

            // 执行 JavaScript 代码
            WebView webView = agentWeb.getWebCreator().getWebView();
            webView.evaluateJavascript(js, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; only keys it reports as unhandled reach the default
        // activity handling.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause and resumed before its resume;
        // onDestroy tears it down after super.
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agentWeb.getWebLifeCycle().onDestroy();
    }

    private void finishWithResult() {
        // The caller always gets RESULT_CANCELED with status "1", so it has to read the extras
        // rather than the result code. The extras carry the pages' saved data and the last lesson
        // location, which may be null.
        Intent intent = new Intent();
        intent.putExtra("status", "1");
        intent.putExtra("datas", savedDatas);
        intent.putExtra("location", lessonLocation);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /** The text escaped for a single-quoted JavaScript string literal. */
    private static String jsStringText(String text) {
        // Backslashes are escaped first so the ones added for quotes are not doubled: a'b\c
        // becomes a\'b\\c.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 内部类处理JS调用
    private class JsBridge {
        /**
         * Bridge methods are called on the WebView's JavaScript bridge thread, not the UI thread,
         * which is why methods that touch views or the WebView go through runOnUiThread. This
         * method encrypts arbitrary page text with the short encoded key.
         */
        @JavascriptInterface
        public String encryptString(String data) {
            return CryptoUtil.encryptWithKey(data, WebConstants.getShortEncodedValue());
        }

        // 获取用户ID的JavaScript接口
        @JavascriptInterface
        public String getUserID() {
            // Reads the current user from UserManager on each call, so a page sees the current
            // user's values.
            return userManager.getUserInfo().getUserId();
        }

        // 获取用户名的JavaScript接口
        @JavascriptInterface
        public String getUserName() {
            return userManager.getUserInfo().getUserName();
        }

        // 获取加密用户ID的JavaScript接口
        @JavascriptInterface
        public String getEncryptedUserID() {
            return CryptoUtil.encryptWithKey(userManager.getUserInfo().getUserId(), WebConstants.getShortEncodedValue());
        }

        /**
         * Returns exactly what getEncryptedUserID returns, under a second JavaScript name.
         */
        @JavascriptInterface
        public String getEncryedUserID() {
            return CryptoUtil.encryptWithKey(userManager.getUserInfo().getUserId(), WebConstants.getShortEncodedValue());
        }

        @JavascriptInterface
        public void saveDatas(String data) {
            // Appends every call, duplicates included; the whole list goes back to the caller when
            // the activity finishes.
            savedDatas.add(data);
        }

        @JavascriptInterface
        public void hideCloseBtn() {
            // Posted to the UI thread because view changes cannot be made from the bridge thread.
            runOnUiThread(() -> backButton.setVisibility(View.GONE));
        }

        @JavascriptInterface
        public void showAlertWhenExit() {
            showExitConfirm = true;
        }

        @JavascriptInterface
        public void saveLocation(String name) {
            // Receives the location forwarded by the injected saveLocation wrapper; the latest
            // call wins.
            lessonLocation = name;
        }

        @JavascriptInterface
        public void updateStudyLog(String location) {
            // The server receives a service-style body naming CourseService.updateStudyLog with
            // the location as its parameter; the reply handlers ignore success, so the page gets
            // no answer.
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Map<String, Object> params = new HashMap<>();
            params.put("className", "CourseService");
            params.put("method", "updateStudyLog");
            params.put("param", location);

            HttpUtils.postInternal(WebConstants.getAppServiceUrl(), headers, userManager.getUserInfo().getToken(), params, SimpleWebActivity.this, new HttpCallbackAdapter() {
                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }

                @Override
                public void onResult(String result, String token) {
                }

                @Override
                public void onFinish() {
                }
            });
        }


        @JavascriptInterface
        public void exit() {
            if (showExitConfirm) {
                showExitDialog();
            } else {
                finishWithResult();
            }
        }


        @JavascriptInterface
        public void postMessageToNative(String strJsonObj) {
            // Command dispatcher: the message carries "command", an optional "data" object and a
            // "nativeToJSCallback" name used for most replies.
            JSONObject jsonObj = JSON.parseObject(strJsonObj);
            String cmd = jsonObj.getString("command");
            JSONObject data = jsonObj.getObject("data", JSONObject.class);
            String callback = jsonObj.getString("nativeToJSCallback");
            if ("http".equals(cmd)) {
                Integer version = 0;
                // version keeps 0 when data or its version field is missing, which routes the
                // request to the older httpRequest path.
                if (data != null && data.getIntValue("version") != 0) {
                    version = data.getIntValue("version");
                }
                if (data != null && version == 1) {
                    String encryptType = data.getString("encryptType");
                    String encryptKey = data.getString("encryptKey");
                    String encryptAlgo = data.getString("encryptAlgo");
                    JSONObject params = data.getJSONObject("params");

                    // Wrapping replaces params with one field named by encryptKey. For example,
                    // encryptKey "body" with sm4 gives {"body": cipher}. Any other algorithm
                    // leaves newBody empty, so params becomes {}.
                    if ("wrap".equals(encryptType) && encryptKey != null) {
                        JSONObject newBody = new JSONObject();
                        if ("sm4".equals(encryptAlgo)) {
                            String encryptBody = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), params.toJSONString(), "UTF-8");
                            newBody.put(encryptKey, encryptBody);
                        } else if ("3des".equals(encryptAlgo)) {
                            String encryptBody = CryptoUtil.encrypt(params.toJSONString());
                            newBody.put(encryptKey, encryptBody);
                        }
                        data.put("params", newBody);
                    }

                    // The reply goes to the page's callback through evaluateJs; the token passed
                    // to the lambda is not forwarded.
                    HttpUtils.requestFromJson(data, (result, token) -> sendCallback(callback, result, token));
                } else {
                    // The older format keeps the request under a top-level "value" and names its
                    // callback with "pydx_callback_name".
                    httpRequest(jsonObj.getString("value"), jsonObj.getString("pydx_callback_name"));
                }
            } else if ("interceptUserAction".equals(cmd)) {
                interceptUserAction = true;
            } else if ("closeWebView".equals(cmd)) {
                finishWithResult();
            } else if ("login".equals(cmd)) {
                // Login runs only after the version check finds no pending update; see
                // loginWithUpdateCheck.
                HttpUtils.checkVersion((json, msg) -> loginWithUpdateCheck(data, callback, json, msg));
            } else if ("showToast".equals(cmd)) {
                ToastUtil.showShort(SimpleWebActivity.this, (String) data.get("message"));
            } else if ("goHome".equals(cmd)) {
                WebActivity.start(SimpleWebActivity.this, SimpleWebActivity.this);
            } else if ("goLogin".equals(cmd)) {
                // The WebView must be driven from the UI thread, so the login page is reloaded
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String loginPageFile = getFilesDir().getPath() + "/spdbassets/login/login.html";
                        // Prefers the downloaded login page and falls back to the bundled asset,
                        // as resolveStartUrl does.
                        String resolvedUrl = FileUtils.exists2(loginPageFile) ? "file://" + loginPageFile : FileUtils.assetUrl("login/login.html");
                        agentWeb.getWebCreator().getWebView().loadUrl(resolvedUrl);
                    }
                });
            } else if ("setPreferences".equals(cmd)) {
                String key = data.getString("key");
                String val = data.getString("value");
                PrefsHelper.putSecureString(SimpleWebActivity.this, key, val);
                // Replies with an empty object so the page knows the value was stored.
                evaluateJs(callback, "{}");
            } else if ("getPreferences".equals(cmd)) {
                String secureString = PrefsHelper.getSecureString(SimpleWebActivity.this, data.getString("key"), "");
                // A missing key yields ""; JSON.toJSONString quotes and escapes the value, so abc
                // is sent as {data:"abc"}.
                evaluateJs(callback, "{data:" + JSON.toJSONString(secureString) + "}");
            } else if ("encryptString".equals(cmd)) {
                String string = data.getString("string");
                String algorithm = data.getString("algorithm");
                // The name is matched case-insensitively, so "SM4" selects SM4; a missing or
                // unknown name falls back to CryptoUtil.encrypt.
                algorithm = (algorithm != null ? algorithm : "").toLowerCase();
                String val = "";
                if ("sm4".equals(algorithm)) {
                    val = SM4Utils.encryptEcb(WebConstants.getLongEncodedValue(), string, "UTF-8");
                } else if ("sm3".equals(algorithm)) {
                    val = Sm3Util.hash(string);
                } else {
                    val = CryptoUtil.encrypt(string);
                }
                evaluateJs(callback, "{result:\"" + val + "\"}");
            } else if ("biometricAuth".equals(cmd)) {
                // The authentication result JSON is passed to the page unchanged, whether it
                // succeeds or fails.
                JSBridgeUtil.biometricAuth(SimpleWebActivity.this, new ConstantUtils.ICallBack<String>() {
                    @Override
                    public void onResult(String result) {
                        String msg = JSON.parseObject(result).getString("msg");
                        evaluateJs(callback, result);
                        if ("success".equals(msg)) {
                        }
                    }
                });
            } else if ("openURL".equals(cmd)) {
                // Opens another instance of this activity for result 11016, passing htmlFileName
                // under the empty key that readIntentExtras reads.
                Intent i = new Intent(SimpleWebActivity.this, SimpleWebActivity.class);
                i.putExtra("url", data.getString("url"));
                i.putExtra("", data.getString("htmlFileName"));
                startActivityForResult(i, 11016);
            } else if ("showInputDialog".equals(cmd)) {
                JSBridgeUtil.showInputDialog(SimpleWebActivity.this, "请输入统一认证密码", new ConstantUtils.ICallBack<String>() {
                    @Override
                    public void onResult(String result) {
                        Logger.debug("==========postMessageToNative", strJsonObj);
                        evaluateJs(callback, "{data:" + JSON.toJSONString(result) + "}");
                    }
                });
            } else {
                // Unknown commands are only logged; the page gets no reply.
                Logger.debug("==========postMessageToNative", strJsonObj);
            }
        }

        /**
         * Both helpers relay the text unchanged through evaluateJs.
         */
        private void sendCallback(String callback, String result, String token) {
            evaluateJs(callback, result);
        }

        private void sendCallbackResult(String callback, String json) {
            evaluateJs(callback, json);
        }

        private void loginWithUpdateCheck(JSONObject data, String callback, String json, String msg) {
            JSONObject updateInfo = JSON.parseObject(json);
            //js是否需要更新
            boolean jsNeedUpdate = updateInfo.getBooleanValue("jsNeedUpdate");
            //安卓app是否需要更新
            boolean appNeedUpdate = updateInfo.getBooleanValue("appNeedUpdate");
            String appUpdateUrl = updateInfo.getString("appUrl");
            String jsUpdateUrl = updateInfo.getString("webUrl");
            // Same order as checkUpdate: an app update first, then a web update, and the login
            // request only when neither is needed.
            if (appNeedUpdate) {
                UpdateActivity.start(SimpleWebActivity.this, appUpdateUrl, 1);
            } else if (jsNeedUpdate) {
                UpdateActivity.start(SimpleWebActivity.this, jsUpdateUrl, 2);
            } else {
                HttpUtils.login(data, result -> sendCallbackResult(callback, result));
            }
        }

        private void evaluateJs(String callback, String json) {
            // The callback is inserted as a raw JavaScript expression and the JSON as an escaped
            // single-quoted string: callback cb1 with {"a":1} becomes
            // nativeSendDataToJS(cb1,'{"a":1}'), and a null callback becomes the literal null.
            String js = "nativeSendDataToJS(" + callback + ",'" + jsStringText(String.valueOf(json)) + "')";
            // The script is evaluated on the UI thread because replies often come from network or
            // bridge threads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    agentWeb.getWebCreator().getWebView().evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Logger.debug("========", s);
                        }
                    });
                }
            });
        }

        private void httpRequest(String params, String callback) {
            // A missing url ends the call without any reply to the page.
            JSONObject paramJson = JSON.parseObject(params);
            String url = paramJson.getString("url");
            if (url == null) return;
            // Resolving the URL: an empty url maps to the app API path derived from the auth
            // service URL, and a relative one such as /a/b becomes the base URL followed by /a/b.
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                if ("".equals(url)) {
                    url = WebConstants.getAuthServiceUrl().replace("service-authorize/auth", "service-app/app/api");
                } else {
                    url = WebConstants.getBaseUrl() + url;
                }
            }
            String requestid = paramJson.getString("requestid");
            String headersStr = paramJson.getString("headers");
            // Missing or empty headers are treated as an empty JSON object so the parse below has
            // input.
            if (headersStr == null || headersStr.equals("")) {
                headersStr = "{}";
            }
            Map<String, String> headers = JSON.parseObject(headersStr, new TypeReference<Map<String, String>>() {
            });
            // Every request carries the tzsec header taken from the application's sm4UserId, added
            // after the page's headers so it replaces any tzsec the page sent.
            headers.put("tzsec", MLearning.getInstance().sm4UserId);
            Map params2;
            // getString returns a String whenever params is present, so any non-null params,
            // object or text, goes out as the single entry shown; only an absent params reaches
            // the parse.
            if (paramJson.getString("params") != null && paramJson.getString("params").getClass().equals(String.class)) {
                params2 = new HashMap<>();
                params2.put("ZZZZZPOSTString", paramJson.getString("params"));
            } else {
                params2 = JSON.parseObject(paramJson.getString("params"), new TypeReference<Map<String, String>>() {
                });
            }
            // Uses the application context and answers through agentWebRef rather than holding the
            // activity strongly.
            HttpUtils.postInternal(url, headers, userManager.getUserInfo().getToken(), params2, MLearning.getAppContext(), new HttpCallbackAdapter() {
                @Override
                public void onResult(String result, String token) {
                    // Replies go to the named callback, or to HttpResponse when none was given;
                    // the callback name is also echoed as pydx_callback_id with the requestid.
                    String resultCallback = callback == null ? "HttpResponse" : callback;
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("requestid", requestid);
                    resultMap.put("pydx_callback_id", callback);
                    resultMap.put("data", JSON.parse(result));
                    // The reply is dropped when the AgentWeb has already been collected.
                    if (agentWebRef.get() != null)
                        agentWebRef.get().getJsAccessEntrace().quickCallJs(resultCallback, NactiveToJsUtils.JSResult.getSuc(null, resultMap));
                }

                @Override
                public void onError(Response<String> response) {
                    String resultCallback = callback == null ? "HttpResponse" : callback;
                    Map<String, Object> resultData = new HashMap<>();
                    String code = "-1";
                    String msg = null;
                    // Error code choice: a raw response with a body gives "500" with the body
                    // object's text, and otherwise "-1" with the exception message or null.
                    if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                        code = "500";
                        msg = response.getRawResponse().body().toString();
                    } else {
                        msg = response.getException() != null ? response.getException().getMessage() : null;
                    }
                    resultData.put("code", code);
                    resultData.put("msg", msg);

                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("requestid", requestid);
                    resultMap.put("pydx_callback_id", callback);
                    resultMap.put("data", resultData);
                    if (agentWebRef.get() != null)
                        agentWebRef.get().getJsAccessEntrace().quickCallJs(resultCallback, NactiveToJsUtils.JSResult.getErr(null, resultMap));

                    super.onError(response);
                }

                @Override
                public void onFinish() {
                }
            });
        }

        /**
         * Encrypts the page's JSON with the short encoded key and posts it under POSTString to the
         * URL as given, with no headers and an empty token.
         */
        @JavascriptInterface
        public void postEncrypt(String url, String jsonObj, String callback) {
            Map<String, Object> params2 = new HashMap<>();
            params2.put("POSTString", CryptoUtil.encryptWithKey(jsonObj, WebConstants.getShortEncodedValue()));
            HttpUtils.postInternal(url, null, "", params2, MLearning.getAppContext(), new HttpCallbackAdapter() {
                @Override
                public void onResult(String result, String token) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("data", JSON.parse(result));
                    // On success nativeSendDataToJS receives the callback name and the raw result
                    // as two arguments; errors only reach the adapter, not the page.
                    if (agentWebRef.get() != null)
                        agentWebRef.get().getJsAccessEntrace().quickCallJs("nativeSendDataToJS", callback, result);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }
}
