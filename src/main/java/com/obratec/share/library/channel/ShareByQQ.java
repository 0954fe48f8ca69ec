/*
 * Shares a JSON payload to QQ through the Tencent SDK. share parses the payload and builds one
 * listener that maps SDK outcomes to listener status codes and toasts. It then routes on the
 * action field to an image, audio or news share, with news as the default. Each share method fills
 * a Bundle of SDK keys and posts the shareToQQ call to the UI thread, so the context must be an
 * Activity.
 */
package com.obratec.share.library.channel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obratec.share.library.R;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.handler.ShareHandler;
import com.obratec.share.library.util.ImageUtils;
import com.obratec.share.library.util.ShareConfig;
import com.obratec.share.library.util.ToastUtils;

/**
 * 通过QQ进行分享
 */

public class ShareByQQ extends ShareHandler {

    /**
     * Protected so that subclasses reuse the same SDK instance, which is created once per handler
     * from the app id in ShareConfig.
     */
    protected Tencent mTencent;

    public ShareByQQ(Context context) {
        super(context);
        // Both the app id lookup and the SDK instance use the application context rather than the
        // context that was passed in.
        mTencent = Tencent.createInstance(ShareConfig.getAppId(context.getApplicationContext()), context.getApplicationContext());
    }

    @Override
    public void share(String data, final ShareListener listener) {
        if (data == null) {
            return;
        }
        // A null payload or a null context returns silently, without notifying the listener.
        if (context == null) {
            return;
        }
        JSONObject jsonObject = JSONObject.parseObject(data);
        // channel 8 = QQ; status 1 = success, 2 = failure, 3 = cancel
        IUiListener callBack = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (listener != null) {
                    // Status 1 marks success; the success toast shows whether or not a listener is
                    // set.
                    listener.onShareResult(ShareHandlerActivity.CHANNEL_QQ, 1);
                }
                ToastUtils.showToast(context, "分享成功", true);
            }

            @Override
            public void onError(UiError error) {
                if (listener != null) {
                    listener.onShareResult(ShareHandlerActivity.CHANNEL_QQ, 2);
                }
                // When the SDK passes no error, no toast is shown, but status 2 is still reported.
                if (error != null) {
                    ToastUtils.showToast(context, error.errorMessage, true);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareResult(ShareHandlerActivity.CHANNEL_QQ, 3);
                }
                ToastUtils.showToast(context, "取消分享", true);
            }
        };

        // Any action other than shareImage or shareAudio, including a missing one, falls back to a
        // news share.
        String action = jsonObject.getString("action");
        if ("shareImage".equals(action)) {
            shareImage(jsonObject, context, callBack);
        } else if ("shareAudio".equals(action)) {
            shareAudio(jsonObject, context, callBack);
        } else {
            shareNews(jsonObject, context, callBack);
        }
    }

    /**
     * Audio share with req_type 2. flashUrl becomes audio_url and url becomes the click-through
     * target.
     */
    public void shareAudio(JSONObject data, final Context context, final IUiListener callback) {
        String title = data.getString("title");
        String description = data.getString("description");
        String image = data.getString("image");
        String url = data.getString("url");
        // A missing key gives null from getString, so audio_url is then null.
        String flashUrl = data.getString("flashUrl");
        final Bundle params = new Bundle();
        params.putInt("req_type", 2);
        // http/https images are sent as imageUrl; anything else is treated as local and run
        // through resolveImagePath.
        if (URLUtil.isHttpUrl(image) || URLUtil.isHttpsUrl(image)) {
            params.putString("imageUrl", image);
        } else {
            image = ImageUtils.resolveImagePath(image, context);
            params.putString("imageLocalUrl", image);
        }
        params.putString("audio_url", flashUrl);
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", description);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Requires an Activity context, because the cast throws ClassCastException for any
                // other context.
                mTencent.shareToQQ((Activity) context, params, callback);
            }
        });
    }

    /**
     * Image-only share with req_type 5; the title and summary travel with the image.
     */
    public void shareImage(JSONObject data, final Context context, final IUiListener callback) {
        String title = data.getString("title");
        String description = data.getString("description");
        String image = data.getString("image");
        // Image shares always pass through resolveImagePath, even for remote URLs, and send only
        // imageLocalUrl.
        image = ImageUtils.resolveImagePath(image, context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", image);
        params.putString("title", title);
        params.putString("summary", description);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                mTencent.shareToQQ((Activity) context, params, callback);
            }
        });
    }

    /**
     * Link share with req_type 1, in which url is the target the share opens.
     */
    public void shareNews(JSONObject data, final Context context, final IUiListener callback) {
        String title = data.getString("title");
        String description = data.getString("description");
        String image = data.getString("image");
        String url = data.getString("url");
        final Bundle params = new Bundle();
        // With no image in the payload, the bundled app drawable is saved to a file and used
        // instead.
        if (image == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.pydxapp);
            image = ImageUtils.saveBitmapToFile(bitmap, context);
        }
        params.putInt("req_type", 1);
        if (URLUtil.isHttpUrl(image) || URLUtil.isHttpsUrl(image)) {
            params.putString("imageUrl", image);
        } else {
            // The saved fallback file is not http, so it also goes through resolveImagePath.
            params.putString("imageLocalUrl", ImageUtils.resolveImagePath(image, context));
        }
        params.putString("title", title);
        params.putString("targetUrl", url);
        params.putString("summary", description);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                mTencent.shareToQQ((Activity) context, params, callback);
            }
        });
    }

}
