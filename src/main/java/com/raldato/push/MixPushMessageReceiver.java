/*
 * Base broadcast receiver through which the SDK passes push events to the host app. Each broadcast
 * carries an action code, a channel number and a message string, and onReceive routes it to a
 * callback. If initialization has not run in this process yet, the receiver starts the push
 * service first, so a broadcast that arrives after the process was killed still brings the SDK up.
 * Token broadcasts go through MixPushManager.checkRegistration, which either starts a new
 * registration or reports the token straight to onRegisterResult. Subclasses must implement the
 * three abstract callbacks; the other three do nothing by default.
 */
package com.raldato.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.common.constant.PushConstants;
import com.raldato.push.util.LogUtils2;

public abstract class MixPushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int action = intent.getIntExtra("bc_push_app_action_type", -1);
		// Missing extras give action -1 and channel DEVICE_OTHER.
		int model = intent.getIntExtra("bc_push_app_action_modle", Constants.DeviceModel.DEVICE_OTHER);
		String msg = intent.getStringExtra("bc_push_app_action_msg");
		/**********如果sdk被kill掉，在这里初始化**************/
		boolean isInited = PushInitializer.lastInitTime != 0L;
		if(!isInited) {
			LogUtils2.getInstance().error("MixPushMessageReceiver", "init push on receive broadcast");
			MixPushManager.initWithUuid((Application) context.getApplicationContext(), null, null);
		}

		if (PushConstants.ActionRecMsgType.ACTION_TYPE_ERROR != action) {
			LogUtils2.getInstance().debug("MixPushMessageReceiver", "Broadcast receive msg, action:" + action + "  msg:" + msg);
		}

		switch (action) {
			// 注册
			case PushConstants.ActionRecMsgType.ACTION_TYPE_MAKE_DT:
			case PushConstants.ActionRecMsgType.ACTION_TYPE_MAKE_DT_SELF:
				if (TextUtils.isEmpty(msg)) {
					LogUtils2.getInstance().error("MixPushMessageReceiver", "接收到的dt是空的，不执行注册,model:" + model);
					return;
				} else if (!MixPushManager.checkRegistration(context, msg, model)){
					MixPushManager.registerDt(context, msg, model);
					return;
				}else{
					// The token is already registered and current, so the result is reported at
					// once.
					onRegisterResult(context, msg, model);
				}
				break;
			// 不做检查，直接回调注册结果
			case PushConstants.ActionRecMsgType.ACTION_TYPE_TOKEN_REGISTER_SUCCESS:
				onRegisterResult(context, msg, model);
				break;
			// 收到消息
			case PushConstants.ActionRecMsgType.ACTION_TYPE_NOTIFICATION_ARRIVED:
				onNotificationArrived(context, msg);
				break;
			// 通知被点击
			case PushConstants.ActionRecMsgType.ACTION_TYPE_NOTIFICATION_CLICK:
				int click = intent.getIntExtra("bc_app_action_notification_click", 0);
				// 推送打开回执
				MixPushManager.recordOpenPush(context, msg);
				onNotificationClicked(context, msg, click);
				break;
			case PushConstants.ActionRecMsgType.ACTION_TYPE_RECEIVE_MSG:
				onNotificationOpened(context, msg);
				break;
			// 上报dt
			case PushConstants.ActionRecMsgType.ACTION_TYPE_ERROR:
				// This action delivers the self-built channel's client id to the app.
				onClientIdReceived(context, msg);
				break;
			// 别名和标签
			case 9:
				onCommandResult(context, msg);
				break;
			default:
				break;
		}
	}

	/**
	 * 回调自建通道获取的clientid
	 */
	public void onClientIdReceived(Context context, String clientId) {

	}
	/**
	 * 收到通知消息
	 * @param context
	 * @param message
	 */
	public void onNotificationArrived(Context context, String message) {

	}

	/**
	 * 别名等命令的返回结果
	 * @param context
	 * @param commandResultStr
	 */
	public void onCommandResult(Context context, String commandResultStr) {


	}

	/**
	 * 通知被打开
	 * @param context
	 * @param notificationMsg
	 */
	public abstract void onNotificationOpened(Context context, String notificationMsg);


	/**
	 * 通知被点击.
	 * @param context 上下文
	 * @param notificationMsg 通知消息
	 * @param clickActionType 点击动作类型
	 */
	public abstract void onNotificationClicked(Context context, String notificationMsg, int clickActionType);

	/**
	 * 注册dt的结果
	 */
	public abstract void onRegisterResult(Context context, String newDt, int model);

}
