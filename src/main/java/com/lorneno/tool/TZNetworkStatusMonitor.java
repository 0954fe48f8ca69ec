/*
 * Tracks device connectivity by registering a broadcast receiver for connectivity changes and
 * recording whether the network is unavailable. init registers the receiver and sets the flag from
 * the current active network. Each later broadcast recomputes the flag and passes it to the
 * callback given to setCallBack. unregisterReceiver removes the receiver that init created, so
 * init must run first.
 */
package com.lorneno.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述：网络状态变化监控工具类
 */
public class TZNetworkStatusMonitor {

	private NetworkChangeReceiver networkChangeReceiver;
	private IntentFilter networkIntentFilter;
	private Boolean networkUnavailable;
	/**
	 * Static, so the last callback set through any instance receives the broadcasts of every
	 * instance.
	 */
	private static TZNetworkStatusCallBack mCallBack;

	/**
	 * 初始化 NetworkStatusMonitor
	 * 
	 * @param context
	 *            上下文
	 */
	public void init(Context context) {
		// 初始化 IntentFilter
		networkIntentFilter = new IntentFilter();

		// 添加过滤条件
		networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// 注册 BroadcastReceiver
		networkChangeReceiver = new NetworkChangeReceiver();
		context.registerReceiver(networkChangeReceiver, networkIntentFilter);

		// 获取 ConnectivityManager
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 判断当前网络状态
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// The initial check requires a connected network, while broadcasts only check that a
		// network is available.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			// 当前已经连接网络
			networkUnavailable = false;
		} else {
			// 当前没有连接网络
			networkUnavailable = true;
		}
	}
	public void setCallBack(TZNetworkStatusCallBack callBack){
		mCallBack = callBack;
	}
	public void unregisterReceiver(Context context){
		context.unregisterReceiver(networkChangeReceiver);
	}
	public static void doCallBackMethod(){
		
	}
	class NetworkChangeReceiver extends BroadcastReceiver {
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectionManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				networkUnavailable = false;
			} else {
				networkUnavailable = true;
			}

			// The flag is reported on every broadcast, even when it has not changed.
			mCallBack.networkStatusChanged(networkUnavailable);
		}
	}

}
