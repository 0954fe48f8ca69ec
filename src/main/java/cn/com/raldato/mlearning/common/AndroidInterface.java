/*
 * Bridges a WebView page to native Android features: each @JavascriptInterface method takes plain
 * strings or JSON text from JavaScript, does the native work, and answers by calling a named JS
 * function through the AgentWeb JS access entrance, wrapped by NactiveToJsUtils.JSResult as a
 * success or error envelope. Work covers HTTP calls, encrypted key-value storage, sandbox file
 * checks and reads, unzipping, downloads and uploads, location, camera and gallery picking,
 * sharing, login and logout, and video commands on WebActivity. The shared state is a weak
 * AgentWeb and a weak Activity, the stored user and base-info models, the download directory, the
 * download listener and a main-looper Handler. Because bridge methods run off the main thread,
 * most replies are posted through that Handler before they touch the WebView.
 */
package cn.com.raldato.mlearning.common;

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
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.MLearning;
import cn.com.raldato.mlearning.activity.AuthActivity;
import cn.com.raldato.mlearning.activity.SimpleWebActivity;
import cn.com.raldato.mlearning.activity.SplashActivity;
import cn.com.raldato.mlearning.activity.WebActivity;
import cn.com.raldato.mlearning.data.entity.User;
import cn.com.raldato.mlearning.data.model.BaseInfoModel;
import cn.com.raldato.mlearning.data.model.UserModel;
import cn.com.raldato.mlearning.domain.NetworkLogs;
import cn.com.raldato.mlearning.kotlin.UPNPTool;
import cn.com.raldato.mlearning.utils.Biometric.BiometricPromptManager;
import cn.com.raldato.mlearning.utils.Biometric.BiometricUtils;
import cn.com.raldato.mlearning.utils.DESUtils;
import cn.com.raldato.mlearning.utils.DialogConfirmUtils;
import cn.com.raldato.mlearning.utils.FileUtils;
import cn.com.raldato.mlearning.utils.JSBridgeUtil;
import cn.com.raldato.mlearning.utils.LocationUtils;
import cn.com.raldato.mlearning.utils.LogUtils;
import cn.com.raldato.mlearning.utils.MLStorageUtils;
import cn.com.raldato.mlearning.utils.MyLocation;
import cn.com.raldato.mlearning.utils.SM4Utils;
import cn.com.raldato.mlearning.utils.SaveToPhotoAlbumUtils;
import cn.com.raldato.mlearning.utils.SharedPreferencesUtils;
import cn.com.raldato.mlearning.utils.SoftKeyBoardListener;
import cn.com.raldato.mlearning.utils.StatusBarUtils;
import cn.com.raldato.mlearning.utils.ToastUtils;
import cn.com.raldato.mlearning.utils.ZipUtils;
import cn.com.raldato.mlearning.utils.camera.utils.ImageUtils;
import cn.com.raldato.mlearning.utils.file.FileCore;
import cn.com.raldato.mlearning.utils.file.tools.FileDownload;
import cn.com.raldato.mlearning.utils.https.AbsPostCb;
import cn.com.raldato.mlearning.utils.https.HttpsUtils;
import cn.com.raldato.mlearning.utils.scan.ScanActivity;
import cn.com.raldato.mlearning.utils.share.ShareUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.ActivityUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.download.DownloadListener;
import com.raldato.push.MixPushManager;
import com.lorneno.tool.TZNetworkStatusCallBack;
import com.lorneno.tool.TZNetworkStatusMonitor;
import com.lorneno.web.AgentWeb;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Implements TZNetworkStatusCallBack so that the monitor created in the constructor can report
 * connectivity changes to networkStatusChanged, which forwards them to the page.
 */
public class AndroidInterface implements TZNetworkStatusCallBack {

    /**
     * Held weakly so this bridge does not keep the WebView holder alive; callbacks that check
     * get() for null drop their reply quietly once it has been collected.
     */
    private WeakReference<AgentWeb> mReference;
    /**
     * Package-private weak reference to the host Activity; nearly every method uses get() as its
     * Context and relies on the Activity still being alive when JavaScript calls in.
     */
    WeakReference<Activity> mActivityWeakReference;

    /**
     * Source of the logged-in user, whose token is attached to HTTP, upload and download calls and
     * whose id feeds encryption and push binding.
     */
    private UserModel model;
    /**
     * Holds the offline-learning settings that initData reports and that UpdateUser changes and
     * saves.
     */
    private BaseInfoModel baseInfoModel;
    /**
     * Key-value store behind StorageSet and StorageGet; entries are written with both key and
     * value passed through DESUtils.encryptMode.
     */
    private MLStorageUtils mlStorage;
    private TZNetworkStatusMonitor monitor;
    private final Handler deliver = new Handler(Looper.getMainLooper());

    /**
     * Internal files directory path, captured once at construction; it is the base for ZIP source
     * and target paths, for downloads, and is reported to the page by initData.
     */
    private String downloadFilePath;
    /**
     * Set only by the "registerListener" branch of FileDownload and handed to every later
     * FileCore.downloadMethod call; it stays null until the page registers, so registration must
     * come first.
     */
    private DownloadListener downloadListener = null;
    private boolean startPush = false;

    private BiometricPromptManager mManager;

    //设置REQUEST_CODE
    public static final int REQUEST_CAMERA_CODE = 11010;
    public static final int REQUEST_LIST_CODE = 11011;

    /**
     * Needs a live Activity, because the constructor immediately reads its files directory, loads
     * the user and base-info models, encrypts the user id, starts the network monitor, binds push
     * and installs the keyboard listener, in that order.
     */
    public AndroidInterface(AgentWeb mAgentWeb, Activity acivity) {
        this.mReference = new WeakReference<>(mAgentWeb);
        this.mActivityWeakReference = new WeakReference<>(acivity);
        this.downloadFilePath = mActivityWeakReference.get().getFilesDir().getPath();
        this.model = UserModel.get(acivity);
        this.baseInfoModel = BaseInfoModel.get(acivity);
        mlStorage = new MLStorageUtils(acivity);

        // Stores the SM4Utils-encrypted user id in the app-wide MLearning instance; any exception,
        // such as a missing user, is only printed and the previous value stays, which setSM4UserID
        // may later fill if it is empty.
        try {
            //生物验证之前重新进入应用，加密userid
            MLearning.getInstance().sm4UserId = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), model.getUser().getmUserId(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置网络状态监听
        monitor = new TZNetworkStatusMonitor();
        // The monitor is given this object as its callback, so network changes reach
        // networkStatusChanged for the lifetime of the monitor.
        monitor.init(mActivityWeakReference.get());
        monitor.setCallBack(this);

        //注册消息推送
        MixPushManager.bindClientId(mActivityWeakReference.get(), DESUtils.md5(model.getUser().getmUserId()));

        //键盘弹出监听
        SoftKeyBoardListener.setListener(mActivityWeakReference.get(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // On keyboard show, the keyboard height goes to the JS function KeyboardMonitor; on
            // hide, the same function receives 0, so the page can treat 0 as closed.
            @Override
            public void keyBoardShow(int height, float kbHeight) {
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("KeyboardMonitor",
                            NactiveToJsUtils.JSResult.getSuc(null, kbHeight)
                    );
                }
            }

            @Override
            public void keyBoardHide() {
                if (mReference.get() != null) {
                    // Uses the same KeyboardMonitor function as keyBoardShow, so the page tells
                    // the two events apart only by the value, 0 for hidden.
                    mReference.get().getJsAccessEntrace().quickCallJs("KeyboardMonitor",
                            NactiveToJsUtils.JSResult.getSuc(null, 0));
                }
            }
        });

    }

    /**
     * Ignores its argument: it starts SplashActivity, then kills its own process, so the splash
     * screen is requested before the process ends and the system brings it up again in a new
     * process.
     */
    @JavascriptInterface
    public void exitApp(String string) {
        Intent intent = new Intent(mActivityWeakReference.get().getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivityWeakReference.get().startActivity(intent);//退出程序

        // 杀死该进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @JavascriptInterface
    public void CallCheckAppUpdate() {
        // Sends an in-process broadcast with action "my-event" and extra message="data"; only
        // receivers registered with LocalBroadcastManager for that action in this process see it,
        // and nothing is reported back to the page.
        Intent intent = new Intent("my-event");
        intent.putExtra("message", "data");
        LocalBroadcastManager.getInstance(mActivityWeakReference.get()).sendBroadcast(intent);
    }

    @JavascriptInterface
    public void SaveToAlbum(String string) {
        JSONObject params = JSON.parseObject(string);
        // Hands the parsed JSON and the user token to SaveToPhotoAlbumUtils; whatever result it
        // calls back with is wrapped as {res: data} and sent to the JS function SaveToAlbum.
        SaveToPhotoAlbumUtils.saveImgToAlbum(mActivityWeakReference.get(), model.getUser().getmToken(), params, new ConstantUtils.ICallBack() {
            @Override
            public void onResult(Object data) {
                Map<String, Object> para = new HashMap<>();
                para.put("res", data);
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("SaveToAlbum",
                            NactiveToJsUtils.JSResult.getSuc(null, para)
                    );
                }
            }
        });
    }

    /**
     * http 请求api
     *
     * @param string
     */
    @JavascriptInterface
    public void HttpRequest(String string) {
        // Expects JSON with url, requestid, params (a JSON object of string values), headers and
        // an optional encryptRequest; every reply, success or error, goes to the single JS
        // function HttpResponse, so requestid is what lets the page match a reply to its request.
        JSONObject object = JSON.parseObject(string);
        final String url = object.getString("url");
        final String requestid = object.getString("requestid");
        Map<String, String> params = JSON.parseObject(object.getString("params"), new TypeReference<Map<String, String>>() {
        });

        //加密
        Boolean sm4EncryptRequest = object.getString("encryptRequest") != null && "sm4".equals(object.getString("encryptRequest"));
        // With encryptRequest equal to "sm4", the whole params JSON text is encrypted with the
        // fixed SM4 key and sent as the one field "param", replacing all separate fields.
        if (sm4EncryptRequest) {
            params = new HashMap<>();
            params.put("param", SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), object.getString("params"), "UTF-8"));
        }

        // Boolean.valueOf gives true only for the text "true" in any case; a missing entry gives
        // false. After the sm4 branch the map holds only "param", so this flag is then always
        // false.
        Boolean enableLearningEncrypt = Boolean.valueOf(params.get("enableLearningEncrypt"));
        if (enableLearningEncrypt) {
            // The key comes from the request's own params; the original params JSON text is
            // encrypted with it and sent as the single field "encryptParam".
            String learningEncryptKey = params.get("learningEncryptKey");
            params = new HashMap<>();
            params.put("encryptParam", SM4Utils.encryptEcb(learningEncryptKey, object.getString("params"), "UTF-8"));

        }

        Map<String, String> headers = JSON.parseObject(object.getString("headers"), new TypeReference<Map<String, String>>() {
        });

        // Posts with the caller's headers, the stored user token and the prepared params; the
        // Activity is passed as the context for the request.
        HttpsUtils.post(url, headers, model.getUser().getmToken(), params, mActivityWeakReference.get(), new AbsPostCb() {
            @Override
            public void onSuccess(String response, String originReponse) {
                Map<String, Object> res = new HashMap<>();
                res.put("requestid", requestid);
                JSONObject jsonObject = null;
                // A body that is not valid JSON is still reported as a success, but with data set
                // to null.
                if (JSON.isValid(response)) {
                    jsonObject = JSON.parseObject(response);
                }
                res.put("data", jsonObject);

                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("HttpResponse",
                            NactiveToJsUtils.JSResult.getSuc(null, res)
                    );
                }

                // A code of "402" while the top activity's class name contains SimpleWebActivity
                // shows a blocking notice; confirming it finishes that top activity. The reply to
                // the page is sent first, before this check.
                if (jsonObject != null && "402".equals(jsonObject.getString("code")) && ActivityUtils.getTopActivity().getClass().toString().contains("SimpleWebActivity")) {
                    Log.d("http", "用户账号在其他设备登录");
                    DialogConfirmUtils.show(ActivityUtils.getTopActivity(), "您的账号在其他设备登录，请重新登录", "提示", null, null, new ConstantUtils.ICallBack() {
                        @Override
                        public void onResult(Object data) {
                            ActivityUtils.getTopActivity().finish();
                        }
                    }, null, false);
                }

            }

            @Override
            public void onError(Response<String> response) {
                String msg = null;
                Map<String, String> res = new HashMap<>();
                // Code "500" marks a failure where a raw response with a body arrived; "-1" marks
                // one with no usable response, where msg takes the exception message if there is
                // one.
                if (response.getRawResponse() != null && response.getRawResponse().body() != null) {
                    msg = response.getRawResponse().body().toString();
                    res.put("code", "500");
                } else {
                    if (response.getException() != null) {
                        msg = response.getException().getMessage();
                    }
                    res.put("code", "-1");
                }
                // The failure is logged through NetworkLogs with the url and token before the page
                // is told, so the log entry is sent even when the WebView is gone.
                NetworkLogs.pushErrLogs(url, model.getUser().getmToken(), mActivityWeakReference.get(), msg);
                Map<String, Object> result = new HashMap<>();
                result.put("requestid", requestid);
                result.put("data", res);
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("HttpResponse",
                            NactiveToJsUtils.JSResult.getErr(null, result)
                    );
                }

                // The base class error handling runs last, after the page has received the error
                // envelope.
                super.onError(response);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 解压本地ZIP
     *
     * @param string
     */
    @JavascriptInterface
    public void ZIP(String string) {
        // Expects url (zip path relative to the download directory), destination, unzipToDocuments
        // and taskid; taskid is used as the name of the JS function to call back. Every "assets/"
        // in destination becomes "spdbassets/", so "assets/static" unzips to "spdbassets/static".
        JSONObject object = JSON.parseObject(string);
        String url = object.getString("url");
        String destination = object.getString("destination").replace("assets/", "spdbassets/");
        Boolean unzipToDocuments = object.getBoolean("unzipToDocuments");
        String jsFunction = object.getString("taskid");

        //返回信息给js
        Map<String, String> data = new HashMap<>();
        // Any exception in the block, including a missing unzipToDocuments flag failing to unbox,
        // or a path check failing, is reported as msg "failed".
        try {
            //解压zip
            String zipPath = downloadFilePath + "/" + url;
            // Both branches resolve to the same internal files directory, since downloadFilePath
            // was read from getFilesDir of the same Activity.
            if (unzipToDocuments) {
                String documentsFolder = mActivityWeakReference.get().getFilesDir().getPath();
                String outPath = documentsFolder + "/" + destination;
                // Both the zip and the output path must resolve under the app's files directories;
                // a destination of "../x" canonicalises outside them, so an IOException is thrown
                // and reported as failed.
                if (!isInsideAppFiles(zipPath) || !isInsideAppFiles(outPath)) {
                    throw new IOException("path outside app files");
                }
                ZipUtils.UnZipFolder(zipPath, outPath);
            } else {
                String outPath = downloadFilePath + "/" + destination;
                if (!isInsideAppFiles(zipPath) || !isInsideAppFiles(outPath)) {
                    throw new IOException("path outside app files");
                }
                ZipUtils.UnZipFolder(zipPath, outPath);
            }
            data.put("msg", "success");
            data.put("remark", "解压成功");

        } catch (Exception e) {
            e.printStackTrace();
            data.put("msg", "failed");
            data.put("remark", "解压失败");
        }

        // The envelope is always a success; the page must read data.msg for "success" or "failed".
        // This call runs on the bridge thread and is not posted through deliver.
        mReference.get().getJsAccessEntrace().quickCallJs(jsFunction,
                NactiveToJsUtils.JSResult.getSuc("这是ZIP原生给js的回调数据", data)
        );
    }

    /**
     * toast提示语
     *
     * @param string
     */
    @JavascriptInterface
    public void Toast(String string) {
        JSONObject object = JSON.parseObject(string);
        String msg = object.getString("msg");
        // Duration defaults to 1 when the JSON has no "time" key; the value is passed on to
        // ToastUtils.show as is.
        int time = 1;
        if (object.containsKey("time")) {
            time = object.getIntValue("time");
        }
        ToastUtils.show(mActivityWeakReference.get(), msg, time);
    }

    /**
     * @param location
     */
    private void sendLocationToJS(final Location location) {
        //在主线程传递数据给js
        deliver.post(new Runnable() {
            // Runs on the main thread; a null location becomes null data inside a success
            // envelope, which is how the page learns that no position is available.
            @Override
            public void run() {
                Map<String, Object> data = new HashMap<>();
                if (location != null) {
                    data.put("latitude", location.getLatitude());
                    data.put("longitude", location.getLongitude());
                } else {
                    data = null;
                }

                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("GIS",
                            NactiveToJsUtils.JSResult.getSuc(null, data)
                    );
                }

            }
        });
    }

    /**
     * 获取gis地理位置
     */
    @JavascriptInterface
    public void GIS() {
        // Three outcomes: no permission reports null at once; a last known location is reported at
        // once; otherwise a fresh fix is requested and reported when it arrives.
        if (LocationUtils.checkPermission(mActivityWeakReference.get())) {
            //获取上次定位location
            Location location = LocationUtils.locations(mActivityWeakReference.get());
            if (location != null) {
                sendLocationToJS(location);
            } else {//上次没获取到定位，重新定位
                // MyLocation may call this later from its own callback; sendLocationToJS posts to
                // the main thread, so the caller's thread does not matter.
                MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                    @Override
                    public Location gotLocation(Location location) {
                        sendLocationToJS(location);
                        return location;
                    }
                };
                MyLocation myLocation = new MyLocation();
                Boolean enable = myLocation.getLocation(mActivityWeakReference.get(), locationResult);
                // getLocation returning false means no fix can be requested, so the page gets null
                // right away instead of waiting for a callback.
                if (!enable) {
                    sendLocationToJS(null);
                }

            }
        } else {
            sendLocationToJS(null);
        }

    }

    @JavascriptInterface
    public void polyvWatch(String string) {
    }

    @JavascriptInterface
    public void polyvRTMP(String string) {
    }

    /**
     * 拨打电话
     *
     * @param phone
     */
    @JavascriptInterface
    public void Call(String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call and no CALL_PHONE permission is needed; the number is appended to "tel:" as
        // given.
        Uri phoneNumber = Uri.parse("tel:" + phone);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneNumber);
        mActivityWeakReference.get().startActivity(callIntent);
    }

    @JavascriptInterface
    public void push(String json) {
    }

    /**
     * 初始化
     */
    @JavascriptInterface
    public String initData() {
        // The only bridge method here that returns its answer directly, as an envelope string,
        // instead of calling a JS function later.
        Map<String, Object> data = new HashMap<>();

        //顶部间距
        int statusBarHeight = 0;
        // Converts the status bar height from pixels to density-independent units for the page: 72
        // px at density 3.0 gives 24. It stays 0 when the height is not positive.
        if (StatusBarUtils.getStatusBarHeight(mActivityWeakReference.get()) > 0) {
            float scale = mActivityWeakReference.get().getResources().getDisplayMetrics().density;
            statusBarHeight = (int) (StatusBarUtils.getStatusBarHeight(mActivityWeakReference.get()) / scale);
        }
        data.put("kTopBarSafeHeight", statusBarHeight);

        //底部间距
        data.put("kBottomSafeHeight", 0);

        // sm4UserID is included only once it is non-empty, whether it was set by the constructor
        // or by setSM4UserID.
        if (MLearning.getInstance().sm4UserId != null && MLearning.getInstance().sm4UserId.length() > 0) {
            data.put("sm4UserID", MLearning.getInstance().sm4UserId);
        }

        data.put("version", BuildConfig.VERSION_NAME);
        data.put("osname", "android");
        data.put("systemVersion", Build.VERSION.RELEASE); //系统版本
        data.put("downloadFilePath", downloadFilePath);

        // isTouch is "-1" when biometrics are unavailable on the device; otherwise it is the
        // stored flag, "0" by default, which UpdateUser writes.
        if (BiometricUtils.isBiometricAvailable(mActivityWeakReference.get())) {
            String enable_bio = SharedPreferencesUtils.getStringKeyValueSM4(mActivityWeakReference.get(), "PYPX_ENABLE_BIO_AUTH", "0");
            data.put("isTouch", enable_bio);
        } else {
            data.put("isTouch", "-1");
        }

        data.put("img_URL", model.getUser().getmHeader());
        data.put("userid", model.getUser().getmUserId());
        data.put("username", model.getUser().getmUserName());
        data.put("offlineVersion", baseInfoModel.getBaseInfo().getOfflineVersion());
        data.put("offlineEnabled", baseInfoModel.getBaseInfo().getOfflineEnabled());

        // Fields come from the stored user and base info at call time, so changes made by
        // UpdateUser appear on the next call.
        return NactiveToJsUtils.JSResult.getSuc(null, data);

    }

    /**
     * Storage存储
     *
     * @param string params
     */
    @JavascriptInterface
    public void StorageSet(String string) {
        //key和value都加密存储
        JSONObject object = JSON.parseObject(string);
        // Both name and value pass through DESUtils.encryptMode, so the same name always maps to
        // the same stored key, and StorageGet must encode its key the same way to find the entry.
        String name = object.getString("name");
        String value = object.getString("value");
        mlStorage.set(DESUtils.encryptMode(name), DESUtils.encryptMode(value));

        //传递数据给js
        Map<String, Object> res = new HashMap<>();
        // The reply carries the plain name and always the value "1"; it is sent to the JS function
        // StorageSet on the main thread.
        res.put("key", name);
        res.put("value", "1");
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("StorageSet",
                            NactiveToJsUtils.JSResult.getSuc(null, res), null
                    );
                }
            }
        });

    }

    /**
     * Storage获取
     *
     * @param string params
     */
    @JavascriptInterface
    public void StorageGet(String string) {
        // Takes the raw key text, not JSON; it is encoded exactly as StorageSet encodes names, so
        // lookups match stored entries.
        String value = mlStorage.get(DESUtils.encryptMode(string));

        //传递数据给js
        Map<String, Object> res = new HashMap<>();
        res.put("key", string);
        // A missing or empty stored value is reported as null instead of being passed to the
        // decrypter.
        if (TextUtils.isEmpty(value)) {
            res.put("value", null);
        } else {
            res.put("value", DESUtils.decryptMode(value));
        }
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs("StorageGet",
                            NactiveToJsUtils.JSResult.getSuc(null, res), null
                    );
                }
            }
        });
    }

    /**
     * 判断沙盒中的文件是否存在
     *
     * @param relativePath
     * @param callback
     */
    @JavascriptInterface
    public void checkFileExist(String relativePath, String callback) {
        // Builds the path under internal files with "assets/" rewritten to "spdbassets/". A path
        // containing "Android/data" is taken as absolute instead, and the part after the app's
        // "files/" segment becomes relativePath, so ".../files/a/b.mp4" reports "/a/b.mp4".
        File externalDir = mActivityWeakReference.get().getApplicationContext().getFilesDir();
        String filePath = (externalDir.getPath() + File.separator + relativePath).replace("assets/", "spdbassets/");
        if (relativePath.contains("Android/data")) {
            filePath = relativePath;
            relativePath = relativePath.split("cn.com.raldato.mlearning/files/")[1];
        }
        File filetest = new File(filePath);
        Map<String, Object> res = new HashMap<>();
        // exist is true only when the path resolves inside the app's files directories and the
        // file is really there; anything outside reports false even if it exists.
        res.put("exist", isInsideAppFiles(filePath) && filetest.exists());
        res.put("relativePath", "/" + relativePath);
        res.put("appid", "cn.com.raldato.mlearning");
        res.put("pydx_callback_id", callback);
        // The page gets the leading-slash relative path and a localhost base on the app's
        // httpPort, which it can join to load the file over HTTP; callback is both the JS function
        // name and the echoed pydx_callback_id.
        res.put("localhost", "http://localhost:" + MLearning.getInstance().httpPort);

        //传递数据给js
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs(callback,
                            NactiveToJsUtils.JSResult.getSuc(null, res), null
                    );
                }
            }
        });
    }

    /**
     * 读取沙盒中的文件内容
     *
     * @param relativePath
     * @param callback
     */
    @JavascriptInterface
    public void readTextFile(String relativePath, String callback) {
        // Same path rules as checkFileExist, with the "Android/data" absolute-path case, but
        // without the "assets/" to "spdbassets/" rewrite.
        File externalDir = mActivityWeakReference.get().getApplicationContext().getFilesDir();
        String filePath =  externalDir.getPath() + File.separator + relativePath;
        File file = null;
        BufferedReader br = null;

        if (relativePath.contains("Android/data")) {
            filePath = relativePath;
            relativePath = relativePath.split("cn.com.raldato.mlearning/files/")[1];
        }
        file = new File(filePath);
        StringBuilder text = new StringBuilder();
        // A path outside the app's files directories skips the read, leaving file set and text
        // empty, so the page receives a success with empty content.
        if (isInsideAppFiles(filePath)) {
            try {
                br = new BufferedReader(new FileReader(file));
                String line;
                // readLine drops line endings, so one '\n' is added after every line; a file
                // without a final newline still comes back ending in one.
                while((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (IOException e) {
                // Clearing file on an I/O error is what selects the error envelope below; content
                // is then whatever was read before the failure.
                file = null;
            }
        }

        //传递数据给js
        Map<String, Object> res = new HashMap<>();
        res.put("content",text);
        res.put("pydx_callback_id", callback);
        String result = file != null ? NactiveToJsUtils.JSResult.getSuc(null, res) : NactiveToJsUtils.JSResult.getErr(null, res);

        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (mReference.get() != null) {
                    mReference.get().getJsAccessEntrace().quickCallJs(callback,
                            result, null
                    );
                }
            }
        });
    }

    /**
     * 指纹识别任
     */
    @JavascriptInterface
    public void TouchID() {
        // Two steps: the typed password is checked on the server through verifyPWD, and only a
        // reply with code 200 moves on to the biometric prompt; its result string is turned into a
        // map and sent to the JS function TouchID.
        JSBridgeUtil.showInputDialog(mActivityWeakReference.get(), "请输入统一认证密码", new ConstantUtils.ICallBack<String>() {
            @Override
            public void onResult(String data) {
                JSONObject httpParam = new JSONObject();
                httpParam.put("pwd", data);
                httpParam.put("appVersion", BuildConfig.VERSION_NAME);
                httpParam.put("mobileType", "0");
                // JSONObject is a map, so the second put replaces the first and test1 is sent as
                // 123.
                httpParam.put("test1", true);
                httpParam.put("test1", 123);

                JSONObject encryptParam = new JSONObject();
                // The whole parameter object is serialised to JSON and encrypted with the fixed
                // SM4 key, then sent as the single field encryptParam.
                encryptParam.put("encryptParam", SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), httpParam.toString(), "UTF-8"));

                JSONObject obj = new JSONObject();
                obj.put("url", ConstantUtils.getHttpApi() + "verifyPWD");
                obj.put("params", encryptParam);

                HttpsUtils.postObj(obj, (body, responseHeader) -> {
                    LogUtils.d("verifyPWD res", body);
                    // Any code other than 200 only shows a toast; the page gets no TouchID
                    // callback in that case.
                    if (JSONObject.parseObject(body).getInteger("code") != 200) {
                        ToastUtils.showLong(mActivityWeakReference.get(), "密码错误");
                        return;
                    }
                    JSBridgeUtil.biometricAuth(mActivityWeakReference.get(), new ConstantUtils.ICallBack<String>() {
                        @Override
                        public void onResult(String data) {
                            execJSCallback("TouchID", stringToMap(data), true);
                        }
                    });

                });

            }
        });
    }


    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public void Scan() {
        // Starts the scan with the custom ScanActivity, QR codes only, fixed orientation and a
        // beep; the scan result returns to the host Activity's onActivityResult, not to this
        // class.
        IntentIntegrator integrator = new IntentIntegrator(mActivityWeakReference.get());
        integrator.setCaptureActivity(ScanActivity.class);// 设置自定义的扫描activity
        integrator.setOrientationLocked(true); // 扫描方向固定
        integrator.setPrompt("将二维码放到框内");
        integrator.setBeepEnabled(true);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.initiateScan(); // 初始化扫面
    }

    /**
     * Remove WebView cache
     */
    @JavascriptInterface
    public void RemoveWebViewCache() {
        // Posted because clearWebCache touches the WebView, which must run on the main thread.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mReference.get().clearWebCache();

            }
        });
    }

    /**
     * 锁屏密码设置
     */
    @JavascriptInterface
    public void UnlockSetting() {
        User user = model.getUser();
        // AuthActivity opens in mode 1 when no unlock password is stored and in mode 2 when one
        // exists.
        if (TextUtils.isEmpty(user.getmUnlockPwd())) { //未设置密码
            AuthActivity.actionStart(mActivityWeakReference.get(), 1);
        } else { //已设置密码
            AuthActivity.actionStart(mActivityWeakReference.get(), 2);
        }
    }

    /**
     * 退出登录
     *
     * @param isClear
     */
    @JavascriptInterface
    public void Loginout(String isClear) {
        // "2" only finishes the current page and opens login.html, with no server call and no
        // local data cleared. Any other value calls the logout API first.
        if ("2".equals(isClear)) {//设置支持页面跳转
            ((Activity) mActivityWeakReference.get()).finish();
            Intent intent = new Intent(mActivityWeakReference.get(), SimpleWebActivity.class);
            // The page name is stored under an empty-string extra key, the same key both logout
            // branches use.
            intent.putExtra("", "login.html");
            mActivityWeakReference.get().startActivity(intent);
        } else {
            HttpsUtils.post(ConstantUtils.getLoginoutApi(), null, model.getUser().getmToken(), null,
                    mActivityWeakReference.get(), new AbsPostCb() {
                        @Override
                        public void onSuccess(String str, String originReponse) {
                            // Both the success and the error handlers run the same cleanup, so the
                            // local logout happens whatever the server answers; "1" also clears
                            // the web cache.
                            if ("1".equals(isClear)) {  //清除缓存
                                mReference.get().clearWebCache();
                            }

                            //清除登录用户信息
                            model.saveUser(new User());
                            mActivityWeakReference.get().finish();
                            //清楚手势密码
                            SharedPreferencesUtils.putStringKeyValueSM4(mActivityWeakReference.get(), "PYPX_GESTURE_EXIST", null);

                            //跳转页面
                            Intent intent = new Intent(mActivityWeakReference.get(), SimpleWebActivity.class);
                            intent.putExtra("", "login.html");
                            mActivityWeakReference.get().startActivity(intent);
                        }

                        @Override
                        public void onFinish() {

                        }

                        // The base error handling and a log line run before the same cleanup as
                        // onSuccess.
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            LogUtils.d("==========Loginout", response);
                            if ("1".equals(isClear)) {  //清除缓存
                                mReference.get().clearWebCache();
                            }

                            //清除登录用户信息
                            model.saveUser(new User());
                            mActivityWeakReference.get().finish();
                            //清楚手势密码
                            SharedPreferencesUtils.putStringKeyValueSM4(mActivityWeakReference.get(), "PYPX_GESTURE_EXIST", null);

                            //跳转页面
                            Intent intent = new Intent(mActivityWeakReference.get(), SimpleWebActivity.class);
                            intent.putExtra("", "login.html");
                            mActivityWeakReference.get().startActivity(intent);
                        }
                    });
        }
    }

    /**
     * 打开网页
     *
     * @param url
     */
    @JavascriptInterface
    public void Open(String url) {
        // 注意url包括协议http://
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            if (!hasPreferredApplication(mActivityWeakReference.get(), intent)) {
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }

            mActivityWeakReference.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void OpenInAppBrowser(String params) {
        // Opens the URL inside SimpleWebActivity, passing url and extra as intent extras; the
        // result comes back to the host Activity's onActivityResult with request code 11016.
        JSONObject object = JSONObject.parseObject(params);
        String url = object.getString("url");
        String extra = object.getString("extra");
        Intent intent = new Intent(mActivityWeakReference.get(), SimpleWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("extra", extra);

        ((Activity) mActivityWeakReference.get()).startActivityForResult(intent, 11016);
    }

    /**
     * 更新本地user信息
     *
     * @param userinfo
     */
    @JavascriptInterface
    public void UpdateUser(String userinfo) {
        // Only keys present in the JSON are applied. isTouch "1" becomes true and any other
        // non-null value false, while the raw string is saved as the biometric flag that initData
        // reads back.
        if (userinfo != null) {
            JSONObject object = JSON.parseObject(userinfo);
            if (object.getString("isTouch") != null) {//是否开启指纹解锁
                Boolean isTouch = "1".equals(object.getString("isTouch"));
                SharedPreferencesUtils.putStringKeyValueSM4(mActivityWeakReference.get(), "PYPX_ENABLE_BIO_AUTH", object.getString("isTouch"));
                model.getUser().setmTouch(isTouch);
            }

            if (object.getString("img_URL") != null) {
                model.getUser().setmHeader(object.getString("img_URL"));
            }

            // The offline flag is saved through baseInfoModel on its own; the user changes are
            // saved once by updateUser at the end.
            if (object.getString("offlineEnabled") != null) {//离线学习
                baseInfoModel.getBaseInfo().setOfflineEnabled(object.getString("offlineEnabled"));
                baseInfoModel.updateBaseInfo();
            }
            model.updateUser();
        }
    }

    /**
     * 相机启动
     *
     * @param json
     */
    @JavascriptInterface
    public void Cameras(String json) {
        // Empty or null input does nothing. status "1" chooses the camera; any other value,
        // including a missing one, chooses the gallery.
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = JSON.parseObject(json);
            String status = object.getString("status"); //status=1，调用相机；status=2，调动相册
            Integer maxnum = object.getIntValue("maxnum");
            Integer width = object.getIntValue("width");
            Integer height = object.getIntValue("height");
            Integer crop = object.getIntValue("crop"); //是否裁剪;  0：不裁剪；1：裁剪
            Integer maxsize = object.getIntValue("maxsize");
            String style = object.getString("style");
            if (maxnum == null) {
                maxnum = 1;
            }

            // Clamps the count to the range 1 to 9: 12 becomes 9, 0 becomes 1, 5 stays 5.
            maxnum = maxnum <= 9 ? maxnum : 9;
            maxnum = maxnum < 1 ? 1 : maxnum;
            if (width == null) {
                width = 720;
            }
            if (height == null) {
                height = 960;
            }
            if (maxsize == null) {
                maxsize = 1024;
            }

            // Any non-zero crop value turns cropping on; 0 or a missing value leaves it off.
            pickImage(status, maxnum, width, height, crop != 0, maxsize, style);
        }

    }

    @JavascriptInterface
    public void WXShare(String share) {
        // The raw share text is passed unchanged to ShareUtils, which does its own parsing.
        ShareUtils.WXShare(mActivityWeakReference.get(), share);
    }

    @JavascriptInterface
    public void QQShare(String share) {
        ShareUtils.QQShare(mActivityWeakReference.get(), share);
    }

    /**
     * 文件上传
     *
     * @param json
     */
    @JavascriptInterface
    public void FileUpload(final String json) {
        // The Runnable is run directly, so parsing and starting the upload happen on the calling
        // bridge thread; only the reply to the page is posted to the main thread.
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                JSONObject data = JSON.parseObject(json);
                String filePath = data.getString("filePath");
                // The file to upload is whatever ImageUtils.getimage returns for the given path.
                File file = ImageUtils.getimage(filePath);
                HttpsUtils.upload(data.getString("url"), file, data.getString("fileType"), data.getString("fileName"), model.getUser().getmToken(), mActivityWeakReference.get(), new AbsPostCb() {
                    @Override
                    public void onSuccess(String response, String originReponse) {
                        // If the response is JSON, only its "data" field goes to the page, which
                        // is null when that field is absent; a body that fails to parse is sent
                        // whole.
                        String data = response;
                        try {
                            JSONObject object = JSON.parseObject(response);
                            data = object.getString("data");
                        } catch (Exception e) {
                        }

                        String finalData = data;
                        deliver.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mReference.get() != null) {
                                    mReference.get().getJsAccessEntrace().quickCallJs("FileUpload",
                                            NactiveToJsUtils.JSResult.getSuc(null, finalData), null
                                    );
                                }
                            }
                        });

                    }

                    // On upload failure only a log line is written; the JS function FileUpload is
                    // not called.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.d("==========postMessageToNative", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        };
        upload.run();
    }

    /**
     * h5与原生之间进行的函数交互
     *
     * @param str
     */
    @JavascriptInterface
    public void FileDownload(final String str) {
        // Expects JSON with a "method"; null input or a missing method does nothing.
        // "registerListener" must come before other methods, because they pass on the listener it
        // stores.
        if (str == null) {
            return;
        }

        Runnable start = new Runnable() {
            @Override
            public void run() {
                JSONObject data = JSON.parseObject(str);
                String method = data.getString("method");
                if (method == null) {
                    return;
                }

                LogUtils.d("download", str);
                if ("registerListener".equals(method)) {
                    // Each progress event is forwarded to FileDownloadListener on the main thread.
                    // A "finish" or "error" event also calls FileDownload_start, with the third
                    // arguments "2" and "222" respectively.
                    downloadListener = FileCore.addListener("download", new FileCore.ICallBack() {
                        @Override
                        public void onResult(String type, Progress progress) {
                            deliver.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.d("download2", progress.currentSize + "/" + progress.totalSize);
                                    if (mReference.get() != null) {
                                        mReference.get().getJsAccessEntrace().quickCallJs("FileDownloadListener",
                                                NactiveToJsUtils.JSResult.getSuc(null, progress), null
                                        );
                                    }

                                    if (type.equals("finish")) {
                                        try {
                                            //获取应用的files目录
                                            if (progress.tag.startsWith("pydxwebapp") && progress.fileName.equals("assets.zip")) {
                                                String documentsPath = mActivityWeakReference.get().getFilesDir().getPath();
                                                FileUtils.copy(progress.filePath, documentsPath + File.separator + "assets.zip");
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        mReference.get().getJsAccessEntrace().quickCallJs("FileDownload_start",
                                                NactiveToJsUtils.JSResult.getSuc("DownloadFinished", "{\"msg\":\"DownloadFinished\"}"), "2"
                                        );
                                    } else if (type.equals("error")) {
                                        Map<String, Object> data = new HashMap<>();
                                        data.put("msg", "DownloadFinishedWithError");
                                        mReference.get().getJsAccessEntrace().quickCallJs("FileDownload_start",
                                                NactiveToJsUtils.JSResult.getErr("DownloadFinishedWithError", data), "222"
                                        );
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Every other method goes to FileCore.downloadMethod, and its return value is
                    // sent to the JS function "FileDownload_" plus the method name, so "pause"
                    // answers on FileDownload_pause.
                    Object object = FileCore.downloadMethod(data, model.getUser().getmToken(), downloadFilePath, downloadListener);

                    deliver.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mReference.get() != null) {
                                mReference.get().getJsAccessEntrace().quickCallJs("FileDownload_" + method,
                                        NactiveToJsUtils.JSResult.getSuc("DownloadFinished", object), "1"
                                );
                            }
                        }
                    });
                }
            }
        };
        // Run directly on the calling thread, like FileUpload; only the replies to the page are
        // posted.
        start.run();
    }

    @JavascriptInterface
    public void encryptString(String string, String algorithm, String callback) {
        // Only "SM4" is handled; any other algorithm gets no callback at all. If encryption
        // throws, the page still gets a success envelope, with result set to "".
        if ("SM4".equals(algorithm)) {
            String res = "";
            try {
                res = SM4Utils.encryptEcb(ConstantUtils.getSM4Key(), string, "UTF-8");
                Log.d("======", res);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Map<String, Object> resMap = new HashMap<>();
            resMap.put("result", res);
            resMap.put("pydx_callback_id", callback);

            execJSCallback(callback, resMap, true);
        }
    }

    /**
     * 执行JS回调
      * @param callback
     * @param result
     * @param isSuccess
     */
    final void execJSCallback(String callback, Map result, Boolean isSuccess) {
        // Shared reply path: it posts to the main thread, picks the success or error envelope, and
        // calls the JS function named by callback; nothing is sent if the WebView holder is gone.
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (mReference.get() != null) {
                    String res;
                    if (isSuccess) {
                        res = NactiveToJsUtils.JSResult.getSuc(null, result);
                    } else {
                        res = NactiveToJsUtils.JSResult.getErr(null, result);
                    }

                    mReference.get().getJsAccessEntrace().quickCallJs(callback,
                            res, null
                    );
                }
            }
        });
    }

    /**
     * image choose
     *
     * @param status
     * @param maxnum
     * @param width
     * @param height
     * @param crop
     * @param maxsize
     */
    private void pickImage(String status, Integer maxnum, Integer width, Integer height, boolean crop, Integer maxsize, String style) {
        //调用相机
        if ("1".equals(status)) {
            // The camera path first asks for the CAMERA permission group; on denial only a toast
            // is shown and the page gets no reply. The gallery path needs no permission request
            // here.
            AndPermission.with(mActivityWeakReference.get())
                    .runtime()
                    .permission(Permission.Group.CAMERA)
                    .onGranted(permissions -> pickImageFromCamera(crop, width, height, maxsize))
                    .onDenied(permissions -> {
                        // 用户否定了请求。如果他们选择了“不再询问”，他们需要在设置中手动授予权限
                        Log.d("=====", "用户不允许相机权限");
                        ToastUtils.showShort(mActivityWeakReference.get(), "请检查相机权限是否开启");
                    }).start();
        } else {//调用相册
            pickImageFromPhotoLibrary(crop, width, height, maxsize);
        }
    }

    private void imageCamera(Boolean crop) {

    }

    private void imagePicker(Boolean crop, int maxNum) {

    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing, so
     * "files/../shared_prefs/x" is rejected. The check accepts the base itself or anything under
     * base plus a separator, which stops a sibling such as "files2" from matching "files".
     */
    private boolean isInsideAppFiles(String path) {
        Context context = mActivityWeakReference.get();
        if (context == null || path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            // getExternalFilesDir can return null when shared storage is unavailable, so only the
            // non-null bases are checked.
            File[] bases = {context.getFilesDir(), context.getExternalFilesDir(null)};
            for (File base : bases) {
                if (base == null) {
                    continue;
                }
                String basePath = base.getCanonicalPath();
                if (target.equals(basePath) || target.startsWith(basePath + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A path that cannot be made canonical is treated as outside.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolving to the "android" package means no single default app was chosen and the system
     * chooser would appear; any other package counts as a preferred app.
     */
    private boolean hasPreferredApplication(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !"android".equals(info.activityInfo.packageName);
    }

    /**
     * picker回调
     *
     * @param path
     */
    private void callCamerasJs(List<String> path) {
        // Copies the paths into a new list, then calls the JS function Cameras directly; this is
        // not posted, so the caller must already be on the main thread.
        List<String> pathList = new ArrayList<>();
        pathList.addAll(path);
        if (mReference.get() != null) {
            mReference.get().getJsAccessEntrace().quickCallJs(
                    "Cameras", NactiveToJsUtils.JSResult.getSuc(null, pathList)
            );
        }

    }

    private void pickImageFromCamera(Boolean crop, Integer width, Integer height, Integer maxsize) {
        // Results from ImagePicker arrive in the host Activity's onActivityResult, not here; with
        // crop the user crops first, then the image is compressed to maxsize and scaled to fit
        // width by height.
        if (crop) {
            ImagePicker.with(mActivityWeakReference.get())
                    .crop()                    //Crop image
                    .compress(maxsize)         //Final image size limit
                    .maxResultSize(width, height)        //Final image resolution limit
                    .cameraOnly()
                    .start();
        } else {
            ImagePicker.with(mActivityWeakReference.get())
                    .compress(maxsize)
                    .maxResultSize(width, height)
                    .cameraOnly()
                    .start();
        }
    }

    private void pickImageFromPhotoLibrary(Boolean crop, Integer width, Integer height, Integer maxsize) {
        // Same limits as the camera path, but the picker is restricted to the gallery.
        if (crop) {
            ImagePicker.with(mActivityWeakReference.get())
                    .crop()                    //Crop image
                    .compress(maxsize)         //Final image size limit
                    .maxResultSize(width, height)        //Final image resolution limit
                    .galleryOnly()
                    .start();
        } else {
            ImagePicker.with(mActivityWeakReference.get())
                    .compress(maxsize)
                    .maxResultSize(width, height)
                    .galleryOnly()
                    .start();
        }
    }

    @JavascriptInterface
    public void setSM4UserID(String userid) {
        //保存sm4UserId
        if (MLearning.getInstance().sm4UserId == null || MLearning.getInstance().sm4UserId.length() == 0) {
            MLearning.getInstance().sm4UserId = userid;
        }
    }

    @JavascriptInterface
    public void updateWebApp(String oldVersion, String downloadURL) {
        // Reads the web app's buildVersion from the bundled appinfo.json; when it equals
        // oldVersion the method returns and nothing is downloaded.
        String jsonString = FileUtils.readTextFileFromInternalDir("/spdbassets/static/appinfo.json");
        String buildVersion = JSON.parseObject(jsonString).getString("buildVersion");
        if (buildVersion.equals(oldVersion)) {
            return;
        }

        JSONObject ja = new JSONObject();
        ja.put("url", downloadURL);
        ja.put("fileName", "assets.zip");
        // The tag starts with "pydxwebapp" and ends with the current time in milliseconds, which
        // gives each download a distinct tag while still matching the copy check on finish.
        ja.put("tag", "pydxwebapp" + new Date().getTime());
        ja.put("priority", "1");


        // A local listener shadows the field, so downloadListener set by FileDownload is
        // unchanged; on finish it copies assets.zip into the files directory, and other event
        // types are ignored.
        DownloadListener downloadListener = FileCore.addListener("download", new FileCore.ICallBack() {
            @Override
            public void onResult(String type, Progress progress) {
                if (type.equals("finish")) {
                    try {
                        //获取应用的files目录
                        if (progress.tag.startsWith("pydxwebapp") && progress.fileName.equals("assets.zip")) {
                            String documentsPath = mActivityWeakReference.get().getFilesDir().getPath();
                            FileUtils.copy(progress.filePath, documentsPath + File.separator + "assets.zip");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Starts the download into downloadFilePath with the user token; progress is not reported
        // to the page here.
        FileDownload.start(ja, this.downloadFilePath, model.getUser().getmToken(), downloadListener);
    }

    @JavascriptInterface
    public void getToken(String callback) {
        Map<String, Object> resMap = new HashMap<>();
        // Returns the stored user's token through execJSCallback, echoing the callback name as
        // pydx_callback_id.
        resMap.put("token", model.getUser().getmToken());
        resMap.put("pydx_callback_id", callback);
        execJSCallback(callback, resMap, true);
    }

    @JavascriptInterface
    public void postMessageToNative(String jsonstring) {
        // Expects command, value as JSON text and pydx_callback_name; url and method are read from
        // value before the command is checked, so every command needs a value that parses to an
        // object.
        JSONObject object = JSON.parseObject(jsonstring);
        final String command = object.getString("command");
        final JSONObject value = JSON.parseObject(object.getString("value"));
        final String callback = object.getString("pydx_callback_name");

        final String url = value.getString("url");
        String method = value.getString("method");

        Log.d("-----JS2Native-----", command + "\n" + object.getString("value"));
        if ("http".equals(command) && "GET".equals(method)) {
            // GET requests go through a fresh OkHttpClient without the user token; onResponse and
            // onFailure run on OkHttp's threads, and execJSCallback posts the reply to the main
            // thread.
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .get()
                    .url(url)
                    .build();
            final Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    String resStr = response.body().string();
                    Map<String, Object> resMap = new HashMap<>();
                    resMap.put("data", resStr);
                    resMap.put("pydx_callback_id", callback);

                    execJSCallback(callback, resMap, true);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Map<String, Object> resMap = new HashMap<>();
                    resMap.put("data", e.toString());
                    resMap.put("pydx_callback_id", callback);
                    execJSCallback(callback, resMap, true);
                }
            });

        } else if ("decryptString".equals(command)) {
            String string = value.getString("string");
            String algorithm = value.getString("algorithm");
            // Only "SM4" decryption with the fixed key is handled; other algorithms get no
            // callback.
            if ("SM4".equals(algorithm)) {
                String res = SM4Utils.decryptEcb(ConstantUtils.getSM4Key(), string, "UTF-8");
                Map<String, Object> resMap = new HashMap<>();
                resMap.put("result", res);
                resMap.put("pydx_callback_id", callback);

                execJSCallback(callback, resMap, true);
            }

        } else {
            // All other commands are posted to the main thread because they touch views, the
            // Activity or the WebView.
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    runInMainThread(command, value);
                }
            });
        }
    }

    /**
     * The video commands cast the Activity to WebActivity, so they hold only when the bridge is
     * hosted by WebActivity. "seekVideoPlayer" resumes, seeks, shows the view and then enters the
     * mini picture-in-picture player.
     */
    private void runInMainThread(String command, JSONObject value) {
        if ("castToTVScreen".equals(command)) {
            castToTVScreen(value.getString("videoURL"), value.getLong("currentTime"));

        } else if ("openVideoPlayer".equals(command)) {
            WebActivity activity = (WebActivity) mActivityWeakReference.get();
            activity.openVideoPlayer(value.getString("videoURL"), value.getLong("currentTime"), value.getBoolean("enterPIP"), value.getIntValue("videoWidth"), value.getIntValue("videoHeight"));

        } else if ("closeVideoPlayer".equals(command)) {
            WebActivity activity = (WebActivity) mActivityWeakReference.get();
            activity.closeVideoPlayer();

        } else if ("pauseVideoPlayer".equals(command)) {
            WebActivity activity = (WebActivity) mActivityWeakReference.get();
            activity.mVideoView.pause();
            activity.mVideoView.setVisibility(View.GONE);

        } else if ("seekVideoPlayer".equals(command)) {
            WebActivity activity = (WebActivity) mActivityWeakReference.get();
            activity.mVideoView.resume();
            activity.mVideoView.seekTo(value.getLong("currentTime"));
            activity.mVideoView.setVisibility(View.VISIBLE);
            activity.enterPictureInPictureMiniPlayer(0,0);

        } else if ("enterPictureInPictureMode".equals(command)) {
            WebActivity activity = (WebActivity) mActivityWeakReference.get();
            activity.enterPictureInPictureMiniPlayer(0,0);
        } else if ("moveAppToBackground".equals(command)) {
            mActivityWeakReference.get().moveTaskToBack(true);
        } else if ("updateDomainWhiteList".equals(command)) {
            JSONArray domainWhiteList = value.getJSONArray("domainWhiteList");
            // Replaces the app-wide whitelist with a String[] copy; copying into String[].class
            // requires every entry to be a string.
            MLearning.getInstance().domainWhiteList = Arrays.copyOf(domainWhiteList.toArray(),domainWhiteList.toArray().length,String[].class);
            Log.d("updateDomainWhiteList:", domainWhiteList.toString());
        }  else if ("testPush".equals(command)) {
            testPush();
        } else {
            // Unknown commands are only logged and the page gets no reply.
            Log.d("postMessageToNative","invalid command");
        }
    }

    @Override
    public void networkStatusChanged(boolean b) {
        // The monitor's flag is passed unchanged under the key "unavailable" to the JS function
        // networkStatusChanged.
        Log.d("networkUnavailable==", "" + b);

        Map<String, Object> resMap = new HashMap<>();
        resMap.put("unavailable", b);
        execJSCallback("networkStatusChanged", resMap, true);
    }

    private void castToTVScreen(String videoURL, Long currentTime) {
        // UPNPTool gets the video URL, then the device list opens with the current play position
        // so casting can start from that point.
        UPNPTool upnpTool = new UPNPTool();
        upnpTool.setVideoURL(videoURL);
        upnpTool.openDeviceList(mActivityWeakReference.get(), currentTime);
    }

    private void testPush() {
    }

    final Map<String, Object> stringToMap(String str) {
        // fastjson parses the JSON object text into a raw Map; TouchID uses it to send the
        // biometric result as a map.
        Map<String, Object> map = (Map) JSON.parseObject(str, Map.class);
        return map;
    }
}
