/*
 * Runs the download screen for either an app package (type 1) or a web resource bundle (type 2),
 * which start or checkUpdate opens with the URL and type as intent extras. onCreate reads the
 * extras and starts the download through AssetUtils right away. The DownloadListener callbacks
 * write the shared state field and then call refreshTips to set the label and showTips to show a
 * toast. Tapping the progress view calls showTips with "click", which restarts the download only
 * in the failed state. When a resource bundle finishes, it is unzipped, the offline config is
 * marked enabled, and the user moves on to the web shell or to the login page.
 */
package cn.com.raldato.mlearning.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.data.model.OfflineConfig;
import cn.com.raldato.mlearning.data.model.UserInfo;
import cn.com.raldato.mlearning.data.manager.OfflineManager;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.common.AssetUtils;
import cn.com.raldato.mlearning.util.ActivityHelper;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.CryptoUtil;
import cn.com.raldato.mlearning.util.InstallHelper;
import cn.com.raldato.mlearning.util.LocalStorage;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;
import cn.com.raldato.mlearning.view.progress.SPDBProgressView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.lorneno.web.AgentWebUtils;

import java.io.File;
import java.util.List;

public class UpdateActivity extends BaseActivity {

    private String url;
    /**
     * Holds 1 for the app package or 2 for the resource bundle; readParams falls back to 1 when
     * the extra is missing. It also picks the download tag and the file name through AssetUtils.
     */
    private int paramType;
    /**
     * Written from the download callbacks and read inside runOnUiThread runnables by showTips and
     * refreshTips.
     */
    private int state = 0;// 0 初始状态，1 下载中，2 下载失败，3 下载完成
    private UserManager userManager;
    private TextView tipsView;
    private LocalStorage localStorage;
    private SPDBProgressView progressView;

    /**
     * The two extras written here are the ones readParams reads back in onCreate.
     */
    public static void start(Context mContext, String url, int type) {
        Intent intent = new Intent(mContext, UpdateActivity.class);
        intent.putExtra("params_url", url);
        intent.putExtra("params_type", type);
        mContext.startActivity(intent);
    }

    /**
     * If both flags are true, the app update wins. For an app update, the offline version and
     * enabled flag are cleared and saved before the download starts. For a web update, the new
     * version and an enabled value of "0" are only set on the config object here; onFinish sets
     * "1" and saves after a successful unzip. Because the Boolean parameters are unboxed in the
     * conditions, a null flag throws a NullPointerException.
     */
    public static void checkUpdate(Context mContext, Boolean appUpdate, Boolean webUpdate, String appUrl, String webUrl, String webVersion) {
        if (appUpdate || webUpdate) {
            OfflineConfig config = OfflineManager.getInstance(mContext).getOfflineConfig();
            if (appUpdate) {
                config.setVersion(null);
                config.setEnabled(null);
                OfflineManager.getInstance(mContext).save();
                UpdateActivity.start(mContext, appUrl, 1);
            } else {
                config.setVersion(webVersion);
                config.setEnabled("0");
                UpdateActivity.start(mContext, webUrl, 2);
            }
        }
    }

    private void readParams() {
        Intent intent = getIntent();
        paramType = intent.getIntExtra("params_type", 1);
        url = intent.getStringExtra("params_url");
    }

    /**
     * Builds the toast text from state and paramType on the UI thread. Only in the failed state
     * does a "click" action restart the download. In state 0, and in state 3 for a resource
     * bundle, no tip text is set.
     */
    private void showTips(final String action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tips = "";
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        if (paramType == 1) {
                            tips = "应用下载中，请稍等···";
                        } else {
                            tips = "资源加载中，请稍等···";
                        }
                        break;
                    case 2:
                        // action must not be null; every caller passes a string literal.
                        if (action.equals("click")) {
                            startDownload();
                        }
                        if (paramType == 1) {
                            tips = "应用下载出错，请点击重试！";
                        } else {
                            tips = "资源载入出错，请点击重试！";
                        }
                        break;
                    case 3:
                        // Each call in this state with an app package opens the installer again,
                        // so tapping after completion brings the install prompt back.
                        if (paramType == 1) {
                            // 进入安装提示
                            InstallHelper.install(UpdateActivity.this, AssetUtils.getFileName(paramType), false);
                            tips = "应用下载完成，请点击并安装！";
                        }
                        break;
                    default:
                        break;
                }
                ToastUtil.showShort(UpdateActivity.this, tips);
            }
        });
    }

    /**
     * The download starts here from onCreate, before userManager and localStorage are assigned;
     * only syncOrgAssets reads them, and it runs from the finish callback.
     */
    private void initViews() {
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips("click");
            }
        });
        progressView.setProgress(0f);
        startDownload();
    }

    /**
     * Takes the selected organisation from the stored org list (index and JSON in SpPrefs). If the
     * unzipped bundle has no index.html for that orgId, it clears that user's stored subsite
     * entry. For example, a selected index of 1 with a one-item list fails the size check, and
     * nothing happens.
     */
    private void syncOrgAssets() {
        Integer selected = SpPrefs.getInt(getApplicationContext(), "spdb_org_list_selected_index", 0);
        String orgListJson = SpPrefs.getString(getApplicationContext(), "spdb_org_list_json", "[]");
        List<Object> orgList = (List<Object>) JSON.parse(orgListJson);
        if (orgList.size() > selected) {
            JSONObject org = (JSONObject) orgList.get(selected);
            String orgId = org.getString("orgId");
            UserInfo userInfo = this.userManager.getUserInfo();
            String path = this.getFilesDir().getPath() +
                    File.separator + "spdbassets" +
                    File.separator + orgId +
                    File.separator + "index.html";
            File file = new File(path);
            // 本地没有该机构的首页时，重置其子站点记录
            if (!file.exists()) {
                // The entry is cleared under the encrypted form of this name, which is built from
                // the user id and the orgId.
                String subSiteKey = "pydx_subsite_" + userInfo.getUserId() + "_" + orgId;
                String key = CryptoUtil.encrypt(subSiteKey);
                localStorage.setValue(key, null);
            }
        }
    }

    /**
     * run() is called directly on the anonymous Runnable, so AssetUtils.download runs on the
     * calling thread; no new thread is started.
     */
    private void startDownload() {
        new Runnable() {
            @Override
            public void run() {
                AssetUtils.download(UpdateActivity.this, paramType, url, new DownloadListener(AssetUtils.getTagName(paramType)) {
                    @Override
                    public void onStart(Progress progress) {
                        state = 0;
                        showTips("start_downloading");
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        state = 1;
                        // progress.fraction is okgo's completed share of the download, from 0 to
                        // 1.
                        progressView.setProgress(progress.fraction);
                        refreshTips();
                    }

                    @Override
                    public void onError(Progress progress) {
                        // refreshTips sets the retry label, and showTips shows the matching toast;
                        // the next tap then retries through showTips.
                        state = 2;
                        refreshTips();
                        showTips("download_failed");
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        // state is set before the unzip runnable is posted, so a tap during the
                        // unzip sees the finished state.
                        state = 3;
                        if (paramType == 2) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 解压文件
                                    AgentWebUtils.clearWebViewAllCache(UpdateActivity.this);
                                    // The offline config is marked "1" and saved only after a
                                    // successful unzip, which completes the "0" that checkUpdate
                                    // staged.
                                    if (AssetUtils.unzipAssets(UpdateActivity.this)) {
                                        OfflineConfig config = OfflineManager.getInstance(UpdateActivity.this).getOfflineConfig();
                                        config.setEnabled("1");
                                        OfflineManager.getInstance(UpdateActivity.this).save();
                                        tipsView.setText("资源加载完成，请登陆APP!");
                                        try {
                                            // An error here, such as malformed org JSON or a
                                            // failed cast, is printed and does not stop
                                            // navigation.
                                            syncOrgAssets();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        SystemInfo systemInfo = SystemInfo.getInstance();
                                        // A logged-in user reopens WebActivity with reload set,
                                        // which also finishes this activity. Otherwise the login
                                        // page opens on top of this screen.
                                        if (systemInfo.getState().getLoggedIn()) {
                                            WebActivity.launch(UpdateActivity.this, UpdateActivity.this, true);
                                        } else {
                                            Intent intent = new Intent(UpdateActivity.this, SimpleWebActivity.class);
                                            intent.putExtra("", "login.html");
                                            startActivity(intent);
                                        }
                                    } else {
                                        tipsView.setText("资源解压异常，请联系示例学院!");
                                    }
                                }
                            });
                        }
                        // For a resource bundle, refreshTips changes nothing in state 3; the label
                        // was already set by the runnable above.
                        refreshTips();
                        showTips("download_sucess");
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });
            }
        }.run();
    }

    /**
     * Updates only the tipsView label from state and paramType. Unlike showTips, it never restarts
     * a download or opens the installer.
     */
    private void refreshTips() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case 0:
                        break;
                    case 1:
                        if (paramType == 2) {
                            tipsView.setText("数据加载中···");
                        } else {
                            tipsView.setText("应用下载中，请稍等···");
                        }
                        break;
                    case 2:
                        if (paramType == 1) {
                            tipsView.setText("应用下载出错，请点击重试！");
                        } else {
                            tipsView.setText("资源载入出错，请点击重试！");
                        }
                        break;
                    case 3:
                        if (paramType == 1) {
                            tipsView.setText("应用下载完成，请点击并安装！");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.prepare(this);
        setContentView(R.layout.activity_update);

        // Both views are looked up before initViews, because initViews and the download callbacks
        // use them.
        progressView = findViewById(R.id.spdb_progress_view);
        tipsView = findViewById(R.id.loading_tips);

        readParams();
        initViews();

        userManager = UserManager.getInstance(getApplicationContext());
        localStorage = new LocalStorage(getApplicationContext());
    }
}
