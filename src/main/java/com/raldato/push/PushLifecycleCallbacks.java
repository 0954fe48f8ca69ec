/*
 * Tracks whether any of the app's activities is visible by counting starts minus stops. On the
 * first start after all activities stopped, it rebinds PushService if PushInitializer no longer
 * holds its messenger. The listener, which initPush sets to a PushServiceStarter, supplies the
 * context used for binding.
 */
package com.raldato.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import com.raldato.push.util.LogUtils2;

/**
 * class name:PushLifecycleCallbacks
 */

public final class PushLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	/**
	 * Started minus stopped activities; stays above zero while any activity is visible.
	 */
	public int startedActivityCount = 0;
	/**
	 * Set when the count drops to zero. It starts false, so the very first activity start never
	 * rebinds.
	 */
	public boolean wasBackgrounded = false;

	public PushStartListener listener;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	/**
	 * 应用回到前台时，推送服务未连接就重新拉起
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		if (startedActivityCount == 0 && wasBackgrounded) {
			wasBackgrounded = false;
			PushStartListener startListener = listener;
			if (startListener != null) {
				// initPush stores a PushServiceStarter in listener, and this cast relies on that.
				PushServiceStarter starter = (PushServiceStarter) startListener;
				Messenger serviceMessenger = PushInitializer.serviceMessenger;
				boolean isActive = serviceMessenger != null;
				if (!isActive) {
					Context context = starter.appContext;
					try {
						if (serviceMessenger == null) {
							LogUtils2.getInstance().error("b", "启动推送服务");
							context.bindService(new Intent(context, PushService.class), PushInitializer.serviceConnection, Context.BIND_AUTO_CREATE);
						} else {
							LogUtils2.getInstance().error("b", "推送服务已经启动，不需要再次启动");
						}
					} catch (Throwable t) {
						LogUtils2.getInstance().error("b", t.toString());
					}
				}
			}
		}

		// The count rises after the check, so the check sees the value before this start. For
		// example, two activities started and then stopped bring the count to 0, and the next
		// start rebinds and makes it 1.
		startedActivityCount += 1;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}


	@Override
	public void onActivityStopped(Activity activity) {
		startedActivityCount -= 1;
		if (startedActivityCount == 0) {
			wasBackgrounded = true;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	public interface PushStartListener {
	}

}
