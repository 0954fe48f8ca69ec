/*
 * Splash screen that starts a version check and a 1.5 s timer. When the timer fires it acts on
 * whatever update flags have arrived: it opens UpdateActivity for an app or web update, otherwise
 * it opens the main page. The main page is WebViewActivity when already logged in, else
 * SimpleWebActivity with login.html. During onCreate, prepareAssets unpacks the bundled web assets
 * into the files directory when the app version changed or files are missing. An
 * overlay-permission result is reported by toast.
 */
package cn.com.raldato.mlearning.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import cn.com.raldato.mlearning.BuildConfig;
import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.data.model.MediaState;
import cn.com.raldato.mlearning.data.model.OfflineConfig;
import cn.com.raldato.mlearning.data.manager.OfflineManager;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.download.UnzipTask;
import cn.com.raldato.mlearning.http.HttpUtils;
import cn.com.raldato.mlearning.jsbridge.WebConstants;
import cn.com.raldato.mlearning.util.DialogHelper;
import cn.com.raldato.mlearning.util.FileUtils;
import cn.com.raldato.mlearning.util.ZipUtil;
import cn.com.raldato.mlearning.util.prefs.SpPrefs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class SplashActivity extends BaseActivity {

    private OfflineConfig appConfig;
    /**
     * Both flags are filled by parseUpdateInfo from the version response and stay false until it
     * arrives.
     */
    private Boolean jsNeedUpdate = false;
    private Boolean appNeedUpdate = false;
    private Handler handler;
    /**
     * Posted 1500 ms after initData, and removed in onDestroy.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
        }
    };
    /**
     * When false, checkUpdate shows a maintenance dialog that finishes the activity instead of
     * moving on.
     */
    private Boolean serviceAvailable = true;
    private String appUrl = null;
    private String webUrl = null;
    private String webVersion = null;


    private void openMainPage() {

        SystemInfo info = SystemInfo.getInstance();
        MediaState mobileInfo = info.getState();
        Intent intent = null;
        // loggedIn is set to true by a successful login in AuthActivity. Otherwise the login page
        // opens in SimpleWebActivity.
        if (mobileInfo.getLoggedIn()) {
            intent = new Intent(SplashActivity.this, WebViewActivity.class);

        } else {
            intent = new Intent(SplashActivity.this, SimpleWebActivity.class);
            intent.putExtra("", "login.html");
        }

        startActivity(intent);
        // The splash is finished so it does not stay in the back stack.
        finish();

    }

    private void initData() {
        OfflineManager offlineManager = OfflineManager.getInstance(this);

        appConfig = offlineManager.getOfflineConfig();

        // The response only stores flags. Navigation waits for checkRunnable, so if no reply comes
        // within 1.5 s both flags are still false and the main page opens.
        HttpUtils.checkVersion((body, token) -> {
            this.parseUpdateInfo(body, token);
        });
        this.handler = new Handler();
        this.handler.postDelayed(this.checkRunnable, 1500);
    }

    private void parseUpdateInfo(String body, String token) {
        JSONObject object = JSON.parseObject(body);
        boolean jsNeedUpdate = object.getBooleanValue("jsNeedUpdate");
        this.appNeedUpdate = object.getBooleanValue("appNeedUpdate");
        this.appUrl = object.getString("appUrl");
        this.webUrl = object.getString("webUrl");
        this.jsNeedUpdate = jsNeedUpdate;
    }

    private void checkUpdate() {
        this.handler.removeCallbacks(this.checkRunnable);
        if (this.serviceAvailable) {
            // App update beats web update. Example: both flags true gives type 1 with appUrl, and
            // the offline config is cleared and saved first.
            if (this.appNeedUpdate || this.jsNeedUpdate) {
                String verUrl;
                int type;
                if (this.appNeedUpdate) {
                    type = 1;
                    verUrl = this.appUrl;
                    appConfig.setVersion(null);
                    appConfig.setEnabled(null);
                    OfflineManager.getInstance(this).save();
                } else {
                    appConfig.setVersion(webVersion);
                    appConfig.setEnabled("0");
                    type = 2;
                    verUrl = this.webUrl;
                }
                UpdateActivity.start(SplashActivity.this, verUrl, type);
            } else {
                openMainPage();
            }
        } else {

            DialogHelper.showDialog(this, "系统维护中···", this.getString(R.string.tips_message), null, null, new WebConstants.ResultCallback() {
                @Override
                public void accept(Object o) {
                    finish();
                }
            }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is treated as the overlay-permission screen. On API 23 and above,
        // canDrawOverlays decides which toast is shown.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean granted = Settings.canDrawOverlays(this);
                String message = granted ? "授权成功" : "未被授予权限，相关功能不可用";
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void prepareAssets() {
        // 以应用版本号判断是否需要重新释放内置资源
        String versionName = BuildConfig.VERSION_NAME + BuildConfig.VERSION_CODE;
        String prevVersionName = SpPrefs.getString(this.getApplicationContext(), "spdb_lastAppVersion", "0");

        // The default "0" never matches, so a first launch counts as a version change.
        boolean appVerChanged = prevVersionName == null || !versionName.equals(prevVersionName);
        String staticDir = this.getFilesDir().getPath() + File.separator + "spdbassets" + File.separator + "static";
        String indexPath = this.getFilesDir().getPath() + File.separator + "spdbassets" + File.separator + "index.html";
        String zipFilePath = this.getFilesDir().getPath() + File.separator + "assets.zip";
        String unzipDirPath = this.getFilesDir().getPath() + File.separator + "spdbassets";
        File staticDirFile = new File(staticDir);
        File indexFile = new File(indexPath);
        boolean isNotExist = !staticDirFile.exists() || !indexFile.exists();
        // On a version change or missing files, assets.zip is copied and unpacked synchronously,
        // then pdfjs.zip and ofdjs.zip are copied and each unpacked in the background into its own
        // folder. Otherwise the existing assets.zip is unpacked again in the background.
        if (appVerChanged || isNotExist) {
            FileUtils.copyAsset(this, "assets.zip", zipFilePath);
            ZipUtil.unzipQuietly(zipFilePath, unzipDirPath);// 解压assets.zip

            // 释放PDFJS
            String pdfjsZipFilePath = unzipDirPath + File.separator + "pdfjs.zip";
            FileUtils.copyAsset(this, "pdfjs.zip", pdfjsZipFilePath);
            // 释放OFDJS
            String ofdjsZipFilePath = unzipDirPath + File.separator + "ofdjs.zip";
            FileUtils.copyAsset(this, "ofdjs.zip", ofdjsZipFilePath);

            // 启动异步解压
            UnzipTask unzipTask1 = new UnzipTask(this);
            unzipTask1.execute(pdfjsZipFilePath, unzipDirPath + File.separator + "pdfjs");

            UnzipTask unzipTask2 = new UnzipTask(this);
            unzipTask2.execute(ofdjsZipFilePath, unzipDirPath + File.separator + "ofdjs");
        } else {
            // 异步解压缩
            UnzipTask unzipTask = new UnzipTask(this);
            unzipTask.execute(zipFilePath, unzipDirPath);
        }
        // The version is recorded once extraction has started, not after the background unpacking
        // ends.
        SpPrefs.putString(this.getApplicationContext(), "spdb_lastAppVersion", versionName);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // initData runs first, but the timer is posted to this main thread, so it cannot fire
        // until prepareAssets' synchronous extraction returns.
        initData();
        prepareAssets();


    }

    @Override
    protected void onDestroy() {
        // A check still pending must not open the next screen from a destroyed splash.
        this.handler.removeCallbacks(this.checkRunnable);
        super.onDestroy();
        finish();
    }
}
