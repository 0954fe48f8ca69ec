/*
 * Shares a JSON payload to QZone by reusing the QQ handler's SDK instance and overriding its
 * routing and share builders. share requires an Activity context and builds a listener that
 * reports QZone status codes and toasts. It then dispatches on the action field to a text, image
 * or audio share, with news as the default. Text posts use publishToQzone, audio and news use
 * shareToQzone with an image list, and image shares go through shareToQQ with cflag set.
 */
package com.obratec.share.library.channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obratec.share.library.R;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.util.ImageUtils;
import com.obratec.share.library.util.ToastUtils;

import java.util.ArrayList;

/**
 * 通过QQ空间进行分享
 */

public class ShareByQZone extends ShareByQQ {

    public ShareByQZone(Context context) {
        // Reuses the QQ constructor, so the Tencent instance is created in the same way.
        super(context);
    }

    @Override
    public void share(String data, final ShareListener listener) {
        if (data == null) {
            return;
        }
        // Unlike the QQ handler, this rejects a non-Activity context, so the Activity casts in the
        // share methods cannot fail when they are reached through share.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        JSONObject jsonObject = JSONObject.parseObject(data);
        // channel 16 = QZone; status 1 = success, 2 = failure, 3 = cancel
        IUiListener callBack = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (listener != null) {
                    // The status codes match the QQ handler; only the channel differs.
                    listener.onShareResult(ShareHandlerActivity.CHANNEL_QZONE, 1);
                }
                ToastUtils.showToast(context, "分享成功", true);
            }

            @Override
            public void onError(UiError error) {
                if (listener != null) {
                    listener.onShareResult(ShareHandlerActivity.CHANNEL_QZONE, 2);
                }
                // A null error still reports status 2 but shows no toast.
                if (error != null) {
                    ToastUtils.showToast(context, error.errorMessage, true);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareResult(ShareHandlerActivity.CHANNEL_QZONE, 3);
                }
                ToastUtils.showToast(context, "取消分享", true);
            }
        };

        // A missing or unknown action falls through to shareNews.
        String action = jsonObject.getString("action");
        if ("shareText".equals(action)) {
            shareText(jsonObject, context, callBack);
        } else if ("shareImage".equals(action)) {
            shareImage(jsonObject, context, callBack);
        } else if ("shareAudio".equals(action)) {
            shareAudio(jsonObject, context, callBack);
        } else {
            shareNews(jsonObject, context, callBack);
        }

    }

    /**
     * Text-only post goes through publishToQzone, with the text sent as the summary.
     */
    public void shareText(JSONObject data, final Context context, final IUiListener callback) {
        String text = data.getString("text");
        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", text);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                mTencent.publishToQzone((Activity) context, params, callback);
            }
        });
    }

    @Override
    public void shareAudio(JSONObject data, final Context context, final IUiListener callback) {
        String title = data.getString("title");
        String description = data.getString("description");
        String image = data.getString("image");
        String url = data.getString("url");
        String flashUrl = data.getString("flashUrl");
        final Bundle params = new Bundle();
        // Unlike the QQ audio share, every image, remote or local, goes through resolveImagePath.
        image = ImageUtils.resolveImagePath(image, context);
        final ArrayList<String> imageUrls = new ArrayList<>();
        // The path is added as returned; unlike shareNews, there is no fallback image here.
        imageUrls.add(image);
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putString("audio_url", flashUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                mTencent.shareToQzone((Activity) context, params, callback);
            }
        });
    }

    @Override
    public void shareImage(JSONObject data, final Context context, final IUiListener callback) {
        String title = data.getString("title");
        String description = data.getString("description");
        String image = data.getString("image");
        // Every image, remote or local, is resolved before it is sent as imageLocalUrl.
        image = ImageUtils.resolveImagePath(image, context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", image);
        params.putString("title", title);
        params.putString("summary", description);
        params.putInt("cflag", 1);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread; the Activity cast here was already checked by share.
                mTencent.shareToQQ((Activity) context, params, callback);
            }
        });
    }

    @Override
    public void shareNews(JSONObject data, final Context context, final IUiListener callback) {
        String title = data.getString("title");
        String description = data.getString("description");
        String image = data.getString("image");
        String url = data.getString("url");
        final Bundle params = new Bundle();
        // resolveImagePath runs first, so the fallback below covers both a missing image and a null
        // result from resolveImagePath.
        image = ImageUtils.resolveImagePath(image, context);
        if (image == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.pydxapp);
            // The saved fallback path goes into the list as is, without another resolveImagePath pass.
            image = ImageUtils.saveBitmapToFile(bitmap, context);
        }
        final ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(image);
        // req_type 1 with targetUrl gives the same bundle shape as the audio share, without
        // audio_url.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", url);
        params.putStringArrayList("imageUrl", imageUrls);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Uses the same UI-thread posting as the other share methods, but through
                // shareToQzone.
                mTencent.shareToQzone((Activity) context, params, callback);
            }
        });
    }
}
