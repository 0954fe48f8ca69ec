/*
 * Shares the same JSON payloads to Qzone, reusing the tencent instance from QqShareHandler. share
 * adds an Activity check, so a non-Activity context returns silently instead of failing at a cast.
 * It reports results under CHANNEL_QZONE with codes 1, 2 and 3, and it accepts a fourth action,
 * shareText. Audio and news send the image as a one-element list under imageUrl and call
 * shareToQzone. Text calls publishToQzone, while the image case calls shareToQQ with an extra
 * cflag of 1.
 */
package com.obratec.share.library.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.obratec.share.library.R;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.callback.ShareListener;
import com.obratec.share.library.util.ImageUtils;
import com.obratec.share.library.util.ToastUtils;

import java.util.ArrayList;

public class QzoneShareHandler extends QqShareHandler {

    public QzoneShareHandler(Context context) {
        super(context);
    }

    @Override
    public void share(String shareData, ShareListener shareListener) {
        if (shareData == null) return;
        if (context == null) return;
        // This check runs before parsing, so share never reaches the Activity casts with another
        // context type. The public share methods below still cast whatever context they are given.
        if (!(context instanceof Activity)) return;
        JSONObject jsonObject = JSON.parseObject(shareData);
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (shareListener != null) {
                    shareListener.onShareResult(ShareHandlerActivity.CHANNEL_QZONE, 1);
                }
                ToastUtils.showToast(context, "分享成功", true);
            }

            @Override
            public void onError(UiError uiError) {
                if(shareListener !=  null){
                    shareListener.onShareResult(ShareHandlerActivity.CHANNEL_QZONE, 2);
                }
                if (uiError != null){
                    ToastUtils.showToast(context, uiError.errorMessage, true);
                }
            }

            @Override
            public void onCancel() {
                if(shareListener !=  null){
                    shareListener.onShareResult(ShareHandlerActivity.CHANNEL_QZONE, 3);
                }
                ToastUtils.showToast(context, "取消分享", true);
            }
        };
        // Checked in this order: shareText, shareImage, shareAudio. Any other or missing action
        // falls to shareNews.
        String action = jsonObject.getString("action");
        if ("shareText".equals(action)) {
            shareText(jsonObject, context, listener);
        } else if ("shareImage".equals(action)){
            shareImage(jsonObject, context, listener);
        } else if("shareAudio".equals(action)) {
            shareAudio(jsonObject, context, listener);
        } else {
            shareNews(jsonObject, context, listener);
        }
    }

    @Override
    public void shareAudio(JSONObject jsonObject, Context context, IUiListener iUiListener) {
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("description");
        String imageUrl = jsonObject.getString("image");
        String targetUrl = jsonObject.getString("url");
        String flashUrl = jsonObject.getString("flashUrl");

        final Bundle params = new Bundle();
        // Unlike QqShareHandler.shareAudio, there is no http/https branch. Every image value goes
        // through resolveImagePath, and whatever it returns is added as the list's single element.
        String path = ImageUtils.resolveImagePath(imageUrl, context);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(path);
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // req_type stays 1, as in shareNews, so this bundle's keys differ from the news bundle
        // only by audio_url.
        params.putString("audio_url", flashUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone((Activity) context, params, iUiListener);
            }
        });
    }

    @Override
    public void shareImage(JSONObject jsonObject, Context context, IUiListener iUiListener) {
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("description");
        String imageUrl = jsonObject.getString("image");

        String path = ImageUtils.resolveImagePath(imageUrl, context);

        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", path);
        params.putString("title", title);
        params.putString("summary", summary);
        // Uses the same keys as QqShareHandler.shareImage plus cflag set to 1. The request still
        // goes through shareToQQ, not shareToQzone.
        params.putInt("cflag", 1);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, params, iUiListener);
            }
        });
    }

    @Override
    public void shareNews(JSONObject jsonObject, Context context, IUiListener iUiListener) {
        String title = jsonObject.getString("title");
        String summary = jsonObject.getString("description");
        String imageUrl = jsonObject.getString("image");
        String targetUrl = jsonObject.getString("url");

        final Bundle params = new Bundle();
        String path = ImageUtils.resolveImagePath(imageUrl, context);
        // This fallback tests the resolved path, not the raw image value as
        // QqShareHandler.shareNews does. It therefore also runs when resolveImagePath returns null
        // for an image value that was present.
        if (path == null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.pydxapp);
            path = ImageUtils.saveBitmapToFile(bm, context);
        }
        ArrayList<String> imageUrls = new ArrayList<>();
        // The list always holds exactly one element: the resolved path or the saved fallback.
        imageUrls.add(path);
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone((Activity) context, params, iUiListener);
            }
        });
    }

    /**
     * The text is sent under "summary" with req_type 3, and nothing else is set. A missing "text"
     * key therefore sends a null summary to publishToQzone.
     */
    public void shareText(JSONObject jsonObject, Context context, IUiListener iUiListener) {
        String content = jsonObject.getString("text");
        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", content);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tencent.publishToQzone((Activity) context, params, iUiListener);
            }
        });
    }
}
