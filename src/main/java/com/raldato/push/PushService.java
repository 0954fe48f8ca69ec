/*
 * Runs the long connection to the push server. Clients bind to it and talk through a Messenger.
 * Its handler copies the server address and app credentials into AddressConfig and AppInfo, then
 * connects or reconnects, or replies whether the connection is up. On creation the service also
 * installs the crash handler and registers the shared PushBroadcastReceiver, which onDestroy
 * unregisters.
 */
package com.raldato.push;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.CrashHandler;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.datahandle.AppInfo;
import com.raldato.push.datahandle.MessageHandler;
import com.raldato.push.datahandle.PushBroadcastReceiver;
import com.raldato.push.socket.AddressConfig;
import com.raldato.push.socket.ConnectionManager;

/**
 * class Name: PushService
 * 推送主服务
 */

public class PushService extends Service {
	/**
	 * Created in onCreate around messageHandler; onBind hands its binder to
	 * PushInitializer.serviceConnection.
	 */
	public Messenger serviceMessenger;

	/**
	 * 连接被绑定时被执行
	 *
	 * @param intent
	 * @return
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}

	/**
	 * 服务刚被创建
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		// This must be set before onBind reads it, and the service lifecycle calls onCreate before
		// onBind.
		serviceMessenger = new Messenger(messageHandler);
		// 捕获异常
		CrashHandler.getInstance().register(this);
		// 注册广播接收器
		if (PushBroadcastReceiver.instance == null) {
			// One receiver instance is shared so that onDestroy unregisters the same object that
			// was registered.
			PushBroadcastReceiver.instance = new PushBroadcastReceiver();
		}
		PushBroadcastReceiver receiver = PushBroadcastReceiver.instance;
		try {
			IntentFilter filter = new IntentFilter();
			// The action is prefixed with the package name, so each app gets its own
			// message-center action.
			filter.addAction(CommonUtil.getPackageName(this) + "com.raldato.push.MSG_CENTER");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			// Android 13+ wants the flag for the app's own action (the alarm); the platform's own
			// broadcasts still arrive
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		} catch (IllegalArgumentException e) {
			receiver.logger.error("d", e.toString());
		}
	}

	/**
	 * 服务销毁的时候
	 */
	@Override
	public final void onDestroy() {
		if (PushBroadcastReceiver.instance == null) {
			PushBroadcastReceiver.instance = new PushBroadcastReceiver();
		}
		PushBroadcastReceiver receiver = PushBroadcastReceiver.instance;
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is logged here.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			receiver.logger.error("d", e.toString());
		}
		super.onDestroy();
	}

	/**
	 * 服务开始运行的时候会执行
	 *
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils2.getInstance().error("PushService", "onStartCommand");
		// The default start mode from Service is returned unchanged.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Built during construction, which runs on the main thread for a service, so messages are
	 * handled on the main looper.
	 */
	public final Handler messageHandler = new Handler(Looper.myLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.HandlerActionType.CONNECT:
					Bundle bundleData = msg.getData();
					AddressConfig.pushHost = bundleData.getString("host");
					AddressConfig.pushPort = bundleData.getInt("port");
					AppInfo.getInstance().appId = bundleData.getString("appId");
					AppInfo.getInstance().appSecret = bundleData.getString("appSecret");
					LogUtils2.getInstance().error("e", "initService...connect");
					ConnectionManager.getInstance().connect(PushService.this);
					break;
				// RESET carries the same four values as CONNECT but restarts the connection
				// through MessageHandler.reconnect.
				case Constants.HandlerActionType.RESET:
					Bundle reconnData = msg.getData();
					AddressConfig.pushHost = reconnData.getString("host");
					AddressConfig.pushPort = reconnData.getInt("port");
					AppInfo.getInstance().appId = reconnData.getString("appId");
					AppInfo.getInstance().appSecret = reconnData.getString("appSecret");
					MessageHandler.reconnect(PushService.this);
					break;
				case Constants.HandlerActionType.IS_LONG_CONNECTED:
					// 回复长连接是否存活
					Messenger replyTo = msg.replyTo;
					try {
						Message reply = Message.obtain();
						// The reply's what is 1 when connected and 0 otherwise; the sender must
						// set replyTo.
						reply.what = ConnectionManager.getInstance().connected ? 1 : 0;
						replyTo.send(reply);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					break;
				default:
			}
		}
	};
}
