/*
 * Opens the share screen of the share library for QQ, Qzone or WeChat. An empty or null shareData
 * returns without launching anything. Both methods pass the raw JSON string and the same value,
 * 20112, to the launcher.
 */
package cn.com.raldato.mlearning.utils.share;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obratec.share.library.ShareHandlerActivity;
import com.obratec.share.library.util.ShareActivityLauncher;

public class ShareUtils {

    public static void QQShare(Activity activity,String shareData) {
        if (TextUtils.isEmpty(shareData))return;
        // Input that is not valid JSON throws here.
        JSONObject bean = JSONObject.parseObject(shareData);
        int shareType = ShareHandlerActivity.CHANNEL_QZONE;
        // Only a "scene" of exactly "0" selects the QQ channel. A missing scene or any other value
        // keeps Qzone.
        if ("0".equals(bean.getString("scene"))) {//好友
            shareType = ShareHandlerActivity.CHANNEL_QQ;
        }
        ShareActivityLauncher.startShareActivity(activity, shareType, shareData, 20112);
    }

    public static void WXShare(Activity activity,String shareData) {
        if (TextUtils.isEmpty(shareData))return;
        ShareActivityLauncher.startShareActivity(activity, ShareHandlerActivity.CHANNEL_WEIXIN_FRIEND, shareData, 20112);
    }
}
