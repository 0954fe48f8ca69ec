/*
 * Starts the SDK in the host app. It first initializes CommonUtil and PushInitializer, then sends
 * the init broadcast for recognized vendor ROMs. isMainProcess reads the process name from
 * /proc/self/cmdline and compares it with the package name. The detectMiui and detectOppo branches
 * use it to continue only in the main process.
 */
package com.raldato.push;

import android.app.Application;
import android.content.Context;

import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.util.RomUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class PushBootstrap {

	public static boolean isMainProcess(Context context) {
		String pkName = context.getPackageName();
		String processName = null;
		FileInputStream cmdlineStream = null;
		try {
			cmdlineStream = new FileInputStream("/proc/self/cmdline");
			byte[] buffer = new byte[256];
			int len = 0;
			int b;
			// cmdline ends the name with a NUL byte, so reading stops at 0, at end of stream (-1)
			// or after 256 bytes; a longer name is cut off and then fails the comparison.
			while ((b = cmdlineStream.read()) > 0 && len < buffer.length) {
				buffer[len++] = (byte) b;
			}
			if (len > 0) {
				processName = new String(buffer, 0, len, StandardCharsets.UTF_8);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cmdlineStream != null) {
				try {
					cmdlineStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The main process carries the package name; a read failure leaves processName null and
		// gives false.
		return pkName.equals(processName);
	}

	public static void startPush(Application context) {
		if (context == null) {
			return;
		}

		CommonUtil.init(context);

		// 初始化推送
		PushInitializer.initPush(context);

		LogUtils2.getInstance().error("d", "开始推送，推送设备：" + RomUtils.getRomCode());
		// Detection runs in this order and the first match wins. An unrecognized ROM returns
		// without the init broadcast, leaving only the service that initPush bound.
		if (RomUtils.detectEmui()) {
			LogUtils2.getInstance().error("d", "华为设备...");
		} else if (RomUtils.detectMiui()) {
			LogUtils2.getInstance().error("d", "小米设备...");
			if (!isMainProcess(context)) {
				return;
			}
		} else if (RomUtils.detectFlyme()) {
			LogUtils2.getInstance().error("d", "魅族设备...");
		} else if (RomUtils.detectVivo()) {
			LogUtils2.getInstance().error("d", "VIVO设备...");
		} else if (RomUtils.detectOppo()) {
			LogUtils2.getInstance().error("d", "OPPO设备...");
			if (!isMainProcess(context)) {
				return;
			}
		} else {
			LogUtils2.getInstance().error("d", "isRomChannel = false");
			return;
		}
		PushMessageUtil.sendInitBroadcast(context);
	}

}
