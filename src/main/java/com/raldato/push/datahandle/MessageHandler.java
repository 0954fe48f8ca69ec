/*
 * Encodes outgoing protocol commands and acts on incoming ones. sendCommand builds a PushRequest
 * for auth, heartbeat or a message acknowledgement and queues a ConnectTask on ConnectionManager's
 * executor. handleCommand handles auth replies, heartbeat replies and messages. A successful auth
 * reply sets the heartbeat interval and starts HeartbeatManager. Each message is broadcast to the
 * app and then acknowledged with CMD_MESSAGE_RESPONSE. The singleton registers itself as
 * ConnectionManager's listener when it is first created.
 */
package com.raldato.push.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.common.constant.PushConstants;
import com.raldato.push.PushService;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.NetworkUtils;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.util.RomUtils;
import com.raldato.push.socket.ConnectTask;
import com.raldato.push.socket.ConnectionManager;
import com.raldato.push.datahandle.store.ConnectionStore;
import com.raldato.push.datahandle.store.MessageStore;
import com.raldato.push.datahandle.store.TokenStore;
import com.raldato.push.model.PushMessage;
import com.raldato.push.model.PushRequest;

import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageHandler implements ConnectionManager.ConnectionListener {

    public static MessageHandler instance;
    public final ConnectionStore connectionStore = new ConnectionStore();
    public final MessageStore messageStore = new MessageStore();
    public final TokenStore tokenStore = new TokenStore();

    /**
     * The listener is registered only here, so ConnectionManager has no listener from this class
     * until getInstance has been called once.
     */
    public static MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
            ConnectionManager.getInstance().listener = instance;
        }

        return instance;
    }

    /**
     * Closes on a new thread, so the caller does not wait on the socket close.
     */
    public static void closeLongConnectionAsync(PushService pushService) {
        new Thread(() -> closeLongConnection(pushService)).start();
    }

    /** Opens the long connection again; ConnectionManager closes the old one first. */
    public static void reconnect(PushService pushService) {
        ConnectionManager.getInstance().connect(pushService);
    }

    /**
     * Acts only on ConnectionManager's static socket and does nothing when it is null. A failure
     * to close is logged and reported to the SDK receiver, not thrown.
     */
    public static void closeLongConnection(Context context) {

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        Socket socket = ConnectionManager.socket;
        if (socket != null) {

            try {
                socket.close();
            } catch (Exception ex) {
                connectionManager.logger.error("c", "长连接重连，关闭旧的长连接失败：" + ex);
                PushMessageUtil.sendToSdkReceiver(context, "长连接重连，关闭旧的长连接失败：" + ex);
            }

        }
    }

    /**
     * Each branch hands its request to the executor, so the method returns before anything is
     * written. Codes other than the three handled are ignored, and body is read only by the
     * acknowledgement branch.
     */
    public final void sendCommand(Context context, short command, String body) {

        PushMessage message;

        switch (command) {
            case CommandCodes.CMD_AUTH:
                JSONObject authBody = new JSONObject();

                this.connectionStore.getClass();

                PushRequest authRequest = new PushRequest();
                authRequest.command = CommandCodes.CMD_AUTH;

                try {
                    // Integer.valueOf sends appid as a JSON number. A non-numeric appId throws
                    // NumberFormatException, which the catch below takes, so no auth request is
                    // queued.
                    authBody.put("appid", Integer.valueOf(AppInfo.getInstance().appId));
                    authBody.put("appSecret", AppInfo.getInstance().appSecret);
                    authBody.put("deviceToken", AppInfo.getInstance().getDeviceToken(context));

                    authRequest.body = authBody.toString();

                    ConnectionManager authConnection = ConnectionManager.getInstance();
                    authConnection.executor.execute(new ConnectTask(authConnection, context, authRequest));

                } catch (JSONException | NumberFormatException e) {
                    LogUtils2.getInstance().error("a", "应用认证请求JSON解析异常：" + e);
                    PushMessageUtil.sendToSdkReceiver(context, "应用认证请求JSON解析异常：" + e);
                }

                break;


            case CommandCodes.CMD_HEARTBEAT:
                this.messageStore.getClass();

                PushRequest heartbeatRequest = new PushRequest();
                heartbeatRequest.command = CommandCodes.CMD_HEARTBEAT;
                // A heartbeat carries an empty body; the command code alone identifies it.
                heartbeatRequest.body = "";

                ConnectionManager heartbeatConnection = ConnectionManager.getInstance();
                heartbeatConnection.executor.execute(new ConnectTask(heartbeatConnection, context, heartbeatRequest));

                break;


            case CommandCodes.CMD_MESSAGE_RESPONSE:
                this.tokenStore.getClass();

                PushRequest ackRequest = new PushRequest();
                ackRequest.command = CommandCodes.CMD_MESSAGE_RESPONSE;

                JSONObject ackBody;
                try {
                    // body is the JSON that handleCommand produces with PushMessage.toJson. Its
                    // fields are copied into the acknowledgement, with deviceTokenSrc taken from
                    // this device's ROM code and the current network type added. Any exception is
                    // logged and no acknowledgement is queued.
                    message = PushMessage.fromJson(body);
                    ackBody = new JSONObject();
                    ackBody.put("appid", message.appId);
                    ackBody.put("msgId", message.msgId);
                    ackBody.put("echo", message.echo);
                    ackBody.put("flowId", message.flowId);
                    ackBody.put("deviceTokenSrc", RomUtils.getRomCode());
                    ackBody.put("msgType", message.msgType);
                    ackBody.put("networkType", NetworkUtils.getNetworkType(context));

                    ackBody.put("callbackParam", message.callbackParam);
                    ackRequest.body = ackBody.toString();

                    ConnectionManager ackConnection = ConnectionManager.getInstance();
                    ackConnection.executor.execute(new ConnectTask(ackConnection, context, ackRequest));
                } catch (Exception ex) {
                    LogUtils2.getInstance().error("c", ex);
                }
                break;

        }
    }

    // 处理指令
    public final void handleCommand(Context context, short command, String body) {

        StringBuilder sb;
        // Codes outside validCommands skip the switch and reach the report at the end. Apart from
        // that case, only a JSON error in an auth reply reaches the final sendToSdkReceiver; every
        // other case returns early.
        if (CommandCodes.validCommands.contains(command)) {
            JSONObject jsonObj;
            switch (command) {

                // A heartbeat reply needs no action, because the alarm drives the next heartbeat.
                case CommandCodes.CMD_HEARTBEAT_RESPONSE:
                    this.messageStore.getClass();
                    return;


                // ack 应用认证返回指令
                case CommandCodes.CMD_AUTH_RESPONSE:
                    this.connectionStore.getClass();

                    if (TextUtils.isEmpty(body)) {
                        return;
                    }

                    try {

                        jsonObj = new JSONObject(body);
                        // code 0 means success. optInt also returns 0 when the field is missing,
                        // so a reply without a code is treated as success.
                        if (jsonObj.optInt("code") == 0) {

                            int idleTime = jsonObj.optInt("idleTime");
                            //收到auth-ack初始化心跳间隔
                            HeartbeatManager heartbeatManager = HeartbeatManager.getInstance();
                            // idleTime is in seconds. A value of 10 or less, including a missing
                            // field read as 0, keeps the current interval; 60 gives 60 000 ms.
                            if (idleTime > 10) {
                                heartbeatManager.intervalMillis = idleTime * 1000;
                                heartbeatManager.logger.error("c", "设置心跳间隔时间=" + heartbeatManager.intervalMillis);
                            }

                            // If firstBeat is still true (at start, or after a network loss reset
                            // it), the alarm fires at once and the first heartbeat goes out
                            // immediately; otherwise it fires one interval from now.
                            heartbeatManager.scheduleHeartbeat(context);
                            heartbeatManager.firstBeat = false;

                            PushMessageUtil.sendActionBroadcast(context, PushConstants.ActionRecMsgType.ACTION_TYPE_MAKE_DT_SELF, Constants.DeviceModel.DEVICE_OTHER, AppInfo.getInstance().getDeviceToken(context));
                            return;
                        } else {
                            // Marks the connection as not authenticated and sends the raw reply
                            // body to the SDK receiver.
                            ConnectionManager.getInstance().authenticated = false;
                            LogUtils2.getInstance().error("a", "push认证失败");
                            PushMessageUtil.sendToSdkReceiver(context, "push认证失败" + body);
                            return;
                        }
                    } catch (JSONException ex) {
                        LogUtils2.getInstance().error("a", "应用认证返回JSON解析异常：" + ex);
                        // The break sends this message to the shared report at the end of the
                        // method.
                        sb = new StringBuilder("应用认证返回JSON解析异常：");
                        sb.append(ex);
                    }
                    break;

                case CommandCodes.CMD_MESSAGE:
                    this.tokenStore.getClass();
                    if (TextUtils.isEmpty(body)) {
                        LogUtils2.getInstance().error("c", "解析消息体数据，msg为空");
                        return;

                    }

                    // A plain substring test: the body goes to the app only if this app's package
                    // name appears anywhere in its text, not only in a packageName field.
                    if (body.contains(CommonUtil.getPackageName(context))) {
                        PushMessageUtil.sendActionBroadcast(context, PushConstants.ActionRecMsgType.ACTION_TYPE_RECEIVE_MSG, Constants.DeviceModel.DEVICE_OTHER, body);
                    } else {
                        PushMessageUtil.sendToSdkReceiver(context, "收到消息，但包名不一致");
                    }

                    PushMessage pushMessage = null;

                    try {
                        // Parses the same body again into a PushMessage. Missing fields become
                        // empty strings or 0 through the opt getters, and appid is stored in
                        // string form, so 12 becomes "12".
                        jsonObj = new JSONObject(body);
                        pushMessage = new PushMessage();

                        pushMessage.appId = String.valueOf(jsonObj.optInt("appid"));

                        pushMessage.title = jsonObj.optString("title");

                        pushMessage.payload = jsonObj.optString("payload");

                        pushMessage.packageName = jsonObj.optString("packageName");

                        pushMessage.echo = jsonObj.optString("echo");

                        pushMessage.flowId = jsonObj.optString("flowId");

                        pushMessage.extras = jsonObj.optString("extras");

                        pushMessage.msgId = jsonObj.optString("msgId");

                        pushMessage.msgType = jsonObj.optInt("msgType");

                        pushMessage.deviceTokenSrc = jsonObj.optInt("deviceTokenSrc");

                        pushMessage.callbackParam = jsonObj.optString("callbackParam");

                        jsonObj.optString("globalSeqNo");
                    } catch (JSONException e) {
                        LogUtils2.getInstance().error("c", e.toString());
                    } finally {
                        // 无论解析成功与否都回执消息
                        MessageHandler.getInstance().sendCommand(context, CommandCodes.CMD_MESSAGE_RESPONSE, PushMessage.toJson(pushMessage));
                    }
                    return;

                default:
                    return;
            }
        } else {
            LogUtils2.getInstance().errorFormat("e", "长连接读取数据失败，无效指令,command:%s,msg:%s", command, body);
            sb = new StringBuilder("长连接读取数据失败，无效指令：");
            sb.append(command);
        }
        PushMessageUtil.sendToSdkReceiver(context, sb.toString());

    }

}
