/*
 * Holds the context passed to initPush so that PushLifecycleCallbacks can later bind PushService
 * with it.
 */
package com.raldato.push;

import android.content.Context;

/**
 * class Name: PushServiceStarter
 */

public final class PushServiceStarter implements PushLifecycleCallbacks.PushStartListener {

	public final Context appContext;

	public PushServiceStarter(Context context) {
		this.appContext = context;
	}
}
