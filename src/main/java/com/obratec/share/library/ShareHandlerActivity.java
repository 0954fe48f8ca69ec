package com.obratec.share.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.channel.ShareByEmail;
import com.obratec.share.library.channel.ShareBySms;
import com.obratec.share.library.channel.ShareBySystem;
import com.obratec.share.library.handler.QqShareHandler;
import com.obratec.share.library.handler.QzoneShareHandler;
import com.obratec.share.library.handler.ShareHandler;
import com.obratec.share.library.handler.WeChatShare;
import com.obratec.share.library.util.PackageUtils;
import com.obratec.share.library.util.ToastUtils;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Started by ShareActivityLauncher with {@link #EXTRA_SHOW_CHANNEL} and {@link #EXTRA_SHARE_DATA} (the page's
 * JSON). Runs the channel's handler and finishes with RESULT_OK and the extras {@link #EXTRA_SHOW_CHANNEL},
 * {@link #EXTRA_SHARE_STATUS} (1 shared, 2 failed, 3 cancelled).
 */
public class ShareHandlerActivity extends Activity implements ShareListener {

    public static final String EXTRA_SHOW_CHANNEL = "extra_show_channel";
    public static final String EXTRA_SHARE_DATA = "extra_share_data";
    public static final String EXTRA_SHARE_STATUS = "extra_share_status";

    // channel flags; WeChat's scene (session / timeline) comes from the share data
    public static final int CHANNEL_WEIXIN_FRIEND = 1;
    public static final int CHANNEL_WEIXIN_CIRCLE = 2;
    public static final int CHANNEL_QQ = 8;
    public static final int CHANNEL_QZONE = 16;
    public static final int CHANNEL_SYSTEM = 32;
    public static final int CHANNEL_SMS = 64;
    public static final int CHANNEL_EMAIL = 128;

    private int channel;
    private ShareHandler handler;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getIntExtra(EXTRA_SHOW_CHANNEL, -1);
        final String data = getIntent().getStringExtra(EXTRA_SHARE_DATA);
        if (savedInstanceState != null) return; // recreated while the other app is open: the share runs already
        if ((channel == CHANNEL_QQ || channel == CHANNEL_QZONE) && !PackageUtils.isQQInstalled(this)) {
            ToastUtils.showToast(this, "分享失败，请先安装QQ客户端", true);
            onShareResult(channel, 2);
            return;
        }
        handler = createHandler(channel);
        if (handler == null || data == null) {
            onShareResult(channel, 2);
            return;
        }
        if (handler instanceof WeChatShare) {
            ((WeChatShare) handler).register();
            handler.share(data, this); // sends from its own task
        } else if (handler instanceof QqShareHandler) {
            // images may be downloaded first; the handler posts the QQ call to the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.share(data, ShareHandlerActivity.this);
                    } catch (RuntimeException e) {
                        onShareResult(channel, 2);
                    }
                }
            }).start();
        } else {
            handler.share(data, this);
        }
    }

    private ShareHandler createHandler(int channel) {
        switch (channel) {
            case CHANNEL_WEIXIN_FRIEND:
            case CHANNEL_WEIXIN_CIRCLE:
                return new WeChatShare(this, channel);
            case CHANNEL_QQ:
                return new QqShareHandler(this);
            case CHANNEL_QZONE:
                return new QzoneShareHandler(this);
            case CHANNEL_SYSTEM:
                return new ShareBySystem(this);
            case CHANNEL_SMS:
                return new ShareBySms(this);
            case CHANNEL_EMAIL:
                return new ShareByEmail(this);
            default:
                return null;
        }
    }

    /** the result of the channel: returned to the starting activity, which gets it in onActivityResult */
    @Override
    public void onShareResult(final int channel, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finished) return;
                finished = true;
                Intent result = new Intent();
                result.putExtra(EXTRA_SHOW_CHANNEL, channel);
                result.putExtra(EXTRA_SHARE_STATUS, status);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the QQ app's answer goes to the handler's listener, which reports through onShareResult
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        onShareResult(channel, 3);
    }

    @Override
    protected void onDestroy() {
        if (handler instanceof WeChatShare) ((WeChatShare) handler).unregister();
        super.onDestroy();
    }

    @Override
    public void onComplete(Object response) {
        onShareResult(channel, 1);
    }

    @Override
    public void onError(UiError error) {
        onShareResult(channel, 2);
    }

    @Override
    public void onCancel() {
        onShareResult(channel, 3);
    }
}
