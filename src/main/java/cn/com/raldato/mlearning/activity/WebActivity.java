/*
 * Hosts the app's main web UI in an AgentWeb WebView. The page loads from the unzipped offline
 * bundle, or from the packaged asset page, with the user's token, and page scripts get a JsBridge
 * object. A native video player sits over the WebView and can enter picture-in-picture. Update
 * checks go through CheckUpdateService: its broadcast carries JSON that showUpdatePrompt turns
 * into a dialog, and accepting passes the fields to UpdateActivity.checkUpdate. Deep links, share
 * results, PiP changes, playback completion and foreground/background changes are pushed to the
 * page by calling named JS functions with NactiveToJsUtils results. The firstLoad flag splits
 * deep-link handling between the first onPageFinished call and later onNewIntent calls.
 */
package cn.com.raldato.mlearning.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.raldato.mlearning.R;
import cn.com.raldato.mlearning.jsbridge.ActivityResultHandler;
import cn.com.raldato.mlearning.jsbridge.CustomWebViewClient;
import cn.com.raldato.mlearning.jsbridge.JsBridge;
import cn.com.raldato.mlearning.common.NactiveToJsUtils;
import cn.com.raldato.mlearning.data.model.OfflineConfig;
import cn.com.raldato.mlearning.data.manager.OfflineManager;
import cn.com.raldato.mlearning.data.manager.SystemInfo;
import cn.com.raldato.mlearning.data.manager.UserManager;
import cn.com.raldato.mlearning.common.AssetUtils;
import cn.com.raldato.mlearning.common.CrashLogger;
import cn.com.raldato.mlearning.util.ActivityHelper;
import cn.com.raldato.mlearning.util.ToastUtil;
import cn.com.raldato.mlearning.util.share.ShareStatusReporter;
import cn.com.raldato.mlearning.service.CheckUpdateService;
import cn.com.raldato.mlearning.view.dialog.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorneno.tool.SPDBPushReceiver;
import com.lorneno.web.AgentWeb;
import com.lorneno.web.DefaultWebClient;
import com.lorneno.web.WebChromeClient;
import com.lorneno.web.WebViewClient;

import video.player.controller.VideoController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class WebActivity extends BaseActivity {
    private RelativeLayout container;
    public AgentWeb agentWeb;
    private LoadingDialog loadingDialog;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it for
     * the 2000 ms double-press exit.
     */
    private long lastBackTime = 0;
    /**
     * Stays true until the first page finishes loading; while true, onNewIntent ignores intents
     * and onPageFinished still has the pending deep link to deliver.
     */
    private boolean firstLoad = true;
    /**
     * Non-null only while in picture-in-picture; it is registered on entry and unregistered on
     * exit.
     */
    private BroadcastReceiver pipReceiver;
    private VideoController videoController;
    /**
     * Source of the current video; it is reported to the page on completion and then reset to "".
     */
    private String currentSrc;
    /**
     * Parsed update broadcast; the keys read are appUpdate, webUpdate, appUrl, webUrl and
     * webVersion.
     */
    private JSONObject updateInfo;
    /**
     * Kept so that a newer update broadcast dismisses the previous dialog before a new one is
     * shown.
     */
    private AlertDialog updateDialog;
    private ActivityResultHandler activityResultHandler;
    private UserManager userManager;
    private IntentFilter filter;
    public VideoView videoView;
    private JsBridge jsBridge;

    public static void start(Context mContext, Activity activity) {
        launch(mContext, activity, false);
    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the current task before this activity starts, and
     * the calling activity is finished as well. The "reloadWebView" action set here is the one
     * onNewIntent handles by clearing the web cache and reloading.
     */
    public static void launch(Context mContext, Activity activity, boolean reload) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (reload) {
            intent.setAction("reloadWebView");
        }
        mContext.startActivity(intent);
        activity.finish();
    }

    /**
     * 更新检查
     */
    private void startUpdateCheck() {
        // Passes the fields of the last update broadcast unchanged; which download runs is decided
        // in checkUpdate.
        UpdateActivity.checkUpdate(
                this,
                this.updateInfo.getBoolean("appUpdate"),
                this.updateInfo.getBoolean("webUpdate"),
                this.updateInfo.getString("appUrl"),
                this.updateInfo.getString("webUrl"),
                this.updateInfo.getString("webVersion")
        );
    }

    /**
     * On the first finished page only, it hides the loading dialog and delivers any deep link
     * waiting in SystemInfo. The link is then cleared so it is not sent twice.
     */
    private WebViewClient pageClient = new CustomWebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (firstLoad) {
                firstLoad = false;
                hideLoading();
                SystemInfo systemInfo = SystemInfo.getInstance();
                Uri uri = systemInfo.getState().getDeepLink();
                if (uri != null) {
                    agentWeb.getJsAccessEntrace().quickCallJs("DeepLink", NactiveToJsUtils.JSResult.getSuc(null, uri.toString()), null);
                    // Passes the intent this activity was started with, not the page URL.
                    SPDBPushReceiver.handleClickIntent(WebActivity.this, getIntent());
                    systemInfo.getState().setDeepLink(null);
                }
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    // 分享结果回传给页面
    BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calls the JS function named by EXTRA_FUNCTION with the EXTRA_MESSAGE text as its
            // argument.
            agentWeb.getJsAccessEntrace().quickCallJs(intent.getStringExtra(ShareStatusReporter.EXTRA_FUNCTION),
                    intent.getStringExtra(ShareStatusReporter.EXTRA_MESSAGE));
        }
    };

    // 创建广播接收器
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Intent中的信息
            String message = intent.getStringExtra("cn.com.raldato.mlearning.MESSAGE");
            // 更新UI
            WebActivity.this.updateInfo = JSON.parseObject(message);
            // showUpdatePrompt reads appUpdate from the updateInfo just parsed, so this assignment
            // must come first.
            WebActivity.this.showUpdatePrompt();
        }
    };

    // 页面或回到前台时请求检查更新
    BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired by the local "my-event" broadcast that notifyForeground sends in mode 1, so
            // the update check runs again when the page reports mode 1.
            startService(new Intent(WebActivity.this, CheckUpdateService.class));
        }
    };

    /**
     * Reads the token from userManager, so onCreate assigns userManager first. The page scripts
     * reach the bridge under the global name "lornenoAndroidNativeBridge".
     */
    private void initWeb() {
        setContentView(R.layout.activity_web);
        container = findViewById(R.id.container);
        // The -1, -1 layout parameters are MATCH_PARENT in both directions, so the WebView fills
        // the container.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new RelativeLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(chromeClient)
                .setWebViewClient(pageClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .interceptUnkownUrl()
                .createAgentWeb()
                .readyWithToken(this.userManager.getUserInfo().getToken())
                .go(resolveUrl());
        agentWeb.getJsInterfaceHolder().addJavaObject("lornenoAndroidNativeBridge", jsBridge = new JsBridge(agentWeb, this, null));
        this.activityResultHandler = new ActivityResultHandler(this.agentWeb, this);
    }

    /**
     * A true appUpdate gives the App wording, and anything else gives the resource-bundle wording;
     * a null value would throw when unboxed in the ternary. Cancel only closes the dialog, while
     * OK closes it and calls startUpdateCheck.
     */
    private void showUpdatePrompt() {
        if (this.updateDialog != null) {
            this.updateDialog.dismiss();
        }
        Boolean appUpdate = this.updateInfo.getBoolean("appUpdate");
        String message = "有新版" + (appUpdate ? "App" : "资源包");
        message += "，是否下载";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startUpdateCheck();
                    }
                });
        builder.setNegativeButton(
                "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        this.updateDialog = builder.create();
        this.updateDialog.show();
        // getButton is called after show() because AlertDialog creates its buttons only when the
        // dialog is shown.
        this.updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419BF9"));
        this.updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#419BF9"));
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps' broadcasts
     * are not delivered to it. Older versions use the two-argument form.
     */
    private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * The dialog is created once, non-cancelable, and reused on later calls.
     */
    public void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, false);
        }
        this.loadingDialog.show();
    }

    /**
     * 加入画中画控制动作
     */
    void addPipAction(final int resId, String title, final int actionCode, int requestCode) {
        ArrayList<RemoteAction> actions = new ArrayList<>();
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        Rational aspectRatio = new Rational(16, 9);
        int[] wh = this.videoView.getVideoSize();
        if (wh[0] > 0 && wh[1] > 0) {
            aspectRatio = new Rational(wh[0], wh[1]);
        }
        builder.setAspectRatio(aspectRatio).build();

        Intent intent = new Intent("media_control").putExtra("control_type", actionCode);
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        Icon icon = Icon.createWithResource(this, resId);
        RemoteAction action = new RemoteAction(icon, title, title, pendingIntent);
        actions.add(action);
        builder.setActions(actions);
        setPictureInPictureParams(builder.build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // activityResultHandler is created in initWeb; the check covers results that arrive before
        // it exists.
        if (this.activityResultHandler != null) {
            this.activityResultHandler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The first update check starts as soon as the activity is created; results come back
        // through updateReceiver.
        startService(new Intent(this, CheckUpdateService.class));
        ActivityHelper.prepare(this);
        this.userManager = UserManager.getInstance(this);
        showLoading();
        initWeb();
        // 方法: 自定义filter
        this.filter = new IntentFilter();
        this.filter.addAction("cn.com.raldato.mlearnging.CheckUpdateBroadCast");
        // 注册广播接收器
        registerInternalReceiver(this.updateReceiver, this.filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(shareReceiver, new IntentFilter(ShareStatusReporter.ACTION_SHARE_RESULT));
        LocalBroadcastManager.getInstance(this).registerReceiver(checkUpdateReceiver, new IntentFilter("my-event"));
        VideoViewConfig.Builder playerBuilder = VideoViewConfig.newBuilder();
        playerBuilder.setPlayerFactory(video.player.engine.factory.PlayerFactory.create());
        playerBuilder.setAdaptCutout(false);
        // The player config is global and is set before the player view is wired up below.
        VideoViewManager.setConfig(playerBuilder.build());

        // Any exception during player setup is ignored, so the web page still loads; onResume and
        // onStop check videoView for null.
        try {
            videoView = findViewById(R.id.player);
            videoController = new VideoController(this);
            videoController.setMarker("000OOO", false);
            videoView.setVideoController(videoController);
            videoView.bringToFront();
            // The player stays hidden until playVideo makes it visible.
            videoView.setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        // Undoes the registrations made in onCreate; pipReceiver is handled in
        // onPictureInPictureModeChanged instead.
        this.unregisterReceiver(this.updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkUpdateReceiver);
        jsBridge.onDestroy();
    }

    /**
     * AgentWeb handles the key first, for example going back in page history. When the WebView
     * cannot go back, two back presses within 2000 ms finish the activity. For example, presses at
     * 0 and 1500 ms exit, while presses at 0 and 2500 ms only show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        if (!agentWeb.getWebCreator().getWebView().canGoBack()) {
            long ms = System.currentTimeMillis();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (ms - this.lastBackTime < 2000L) {
                    finish();
                } else {
                    ToastUtil.showShort(this, "再按一次返回键退出");
                    this.lastBackTime = System.currentTimeMillis();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 非首次打开，才去处理。初次打开时，已经在页面加载完成时处理。
        if (firstLoad || intent == null) {
            return;
        }
        String action = intent.getAction();
        // ACTION_VIEW passes the link URI to the page's DeepLink function. "reloadWebView", set by
        // launch, clears the web cache and reloads, for example after a new resource bundle is
        // unzipped.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            agentWeb.getJsAccessEntrace().quickCallJs("DeepLink", NactiveToJsUtils.JSResult.getSuc(null, uri.toString()), null);
            SPDBPushReceiver.handleClickIntent(this, intent);
        } else if ("reloadWebView".equals(action)) {
            agentWeb.clearWebCache();
            agentWeb.getWebCreator().getWebView().reload();
        }
    }

    @Override
    protected void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The same boolean is sent under two keys, together with the player position, to the
        // page's openVideoPlayer function.
        Map<String, Object> data = new HashMap<>();
        data.put("type", "pictureInPictureModeChanged");
        data.put("onPictureInPictureModeChanged", isInPictureInPictureMode);
        data.put("isInPictureInPictureMode", isInPictureInPictureMode);
        data.put("currentTime", this.videoView.getCurrentPosition());
        agentWeb.getJsAccessEntrace().quickCallJs("openVideoPlayer", NactiveToJsUtils.JSResult.getSuc(null, data), null);

        if (isInPictureInPictureMode) {
            this.pipReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    if (intent == null || !"media_control".equals(intent.getAction())) {
                        return;
                    }
                    int controlType = intent.getIntExtra("control_type", 0);
                    switch (controlType) {
                        // 播放
                        case 1:
                            videoView.start();
                            break;
                        // 暂停
                        case 2:
                            videoView.pause();
                            break;
                        // 重播
                        case 3:
                            videoView.replay(true);
                            break;
                    }
                }
            };
            // The filter action matches the intents that addPipAction puts into its
            // PendingIntents.
            registerInternalReceiver(this.pipReceiver, new IntentFilter("media_control"));
        } else {
            // Pairs with the registration made when PiP was entered, then drops the reference.
            unregisterReceiver(this.pipReceiver);
            this.pipReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
        if (this.videoView != null) {
            // The player is hidden on every resume, and onStop has already released it, so after
            // coming back the page shows without video.
            this.videoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.videoView != null) {
            videoView.release();
        }
    }

    public void stopVideo() {
        this.videoView.release();
        this.videoView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing below Android O or when PiP is already active. The aspect ratio comes first
     * from the video's own size, then from the caller's width and height, and otherwise is 16:9.
     * For example, a 0x0 video size with width 1280 and height 720 gives 1280:720.
     */
    public void enterPip(int width, int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 无画中画
            return;
        } else if (isInPictureInPictureMode()) { // 已处于画中画模式
            return;
        } else {
            PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
            int[] wh = this.videoView.getVideoSize();
            Rational aspectRatio = new Rational(16, 9);
            if (wh[0] > 0 && wh[1] > 0) {
                aspectRatio = new Rational(wh[0], wh[1]);
            } else if (width > 0 && height > 0) {
                aspectRatio = new Rational(width, height);
            }
            builder.setAspectRatio(aspectRatio).build();
            enterPictureInPictureMode(builder.build());
        }
    }

    /**
     * When AssetUtils returns no index path, the missing cache is reported to CrashLogger with the
     * user's token and the packaged asset page is loaded. Otherwise the config version is appended
     * directly to the path with no separator.
     */
    public String resolveUrl() {
        OfflineConfig config = OfflineManager.getInstance(this).getOfflineConfig();
        String path = AssetUtils.getIndexPath(this);
        if (path == null) {
            String errorMsg = "该用户未使用缓存资源！";
            CrashLogger.report(this.userManager.getUserInfo().getToken(), this, errorMsg);
            return "file:///android_asset/index.html";
        } else {
            return "file://" + path + config.getVersion();
        }
    }

    /**
     * A player that has completed is released and given its controller again before it is reused.
     * The start position is unboxed from currentTime, so it must not be null.
     */
    public void playVideo(String src, Long currentTime, boolean enablePIP, int pipWidth, int pipHeight) {
        if (videoView.getCurrentPlayState() == VideoView.STATE_PLAYBACK_COMPLETED) {
            videoView.release();
            videoView.setVideoController(this.videoController);
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setUrl(src);
        this.currentSrc = src;

        videoView.skipPositionWhenPlay(currentTime.intValue());
        videoView.start();
        // Clearing the listeners first keeps exactly one state listener on the shared player.
        videoView.clearOnStateChangeListeners();
        videoView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Each state swaps the PiP button: playing shows pause, paused shows play, and
                // completed tells the page and shows replay.
                switch (playState) {
                    case VideoView.STATE_PLAYING: // 播放中
                        addPipAction(R.drawable.dkplayer_ic_action_pause, "暂停", 2, 2);
                        break;
                    case VideoView.STATE_PAUSED: // 暂停播放
                        addPipAction(R.drawable.dkplayer_ic_action_play_arrow, "播放", 1, 1);
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED: // 播放完成
                        Map<String, Object> data = new HashMap<>();
                        data.put("type", "androidPlayerState");
                        data.put("state", "complete");
                        data.put("src", currentSrc);
                        String json = NactiveToJsUtils.JSResult.getSuc(null, data);
                        agentWeb.getJsAccessEntrace().quickCallJs("openVideoPlayer", json, null);
                        currentSrc = "";

                        addPipAction(R.drawable.dkplayer_ic_action_replay, "重新播放", 3, 3);
                        break;
                }
            }
        });

        // PiP is requested only after playback has started, so the video size can set the aspect
        // ratio.
        if (enablePIP) {
            enterPip(pipWidth, pipHeight);
        }
    }

    /**
     * Mode 1 sends the local "my-event" broadcast, which makes checkUpdateReceiver restart
     * CheckUpdateService. Every mode reports its status and the time in seconds to
     * ForeAndBackMonitor; for example, now = 65000 is sent as 65.
     */
    public void notifyForeground(int mode, Long now) {
        if (mode == 1) {
            Intent intent = new Intent("my-event");
            intent.putExtra("message", "data");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        Map<String, java.io.Serializable> data = new HashMap<>();
        data.put("status", mode);
        data.put("time", now / 1000);
        if (agentWeb != null) {
            String json = NactiveToJsUtils.JSResult.getSuc(null, data);
            agentWeb.getJsAccessEntrace().quickCallJs("ForeAndBackMonitor", json, null);
        }
    }
}
