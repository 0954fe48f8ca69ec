/*
 * Builds JSON request bodies for device-token registration and clientId bind or unbind, sends them
 * through the ShortSocketClient singleton, and interprets the replies in handleResponse. Each
 * request command is odd and its reply is the next number: 1001 gets 1002, 1003 gets 1004, 1005
 * gets 1006; the switch also covers 1008, which needs nothing, and 1010. The pin being sent is
 * stored in bindState or unbindState before sending, and the 1004 and 1006 handlers read it back,
 * so a second request of the same kind before the reply replaces the value the reply will use.
 * Successful replies persist results through PushPreferences, and failures are logged and
 * forwarded with PushMessageUtil.sendToSdkReceiver.
 */
package com.raldato.push.datahandle;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.raldato.push.common.constant.PushConstants;
import com.raldato.push.datahandle.session.AliasRegisterState;
import com.raldato.push.datahandle.session.AliasState;
import com.raldato.push.datahandle.session.BindState;
import com.raldato.push.datahandle.session.TagState;
import com.raldato.push.datahandle.session.UnbindState;
import com.raldato.push.model.PushRequest;
import com.raldato.push.socket.ShortSocketClient;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.NotificationHelper;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.util.PushPreferences;
import com.raldato.push.util.RomUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one state object per session kind; of these, only bindState and unbindState are read or
 * written by the methods here.
 */
public final class PushDataHandler implements ShortSocketClient.ResponseListener {
    /**
     * Created lazily by getInstance; because it is public and non-final, assigning it directly
     * would skip registering it as the socket client's listener.
     */
    public static PushDataHandler instance;

    public final TagState tagState = new TagState();
    /**
     * Its clientId holds the pin of the latest 1003 request, so the 1004 reply can save it as the
     * client id.
     */
    public final BindState bindState = new BindState();
    /**
     * Its clientId keeps the pin of the latest 1005 request; the 1006 reply only logs it and
     * clears the saved client id.
     */
    public final UnbindState unbindState = new UnbindState();
    public final AliasState aliasState = new AliasState();
    public final AliasRegisterState aliasRegisterState = new AliasRegisterState();

    /**
     * The first call creates the instance and sets it as ShortSocketClient's listener, so replies
     * reach this instance.
     */
    public static PushDataHandler getInstance() {
        if (instance == null) {
            instance = new PushDataHandler();
            final ShortSocketClient socketClient = ShortSocketClient.getInstance();
            socketClient.listener = instance;
        }
        return instance;
    }

    /**
     * Sends command 1001; the reply arrives as 1002 in handleResponse. A non-numeric appId makes
     * Integer.valueOf throw NumberFormatException, which is caught like a JSONException.
     */
    public final void registerDeviceToken(Context context, int model, String dt) {
        // Notification permission is sampled once here as 1 or 0 for pushEnable; on a successful
        // 1002 reply, handleResponse reads it again for the stored snapshot.
        final int pushEnabled = NotificationHelper.isNotificationEnabled(context) ? 1 : 0;
        try {
            PushRequest request = new PushRequest();
            request.command = 1001;

            JSONObject object = new JSONObject();
            object.put("deviceToken", dt);
            // deviceTokenSrc is the same channel model that is passed to connectAndSend and to
            // getRomSdkVersion.
            object.put("deviceTokenSrc", model);
            object.put("pushEnable", pushEnabled);
            object.put("appid", Integer.valueOf(AppInfo.getInstance().appId));
            object.put("appSecret", AppInfo.getInstance().appSecret);
            object.put("osVersion", CommonUtil.getSdkVersion());
            object.put("appVersion", CommonUtil.getAppVersion(context));
            object.put("deviceType", 2);
            object.put("pkgName", CommonUtil.getPackageName(context));
            object.put("uuid", CommonUtil.getUuid(context));
            object.put("deviceCategory", RomUtils.getRomId());
            // The same "9.1.0" string is written into the registered-config snapshot in
            // handleResponse, so the two must change together for the snapshot to match what was
            // reported.
            object.put("sdkVersion", "9.1.0");
            // getRomSdkVersion returns null for models without a channel BuildConfig, and
            // JSONObject.put with a null value removes the key, so romSdkVersion is then left out
            // of the body.
            object.put("romSdkVersion", CommonUtil.getRomSdkVersion(model));
            object.put("deviceBrand", Build.MODEL);
            object.put("deviceRom", CommonUtil.getBuildDisplay());

            request.body = object.toString();
            ShortSocketClient socketClient = ShortSocketClient.getInstance();
            socketClient.connectAndSend(context, request, model);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * type selects the operation: 1003 binds pin as the client id, and any other value unbinds
     * with command 1005. Both branches build the same body (pin, deviceToken, DEVMODLE set to
     * model, plus appid and appSecret when configured) and differ only in the command and in which
     * state object remembers the pin.
     */
    public final void sendClientIdRequest(Context context, int model, String pin, String deviceToken, short type) {
        try {
            if (type == 1003) {
                // Set before the body is built, so the 1004 reply handler can save this pin as the
                // client id.
                bindState.clientId = pin;
                JSONObject reqBody = new JSONObject();
                reqBody.put("pin", pin);
                reqBody.put("deviceToken", deviceToken);
                reqBody.put("DEVMODLE", model);
                PushRequest request = new PushRequest();
                request.command = 1003;

                String appId = AppInfo.getInstance().appId;
                String appSecret = AppInfo.getInstance().appSecret;
                // If appid or secret is empty, the body is never assigned, but the request is
                // still sent. A non-numeric appId throws NumberFormatException here, which is
                // reported like a JSON error.
                if (!(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret))) {
                    reqBody.put("appid", Integer.valueOf(appId));
                    reqBody.put("appSecret", appSecret);
                    request.body = reqBody.toString();
                }

                ShortSocketClient socketClient = ShortSocketClient.getInstance();
                socketClient.connectAndSend(context, request, model);
            } else {
                unbindState.clientId = pin;
                JSONObject reqBody = new JSONObject();
                reqBody.put("pin", pin);
                reqBody.put("deviceToken", deviceToken);
                reqBody.put("DEVMODLE", model);
                PushRequest request = new PushRequest();
                request.command = 1005;

                String appId = AppInfo.getInstance().appId;
                String appSecret = AppInfo.getInstance().appSecret;
                if (!(TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret))) {
                    reqBody.put("appid", Integer.valueOf(appId));
                    reqBody.put("appSecret", appSecret);
                    request.body = reqBody.toString();
                }

                ShortSocketClient socketClient = ShortSocketClient.getInstance();
                socketClient.connectAndSend(context, request, model);
            }
        } catch (JSONException | NumberFormatException e) {
            // The catch checks type again, so a failure is reported as a bind error for 1003 and
            // as an unbind error for anything else, matching the try branches.
            if (type == 1003) {
                LogUtils2.getInstance().error("a", "绑定失败" + e);
                PushMessageUtil.sendToSdkReceiver(context, "绑定ClientId发送，JSON解析异常：" + e);
            } else {
                LogUtils2.getInstance().error("e", "解绑失败");
                PushMessageUtil.sendToSdkReceiver(context, "解绑ClientId发送，JSON解析异常：" + e);
            }
        }
    }

    /**
     * Commands outside CommandCodes.validCommands are rejected before the switch. Each case parses
     * body as JSON and treats status 0 as success, returning early, so the failure logging after
     * it runs only for a non-zero status. Cases 1002 and 1010 use optInt without a default, so a
     * missing status reads as 0 and counts as success; 1004 and 1006 default to -1 and treat a
     * missing status as failure.
     */
    public final void handleResponse(Context context, PushRequest response, int model) {
        if (!CommandCodes.validCommands.contains(response.command)) {
            LogUtils2.getInstance().error("f", "短连接读取失败，不合法的命令：" + response.command);
            PushMessageUtil.sendToSdkReceiver(context, "短连接读取失败，不合法的命令：" + response.command);
            return;
        }
        switch (response.command) {
            case 1002:
                // 上报DT的返回
                try {
                    if (new JSONObject(response.body).optInt("status") == 0) {
                        // The reported token is read back from preferences for this model, not
                        // taken from the reply.
                        String dt = PushPreferences.getRomDeviceToken(context, model);
                        PushMessageUtil.sendActionBroadcast(context, PushConstants.ActionRecMsgType.ACTION_TYPE_TOKEN_REGISTER_SUCCESS, model, dt);
                        // Case 1010 resets this same per-model time to 0L.
                        PushPreferences.saveLastReportTime(context, model, System.currentTimeMillis());
                        boolean notificationEnabled = NotificationHelper.isNotificationEnabled(context);
                        PushPreferences.getInstance().put(context, "notification_flag", notificationEnabled);
                        // Joins the reported values with '-' under a fixed locale; for example, dt
                        // "abc", SDK "30", app version "2.1", ROM id 3, model "X1", notifications
                        // on and display "D" give "abc-30-9.1.0-2.1-3-X1-true-D". The %d field
                        // requires getRomId to return an integral value.
                        PushPreferences.saveRegisteredConfig(context, model,
                                String.format(Locale.CHINA, "%s-%s-%s-%s-%d-%s-%b-%s", dt, CommonUtil.getSdkVersion(),
                                        "9.1.0", CommonUtil.getAppVersion(context), RomUtils.getRomId(), Build.MODEL,
                                        notificationEnabled, CommonUtil.getBuildDisplay()));
                        LogUtils2.getInstance().info("MixPushMessageReceiver",
                                "通道" + model + "上报DT成功，保存上报状态到SP，准备调用onToken(),dt >>> " + dt);
                        return;
                    }
                    LogUtils2.getInstance().error("c", "注册DT失败");
                    PushMessageUtil.sendToSdkReceiver(context, "dt注册失败：" + response.body);
                } catch (JSONException e) {
                    LogUtils2.getInstance().error("c", "注册DT失败" + e.getMessage());
                }
                break;
            case 1004:
                // 绑定ClientId的返回
                try {
                    int status = new JSONObject(response.body).optInt("status", -1);
                    if (status == 0) {
                        // Saves whatever pin the latest bind request stored, whichever bind this
                        // reply answers.
                        PushPreferences.saveClientId(context, bindState.clientId);
                        LogUtils2.getInstance().info("a", "绑定ClientId返回成功，model:" + model + ",dt:"
                                + PushPreferences.getRomDeviceToken(context, model) + ",clientId:" + bindState.clientId);
                        return;
                    }
                    LogUtils2.getInstance().errorFormat("a", "绑定clientId返回失败，status:%s,model:%d", status, model);
                    PushMessageUtil.sendToSdkReceiver(context, "绑定返回异常：" + response.body);
                } catch (JSONException e) {
                    LogUtils2.getInstance().errorFormat("a", "绑定clientId失败,出现异常%s,model:%d", e, model);
                    PushMessageUtil.sendToSdkReceiver(context, "绑定返回JSON解析异常：" + e);
                }
                break;
            case 1006:
                // 解绑ClientId的返回
                try {
                    int status = new JSONObject(response.body).optInt("status", -1);
                    if (status == 0) {
                        // A successful unbind clears the saved client id to an empty string; the
                        // unbind pin itself is only logged.
                        PushPreferences.saveClientId(context, "");
                        LogUtils2.getInstance().info("e", "解绑ClientId返回成功，model:" + model + ",dt:"
                                + PushPreferences.getRomDeviceToken(context, model) + ",clientId:" + unbindState.clientId);
                        return;
                    }
                    LogUtils2.getInstance().errorFormat("e", "解绑clientId返回失败，status:%s,model:%d", status, model);
                    PushMessageUtil.sendToSdkReceiver(context, "解绑返回异常：" + response.body);
                } catch (JSONException e) {
                    LogUtils2.getInstance().errorFormat("e", "解绑clientId失败,出现异常%s,model:%d", e, model);
                    PushMessageUtil.sendToSdkReceiver(context, "解绑返回JSON解析异常：" + e);
                }
                break;
            case 1008:
                // 此返回无需处理
                break;
            case 1010:
                // 注销DT的返回
                try {
                    if (new JSONObject(response.body).optInt("status") == 0) {
                        // The old dt is gone: clears this model's snapshot and report time (reset
                        // to 0); the stored token is already the new one and stays.
                        PushPreferences.saveRegisteredConfig(context, model, "");
                        PushPreferences.saveLastReportTime(context, model, 0L);
                        return;
                    }
                    LogUtils2.getInstance().error("d", "dt注销失败");
                    PushMessageUtil.sendToSdkReceiver(context, "dt注册失败：" + response.body);
                } catch (JSONException e) {
                    LogUtils2.getInstance().error("d", "dt注册失败,JSON解析异常：" + e.getMessage());
                }
                break;
        }
    }
}
