/*
 * Shows the authentication screen and runs login against the server. The fragment shown depends on
 * the intent's type extra and the stored user info: gesture lock modes, fingerprint, gesture
 * unlock or password. An organisation list is loaded from preferences at once and then refreshed
 * from the server. A doLogin call reads the selected entry of that list. Each login starts with a
 * version check: a needed app or web update opens UpdateActivity, otherwise doLogin posts the
 * encrypted credentials and stores the returned user data. Network failures become toasts through
 * handleNetworkError, which uses the offline state reported by the registered NetworkMonitor.
 */
package cn.com.raldato.mlearning.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.data.model.OfflineConfig;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.data.model.MediaState;
import cn.com.raldato.mlearning.data.manager.OfflineManager;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.fragment.BaseFragment;
import cn.com.raldato.mlearning.fragment.FingerLoginFragment;
import cn.com.raldato.mlearning.fragment.GestureLockFragment;
import cn.com.raldato.mlearning.fragment.PasswordLoginFragment;
import cn.com.raldato.mlearning.http.HttpCallbackAdapter;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.ActivityHelper;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.LocalStorage;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.Response;
import com.lorneno.tool.NetworkChangeListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.lorneno.tool.NetworkMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthActivity extends BaseActivity implements NetworkChangeListener {

    /**
     * type chooses the fragment in showAuthFragment: 1 and 2 open gesture-lock modes. Any other
     * value, such as the 3 used after an expired gesture login, falls to the default choice.
     */
    public static void start2(Context context, int type) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Intent extra "type", or 0 when the extra is absent.
     */
    private int fragmentType;

    private void showAuthFragment() {
        this.setContentView(R.layout.activity_auth);
        Intent intent = getIntent();
        UserManager userManager = UserManager.getInstance(this);
        UserInfo userInfo = userManager.getUserInfo();
        this.fragmentType = intent.getIntExtra("type", 0);
        BaseFragment baseFragment;
        FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        // Example: start2(ctx, 2) gives GestureLockFragment.newInstance(1, 1). In the default
        // branch, fingerprint login wins over a stored unlock pattern, which wins over password
        // login.
        switch (this.fragmentType) {
            case 1:
                baseFragment = GestureLockFragment.newInstance(1, 0);
                break;
            case 2:
                baseFragment = GestureLockFragment.newInstance(1, 1);
                break;
            default:
                // getTouch is unboxed here, so it must not return null.
                if (userInfo.getTouch().booleanValue()) {
                    baseFragment = FingerLoginFragment.newInstance();
                } else {
                    if (!TextUtils.isEmpty(userInfo.getUnlock())) {
                        baseFragment = GestureLockFragment.newInstance(2, 1);
                    } else {
                        // 密码登录
                        baseFragment = PasswordLoginFragment.newInstance();
                    }
                }
        }
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, baseFragment);
        fragmentTransaction.commit();

    }


    /**
     * Last state reported by networkMonitor, where true means offline. It starts false, so errors
     * before the first report are judged by response code only.
     */
    private boolean networkUnavailable;

    @Override
    public void onConnectivityChanged(boolean offline) {
        this.networkUnavailable = offline;
    }


    /**
     * Static, so the list is shared across AuthActivity instances and outlives activity
     * recreation. doLogin indexes into it with the saved selection.
     */
    private static List<JSONObject> orgList = new ArrayList<>();

    void loadOrgList() {
        // The cached JSON from preferences is used straight away, with a single default
        // organisation when nothing is cached. This lets doLogin read the list before the server
        // replies.
        String orgListJson = SpPrefs.getString(AuthActivity.this, "spdb_org_list_json", "[{\"orgName\":\"示例机构\",\"orgCode\":\"示例机构\",\"orgLevel\":\"0\",\"type\":\"1\",\"orgId\":\"9002\"}]") ;
        orgList = (List<JSONObject>) JSON.parse(orgListJson);
        Map<String, String> requestParam = new HashMap<String, String>() {
            {
                put("token", "token");
            }
        };
        Map<String, Object> param = new HashMap<>();
        param.put("className", "TorgController");
        param.put("method", "getOrgList");
        param.put("param", requestParam);
        HttpUtils.postJson(WebConstants.getOrgListUrl(), param, null, null, this, new HttpCallbackAdapter() {
            @Override
            public void onResult(String body, String token) {
                JSONObject object = JSON.parseObject(body);
                // Success is accepted when either the "status" or the "code" field equals 200.
                if (object.getIntValue("status") == 200 || object.getIntValue("code") == 200) {
                    // On success the list is rebuilt from the same default entry, so the default
                    // stays at index 0 and the server's organisations follow it. Example: 3
                    // returned organisations give a list of 4, with the server entries at indices
                    // 1 to 3. The combined list is cached for the next start.
                    orgList = (List<JSONObject>) JSON.parse("[{\"orgName\":\"示例机构\",\"orgCode\":\"示例机构\",\"orgLevel\":\"0\",\"type\":\"1\",\"orgId\":\"9002\"}]") ;

                    List<JSONObject> list = object.getJSONArray("data").toJavaList(JSONObject.class);
                    orgList.addAll(list);
                    SpPrefs.putString(getApplicationContext(), "spdb_org_list_json", JSON.toJSONString(orgList));

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only network-like failures produce a toast here. Other errors pass silently.
                handleNetworkError(response);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private OfflineConfig appConfig;

    /**
     * Returns true and shows a toast when the failure counts as network related. The offline flag
     * is checked first, then HTTP 504, then code -1, which is reported as a request timeout. Any
     * other code returns false without a toast, so the caller decides what to do.
     */
    public boolean handleNetworkError(Response<String> response) {
        // 检查是否是网络异常
        String msg = null;
        if (networkUnavailable) {
            msg = "当前网络不可用，请检查你的网络设置";
        } else if (response.code() == 504) {
            msg = "当前网络不稳定，请检查你的网络设置";
        } else if (response.code()== -1){
            msg = "请求超时，请检查网络设置";
        } else {
            return false;
        }


        ToastUtil.showShort(this, msg);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OfflineManager offlineManager = OfflineManager.getInstance(this);

        // handleUpdateResponse writes to appConfig, so it must be loaded here before any login can
        // run.
        appConfig = offlineManager.getOfflineConfig();

        ActivityHelper.setupWindow(this);


        showAuthFragment();

        requestPermissions();
        // loadOrgList fills orgList from preferences synchronously. Only the server refresh
        // arrives later.
        loadOrgList();
        // doLogin reads localStorage, so login must not be started before onCreate has reached
        // this line.
        this.localStorage = new LocalStorage(this.getApplicationContext());

        // Offline changes reach onConnectivityChanged through this monitor. It is unregistered in
        // onDestroy.
        this.networkMonitor = new NetworkMonitor();
        this.networkMonitor.register(this);
        this.networkMonitor.setListener(this);

    }


    private LocalStorage localStorage;


    private NetworkMonitor networkMonitor;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.networkMonitor.unregister(this);
    }


    public void login(String username, String password, UserManager userManager,
                      SystemInfo systemInfo, Context context, WebConstants.ResultCallback<Boolean> callback) {
        // Every login first checks versions. The callback then chooses between an update and
        // doLogin.
        HttpUtils.checkVersion((body,token)-> handleUpdateResponse( username, password, userManager, systemInfo,  context, callback, body, token));
     }

    /**
     * Static count of login failures that were not network errors. It only grows here: the first
     * three failures retry through login, and the fourth and later show the upgrade toast.
     */
    private static int retryCount;

    private void handleUpdateResponse(String username, String password, UserManager userManager,
                          SystemInfo systemInfo, Context context, WebConstants.ResultCallback callback, String body, String token){
        JSONObject object = JSON.parseObject(body);
        boolean jsNeedUpdate = object.getBooleanValue("jsNeedUpdate");
        boolean appNeedUpdate = object.getBooleanValue("appNeedUpdate");
        String appUrl = object.getString("appUrl");
        String webUrl = object.getString("webUrl");
        String webVersion = object.getString("webVersion");
        // When neither flag is set, login proceeds. An app update takes priority: it clears the
        // offline version and enabled flag, saves them, and opens UpdateActivity with type 1. A
        // web-only update sets the new web version and enabled "0", then opens type 2.
        if (!appNeedUpdate && !jsNeedUpdate) {
            doLogin(username, password, userManager, systemInfo, context, callback);
        } else {
            if (appNeedUpdate) {
                appConfig.setVersion(null);
                appConfig.setEnabled(null);
                OfflineManager.getInstance(this).save();
                UpdateActivity.start(this, appUrl, 1);
            } else {
                appConfig.setVersion(webVersion);
                appConfig.setEnabled("0");
                UpdateActivity.start(this, webUrl, 2);
            }
        }


    }

    public void doLogin(String username, String password, UserManager userManager,
                        SystemInfo systemInfo, Context context, WebConstants.ResultCallback<Boolean> callback) {
        // Saved organisation index, default 0, which is the default entry. It must be below
        // orgList's size, or get throws.
        Integer selectedIndex = SpPrefs.getInt(getApplicationContext(), "spdb_org_list_selected_index", 0);
        JSONObject org = orgList.get(selectedIndex);
        String orgId = org.getString("orgId");
        String orgType = org.getString("type");
        JSONObject dataParam = new JSONObject();
        UserInfo userInfo = userManager.getUserInfo();
        // Offline page path is <filesDir>/spdbassets/<orgId>/index.html. When it is missing, the
        // cached sub-site value for this user and organisation is cleared. Example: user u1 and
        // org 9002 give the key "pydx_subsite_u1_9002", which is encrypted before use.
        String indexPath = getFilesDir().getPath() + File.separator + "spdbassets" + File.separator + orgId + File.separator + "index.html";
        File indexFile = new File(indexPath);
        if (!indexFile.exists()) {
            // 重置子站点缓存
            String cacheKey = "pydx_subsite_" + userInfo.getUserId() + "_" + orgId;

            this.localStorage.setValue(CryptoUtil.encrypt(cacheKey), null);
        }


        // An empty username means token login with the stored user id and token. Otherwise it is a
        // password login with the given name and password.
        if (TextUtils.isEmpty(username)) {
            dataParam.put("loginname", userInfo.getUserId());
            dataParam.put("token", userInfo.getToken());
        } else {
            dataParam.put("loginname", username);
            dataParam.put("pwd", password);
        }
        MediaState mobileInfo = systemInfo.getState();

        dataParam.put("deviceid", userInfo.getDeviceId());
        dataParam.put("versionCode", mobileInfo.getMobileVersion());
        dataParam.put("mobileType", mobileInfo.getMobileType());
        dataParam.put("appVersion", BuildConfig.VERSION_NAME);
        dataParam.put("device", mobileInfo.getDeviceType());
        dataParam.put("orgId", orgId);
        dataParam.put("orgType", orgType);
        Map<String, String> param = new HashMap<>();
        // The whole parameter object is serialized to JSON, encrypted, and sent as the single form
        // field "para".
        param.put("para", CryptoUtil.encrypt(dataParam.toJSONString()));
        HttpUtils.post(WebConstants.getLoginUrl(), param, context, new HttpCallbackAdapter() {
            @Override
            public void onResult(String body, String token) {
                JSONObject object = JSON.parseObject(body);
                Integer code = object.getInteger("code");
                // Code 200 marks success. The logged-in flag that SplashActivity reads is set, the
                // user fields from "data" are stored and saved, and callback gets true.
                if (code == 200) {
                    JSONObject  data = object.getJSONObject("data");
                    SystemInfo.getInstance().getState().setLoggedIn(true);
                    // The token comes from the second argument, not from the body.
                    userInfo.setToken(token);
                    userInfo.setUserName(data.getString("username"));
                    userInfo.setHeader(data.getString("img_URL"));
                    userInfo.setUserId(data.getString("userid"));
                    userManager.save();
                    callback.accept(true);
                } else {
                    // Code 208 on a token login, where username is null, means the gesture login
                    // expired. Gesture and fingerprint login are switched off and the auth screen
                    // opens again with type 3. An empty but non-null username does not match and
                    // gets the server's msg toast instead.
                    if (TextUtils.isEmpty(username) && username == null && code == 208) {
                        ToastUtil.showShort(context,"手势登录失效，请重新登录！" );
                        userInfo.setUnlock(null);
                        userInfo.setTouch(false);
                        AuthActivity.start2(context, 3);
                        callback.accept(false);
                    }else {
                        ToastUtil.showShort(context, object.getString("msg"));
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                // A network-like error ends the attempt with false. Any other error repeats the
                // whole login, version check included, while retryCount stays at 3 or below.
                if(handleNetworkError(response)) {
                    callback.accept(false);
                    return;
                }

                retryCount++;
                if (retryCount > 3) {
                    ToastUtil.showShort(context, "系统升级中");
                } else {
                    login(username, password, userManager, systemInfo, context, callback);

                }
            }

            @Override
            public void onFinish() {
                callback.accept(false);

            }
        });
    }

    /**
     * Requests camera, audio, location, phone-state and storage permissions at runtime. The grant
     * and denial callbacks are empty, so the flow goes on either way.
     */
    public void requestPermissions() {
        AndPermission.with(this).runtime()
                .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })

                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                    }
                }).start();

    }
}
