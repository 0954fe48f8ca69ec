/*
 * Shares a JSON payload to QQ through the Tencent SDK. share parses the payload and builds one
 * IUiListener that reports CHANNEL_QQ with code 1, 2 or 3 and shows a toast. It then routes on the
 * "action" key to shareImage or shareAudio, and any other or missing action goes to shareNews.
 * Each of those methods reads its keys from the JSON object, fills a Bundle and posts
 * tencent.shareToQQ onto the context's UI thread. The context must therefore be an Activity, or
 * the cast throws ClassCastException. QzoneShareHandler inherits the tencent field and overrides
 * all four methods.
 */
package com.obratec.share.library.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obratec.share.library.R;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.util.ImageUtils;
import com.obratec.share.library.util.ShareConfig;
import com.obratec.share.library.util.ToastUtils;

public class QqShareHandler extends ShareHandler {

    /**
     * Created once in the constructor and reused for every share. It is protected so that
     * QzoneShareHandler can call shareToQzone and publishToQzone on the same instance.
     */
    protected Tencent tencent;

    public QqShareHandler(Context context) {
        super(context);
        // The app id lookup and the SDK instance both use the application context. The inherited
        // context field keeps the given context for the toasts and the Activity casts.
        tencent = Tencent.createInstance(ShareConfig.getAppId(context.getApplicationContext()), context.getApplicationContext());
    }

    public void share(String shareData, ShareListener sharedListener) {
        // A null payload or null context returns without calling the listener, so a caller waiting
        // on onShareResult gets no result at all.
        if (shareData == null) return;
        if (context == null) return;
        JSONObject jsonObject = JSON.parseObject(shareData);
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (sharedListener != null) {
                    // Result codes are 1 from onComplete, 2 from onError and 3 from onCancel, the
                    // same mapping the Qzone listener uses.
                    sharedListener.onShareResult(ShareHandlerActivity.CHANNEL_QQ, 1);
                }
                ToastUtils.showToast(context, "分享成功", true);
            }

            @Override
            public void onError(UiError uiError) {
                if(sharedListener !=  null){
                    sharedListener.onShareResult(ShareHandlerActivity.CHANNEL_QQ, 2);
                }
                // A null UiError still reports code 2 but shows no toast.
                if (uiError != null){
                    ToastUtils.showToast(context, uiError.errorMessage, true);
                }
            }

            @Override
            public void onCancel() {
                if(sharedListener !=  null){
                    sharedListener.onShareResult(ShareHandlerActivity.CHANNEL_QQ, 3);
                }
                ToastUtils.showToast(context, "取消分享", true);
            }
        };
        // fastjson's getString returns null for a missing key, and null matches neither literal,
        // so a payload without an action is shared as news.
        String action = jsonObject.getString("action");
        if ("shareImage".equals(action)){
            shareImage(jsonObject, context, listener);
        } else if("shareAudio".equals(action)) {
            shareAudio(jsonObject, context, listener);
        } else {
            shareNews(jsonObject, context, listener);
        }
    }

    public void shareAudio(JSONObject jsonObject,
                               final Context context,
                               final IUiListener iUiListener) {
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("description");
        String imageUrl = jsonObject.getString("image");
        String targetUrl = jsonObject.getString("url");
        String flashUrl = jsonObject.getString("flashUrl");

        final Bundle params = new Bundle();
        params.putInt("req_type", 2);
        // Only an http or https value is passed through as imageUrl. Anything else, such as a file
        // path, goes through ImageUtils.resolveImagePath and is sent as imageLocalUrl.
        if (URLUtil.isHttpUrl(imageUrl) || URLUtil.isHttpsUrl(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }else {
            String path = ImageUtils.resolveImagePath(imageUrl, context);
            params.putString("imageLocalUrl", path);
        }
        params.putString("audio_url", flashUrl);
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // params is final and fully built before the post, so the runnable only reads it
                // on the UI thread.
                tencent.shareToQQ((Activity) context, params, iUiListener);
            }
        });
    }

    public void shareImage(JSONObject jsonObject,
                           final Context context,
                           final IUiListener iUiListener) {
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("description");
        String imageUrl = jsonObject.getString("image");

        // Unlike the audio and news paths, this path resolves the value locally even when it is an
        // http or https address, and it sends only imageLocalUrl.
        String path = ImageUtils.resolveImagePath(imageUrl, context);

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", path);
        params.putString("title", title);
        params.putString("summary", summary);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, params, iUiListener);
            }
        });
    }

    public void shareNews(JSONObject jsonObject,
                          final Context context,
                          final IUiListener iUiListener) {
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("description");
        String imageUrl = jsonObject.getString("image");
        String targetUrl = jsonObject.getString("url");

        final Bundle params = new Bundle();
        // Only a missing image key triggers this fallback. The bundled pydxapp drawable is decoded
        // and written out by saveBitmapToFile, and whatever that returns passes through the same
        // http/https check below. A file path therefore ends up under imageLocalUrl.
        if (imageUrl == null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.pydxapp);
            imageUrl = ImageUtils.saveBitmapToFile(bm, context);
        }
        params.putInt("req_type", 1);
        if (URLUtil.isHttpUrl(imageUrl) || URLUtil.isHttpsUrl(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }else {
            String path = ImageUtils.resolveImagePath(imageUrl, context);
            params.putString("imageLocalUrl", path);
        }
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, params, iUiListener);
            }
        });
    }
}
