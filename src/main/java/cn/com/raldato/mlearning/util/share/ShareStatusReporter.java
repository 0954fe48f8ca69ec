package cn.com.raldato.mlearning.util.share;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

import cn.com.raldato.mlearning.common.NactiveToJsUtils;

/**
 * Hands a share result (channel 1/2 WeChat, 8 QQ, 16 QZone; status 1 shared, 2 failed or app missing,
 * 3 cancelled, -1 unknown) to the page. It is sent as a local broadcast {@link #ACTION_SHARE_RESULT}
 * holding the JS function to call ({@link #EXTRA_FUNCTION}: "WXShare" or "QQShare", the bridge method
 * that started the share) and its message ({@link #EXTRA_MESSAGE}: {status, msg, data:{channel, status}});
 * the page's activity passes it on with quickCallJs(function, message).
 */
public class ShareStatusReporter {

    public static final String ACTION_SHARE_RESULT = "cn.com.raldato.mlearning.action.SHARE_RESULT";
    public static final String EXTRA_FUNCTION = "function";
    public static final String EXTRA_MESSAGE = "message";

    public void report(int channel, int status) {
        Map<String, Object> data = new HashMap<>();
        data.put("channel", channel);
        data.put("status", status);
        String message;
        if (status == 1) {
            message = NactiveToJsUtils.JSResult.getSuc("分享成功", data);
        } else if (status == 3) {
            message = NactiveToJsUtils.JSResult.getErr("取消分享", data);
        } else {
            message = NactiveToJsUtils.JSResult.getErr("分享失败", data);
        }
        Intent intent = new Intent(ACTION_SHARE_RESULT);
        intent.putExtra(EXTRA_FUNCTION, channel == 8 || channel == 16 ? "QQShare" : "WXShare");
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
    }
}
