/*
 * Binds the push service and holds the process-wide state shared by the receiver, the lifecycle
 * callbacks and the service. initPush skips calls that come too often and copies the app id and
 * secret from CommonUtil into AppInfo. It then sets logging, registers lifecycle callbacks that
 * rebind when the app returns to the foreground, and binds PushService unless a messenger is
 * already held. When the binding connects, serviceConnection sends the server address and
 * credentials to the service in a CONNECT message. A disconnect clears serviceMessenger so that a
 * later call binds again. bindDeviceToken sends a short-socket request that ties a token to the
 * app.
 */
package com.raldato.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.datahandle.AppInfo;
import com.raldato.push.model.PushRequest;
import com.raldato.push.socket.AddressConfig;
import com.raldato.push.socket.ShortSocketClient;

import java.sql.Time;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class Name: PushInitializer
 * 初始化
 */

public final class PushInitializer {

	/**
	 * 上次sdk开始初始化的时间
	 */
	public static long lastInitTime;

	/**
	 * Non-null while PushService is bound; initPush and PushLifecycleCallbacks test it before
	 * binding.
	 */
	public static Messenger serviceMessenger;

	/** The lifecycle callback the last initPush registered; a later initPush replaces it. */
	public static PushLifecycleCallbacks lifecycleCallbacks;

	/**
	 * 初始化
	 */
	public static void initPush(Context context) {
		boolean tooOften = false;

		synchronized (PushInitializer.class) {
			LogUtils2.getInstance().debug("b", "上次初始化的时间为" + new Time(lastInitTime));
			// The read and the update of lastInitTime happen together under the class lock.
			// Skipped calls still move the mark: with a call at 10,000 ms and another at 12,000
			// ms, the second sees 12,000 < 13,000, is skipped, and sets the mark to 12,000.
			tooOften = System.currentTimeMillis() < lastInitTime + 3000L;// 上次初始化时间跟当前小于3秒就暂时不处理
			lastInitTime = System.currentTimeMillis();
		}

		if (tooOften) {
			LogUtils2.getInstance().error("b", "最近3秒内初始化过");
			return;
		}

		String injectedAppId = CommonUtil.getAppId(context);
		// lastInitTime is already set when this returns, so the receiver treats the SDK as
		// initialized even though nothing was bound.
		if (injectedAppId == null) {
			LogUtils2.getInstance().debug("b", "未设置APP_ID,推送启用失败");
			return;
		} else if (AppInfo.getInstance().appId == null) {
			// A value already in AppInfo is kept; the injected one only fills an empty slot, and
			// the same holds for the secret below.
			AppInfo.getInstance().appId = injectedAppId;
		}

		String injectedAppSecret = CommonUtil.getAppSecret(context);
		if (injectedAppSecret == null) {
			LogUtils2.getInstance().debug("b", "未设置APP_SECRET,推送启用失败");
			return;
		} else if (AppInfo.getInstance().appSecret == null) {
			AppInfo.getInstance().appSecret = injectedAppSecret;
		}

		String logFlag = CommonUtil.getLogFlag(context);
		LogUtils2.getInstance().debug("initLogcat", "logCat=" + logFlag);
		// Only the flag "1" turns logging on, for both the logger and PushMessageUtil; null or any
		// other value turns it off.
		boolean isDebug = TextUtils.equals(logFlag, "1");
		LogUtils2.getInstance().setEnabled(isDebug);
		PushMessageUtil.setEnabled(isDebug);


		// 注册监听推送
		if (context instanceof Application) {
			// Registered only when context is an Application; each call that gets this far
			// replaces the callback an earlier call registered.
			if (lifecycleCallbacks != null) {
				((Application) context).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			}
			lifecycleCallbacks = new PushLifecycleCallbacks();
			lifecycleCallbacks.listener = new PushServiceStarter(context);
			((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);

		}
		try {
			if (serviceMessenger == null) {
				LogUtils2.getInstance().error("b", "启动推送服务");
				// BIND_AUTO_CREATE creates the service if needed; serviceMessenger is set only
				// later, in onServiceConnected.
				context.bindService(new Intent(context, PushService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				LogUtils2.getInstance().error("b", "推送服务已经启动，不需要再次启动");
			}
		} catch (Throwable t) {
			LogUtils2.getInstance().error("b", t.toString());
		}
	}

	/**
	 * @param context     上下文
	 * @param model       品牌
	 * @param deviceToken 设备DeviceToken
	 */
	public static void bindDeviceToken(Context context, int model, String deviceToken) {
		// Request type 1009. appId must be a decimal integer string; a NumberFormatException is
		// only printed, like a JSON error.
		try {
			PushRequest pushRequest = new PushRequest();
			pushRequest.command = 1009;

			String appId = AppInfo.getInstance().appId;
			String secret = AppInfo.getInstance().appSecret;

			// When any of the three values is empty, the body stays unset and the request is still
			// passed to connectAndSend.
			if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(deviceToken) && !TextUtils.isEmpty(secret)) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("appid", Integer.valueOf(appId));
				jsonObject.put("deviceToken", deviceToken);
				jsonObject.put("appSecret", secret);
				pushRequest.body = jsonObject.toString();
			}
			ShortSocketClient.getInstance().connectAndSend(context, pushRequest, model);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}


	public static final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			LogUtils2.getInstance().error("b", "绑定推送服务");
			try {
				serviceMessenger = new Messenger(service);
				// The service's handler reads exactly these keys in its CONNECT case, so the names
				// here and there must match.
				Message message = Message.obtain(null, Constants.HandlerActionType.CONNECT);
				Bundle data = new Bundle();
				data.putString("host", AddressConfig.pushHost);
				data.putInt("port", AddressConfig.pushPort);
				data.putString("appId", AppInfo.getInstance().appId);
				data.putString("appSecret", AppInfo.getInstance().appSecret);
				message.setData(data);
				serviceMessenger.send(message);
			} catch (Exception exception) {
				LogUtils2.getInstance().error("b", "绑定推送服务失败,e=" + exception.getMessage());
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Clearing the messenger lets the next initPush or return to the foreground bind the
			// service again.
			serviceMessenger = null;
		}
	};
}
