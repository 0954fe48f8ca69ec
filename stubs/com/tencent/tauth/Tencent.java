// Stand-in for the QQ Connect SDK's Tencent class (com.tencent.tauth, not served by any registry here).
// A share is handed to the QQ app (com.tencent.mobileqq) as an ACTION_SEND intent started for a result;
// the QQ app's answer comes back through the activity's onActivityResult into onActivityResultData, which
// answers the share's IUiListener: RESULT_OK -> onComplete, RESULT_CANCELED -> onCancel, else onError.
// No app that takes the intent -> onError at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_SHARE = 10103;

    /** the listener of the share that waits for the QQ app's answer */
    private static IUiListener pending;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qzone");
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qzone");
    }

    private void send(Activity activity, Bundle params, IUiListener listener, String target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtras(params);
        intent.putExtra("app_id", appId);
        intent.putExtra("share_target", target);
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "summary", "targetUrl"}) {
            String value = params.getString(key);
            if (!TextUtils.isEmpty(value)) {
                if (text.length() > 0) text.append('\n');
                text.append(value);
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) listener.onError(new UiError(-6, "QQ未安装或版本过低", QQ_PACKAGE));
            return;
        }
        pending = listener;
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * Hands the QQ app's answer to the waiting share's listener (or to {@code listener} when none waits).
     *
     * @return false when requestCode is not a QQ share
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) return false;
        IUiListener target = pending != null ? pending : listener;
        pending = null;
        if (target == null) return true;
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(data == null ? null : data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError(resultCode, "分享失败", data == null ? null : data.toUri(0)));
        }
        return true;
    }
}
