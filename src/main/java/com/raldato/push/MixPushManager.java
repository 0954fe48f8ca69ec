/*
 * Decides whether a token delivered by a push channel must be reported again, and sends the
 * related requests: token registration, client id binding and the open receipt for a clicked push.
 * checkRegistration compares the token with the one saved for its channel in PushPreferences. When
 * they match, it also checks the age of the last report and the fingerprint string built by
 * isDtUnchanged. A false result leads the receiver to call registerDt. startPushService and
 * initWithUuid save caller settings into PushPreferences before handing off to PushBootstrap. The
 * methods keep no state of their own; saved tokens and report times live in preferences keyed by
 * the channel number model.
 */
package com.raldato.push;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.NetworkUtils;
import com.raldato.push.util.NotificationHelper;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.util.PushPreferences;
import com.raldato.push.util.RomUtils;
import com.raldato.push.datahandle.AppInfo;
import com.raldato.push.datahandle.PushDataHandler;
import com.raldato.push.model.PushRequest;
import com.raldato.push.socket.ShortSocketClient;

import java.sql.Time;
import java.util.Locale;

import org.json.JSONObject;

/**
 * class Name: MixPushManager
 */

public class MixPushManager {


	/**
	 * 检查dt是否已注册且无需重新注册
	 */
	public static boolean checkRegistration(Context context, String newDt, int model) {
		// lastDt is the token saved for this channel; newDt must be non-null because equals is
		// called on it, and the receiver ensures this by rejecting empty tokens first.
		String lastDt = PushPreferences.getRomDeviceToken(context, model);
		if (newDt.equals(lastDt)) {// 如果dt跟上次的一样，超过有效期或上报参数变化就重新上报

			Long lastRegisteredTime = PushPreferences.getLastReportTime(context, model);
			double validityPeriod = CommonUtil.getRegisterValidityPeriod(context);
			// The validity period is in days and is converted to milliseconds: with 7 days the
			// limit is 24 × 7 × 3600 × 1000 = 604,800,000 ms. A missing report time counts as
			// expired, so the token is reported again.
			if (lastRegisteredTime != null && (System.currentTimeMillis() - lastRegisteredTime) < 24.0 * validityPeriod * 60.0 * 60.0 * 1000.0) {
				// Within the period, the token is still reported again if any of the reported
				// parameters changed.
				return isDtUnchanged(context, model, newDt);
			}
			LogUtils2.getInstance().error("MixPushManager", "通道" + model + "上次注册DT的时间为" + (lastRegisteredTime == null ? null : new Time(lastRegisteredTime.longValue())) + ",超过有效期" + validityPeriod + "天，重新注册");
			return false;

		} else {
			LogUtils2.getInstance().info("MixPushManager", "dt与上次的不一样，保存至SP,model:" + model);
			// The new dt is saved before returning false, so the caller's registerDt follows. If
			// an earlier dt existed, bindDeviceToken is also sent, with the old dt.
			PushPreferences.saveRomDeviceToken(context, newDt, model);
			if (!TextUtils.isEmpty(lastDt)) {// 上次DT不为空，就是变更的dt，重新绑定dt
				LogUtils2.getInstance().info("MixPushManager", "旧dt不为空，解绑旧dt,model:" + model + ",dt:" + lastDt);
				PushInitializer.bindDeviceToken(context, model, lastDt);
			}
			return false;
		}
	}

	/**
	 * 检测上报参数是否没变，没变不需要注册
	 *
	 * @param context 上下文
	 * @param model   品牌
	 * @param dt      注册id
	 * @return 参数是否未变
	 */
	public static boolean isDtUnchanged(Context context, int model, String dt) {
		String lastParams = PushPreferences.getRegisteredConfig(context, model);
		// The fingerprint joins, with hyphens, the token, SDK version, a fixed literal, app
		// version, ROM id, device model, whether notifications are enabled and the build display
		// string. The fixed locale keeps the formatting stable whatever the device locale. For
		// example, turning notifications off flips the %b part from true to false, so the
		// comparison fails and the token is registered again.
		String nowParams = String.format(Locale.CHINA, "%s-%s-%s-%s-%d-%s-%b-%s", dt, CommonUtil.getSdkVersion(), "9.1.0", CommonUtil.getAppVersion(context), RomUtils.getRomId(), Build.MODEL, NotificationHelper.isNotificationEnabled(context),CommonUtil.getBuildDisplay());

		LogUtils2.getInstance().info("MixPushManager", "之前上报的的dt参数=" + lastParams);
		LogUtils2.getInstance().info("MixPushManager", "　　　当前的dt参数=" + nowParams);

		// lastParams must be non-null because equals is called on it. An empty saved string never
		// matches, since nowParams always contains the separators.
		return lastParams.equals(nowParams);
	}

	/**
	 * 将clientid与本地的设备token绑定
	 *
	 * @param clientId clientid
	 */
	public static void bindClientId(Context context, String clientId) {
		if (!TextUtils.isEmpty(clientId)) {
			LogUtils2.getInstance().error("MixPushManager", "自建通道推送绑定clientId");
			String deviceToken = AppInfo.getInstance().getDeviceToken(context);
			// The self-built channel is always bound first, using the token from AppInfo and the
			// same request code as the ROM binding below.
			PushDataHandler.getInstance().sendClientIdRequest(context, Constants.DeviceModel.DEVICE_OTHER, clientId, deviceToken, (short) 1003);

			int romCode = RomUtils.getRomCode();
			// A second binding is sent only when a vendor ROM was detected (a non-zero code other
			// than DEVICE_OTHER) and a token for that channel is already saved.
			if (romCode != 0 && (Constants.DeviceModel.DEVICE_OTHER != romCode)) {
				String dt = PushPreferences.getRomDeviceToken(context, romCode);
				LogUtils2.getInstance().error("MixPushManager", "保存的厂商token=" + dt);
				if (!TextUtils.isEmpty(dt)) {
					LogUtils2.getInstance().error("MixPushManager", "厂商rom推送绑定clientId");
					PushDataHandler.getInstance().sendClientIdRequest(context, romCode, clientId, dt, (short) 1003);
				}
			}
		} else {
			// An empty client id is reported to the SDK receiver rather than sent.
			PushMessageUtil.sendToSdkReceiver(context, "bindClientId失败，clientId为空");
		}
	}


	/**
	 * 推送打开回执
	 *
	 * @param message 透传消息体
	 */
	public static void recordOpenPush(Context context, String message) {
		// message holds the pushed message JSON. Missing fields become "" or 0 through opt*,
		// and the deviceToken is looked up for the channel named by deviceTokenSrc.
		if (!TextUtils.isEmpty(message)) {
			try {
				PushRequest pushRequest = new PushRequest();
				pushRequest.command = 1007;

				JSONObject object = new JSONObject(message);
				JSONObject jsonObject = new JSONObject();
				// Integer.valueOf throws for a non-numeric appId; the catch below then logs the
				// failure and no receipt is sent.
				jsonObject.put("appid", Integer.valueOf(AppInfo.getInstance().appId));
				jsonObject.put("msgId", object.optString("msgId"));
				jsonObject.put("echo", object.optString("echo"));
				jsonObject.put("appSecret", AppInfo.getInstance().appSecret);
				jsonObject.put("networkType", NetworkUtils.getNetworkType(context));
				jsonObject.put("flowId", object.optString("flowId"));
				jsonObject.put("deviceToken", PushPreferences.getRomDeviceToken(context, object.optInt("deviceTokenSrc")));
				jsonObject.put("deviceTokenSrc", object.optInt("deviceTokenSrc"));
				jsonObject.put("msgType", object.optInt("msgType"));

				pushRequest.body = jsonObject.toString();
				// The receipt is sent over a short socket on the current ROM's channel code,
				// whatever deviceTokenSrc the message carried.
				ShortSocketClient.getInstance().connectAndSend(context, pushRequest, RomUtils.getRomCode());
			} catch (Exception e) {
				LogUtils2.getInstance().error("b", "recordOpenPush失败");
			}
		} else {
			LogUtils2.getInstance().error("b", "clientId为空 打开回执失败");
		}
	}


	/**
	 * 初始化推送
	 *
	 * @param application       上下文
	 * @param intentServiceName 自定义Service类名
	 */
	public static void startPushService(Application application, Class intentServiceName) {
		try {
			if (intentServiceName != null) {
				// Only the class name is stored, so a later start without a class keeps the name
				// saved earlier.
				PushPreferences.getInstance().saveIntentServiceName(application, intentServiceName.getName());
			}
			// Any Throwable from startup is logged here and does not reach the caller.
			PushBootstrap.startPush(application);
		} catch (Throwable t) {
			LogUtils2.getInstance().error("MixPushManager", "抱歉服务启动异常了");
		}
	}


	/**
	 * 初始化推送
	 *
	 * @param application       上下文
	 * @param intentServiceName 自定义Service类名
	 * @param clientId          自定义的clientId
	 */
	public static void initWithUuid(Application application, Class intentServiceName, String clientId) {
		try {
			if (!TextUtils.isEmpty(clientId)) {
				// The caller's client id is stored under the key uuid only when non-empty; a null
				// or empty id leaves any saved value in place.
				PushPreferences.getInstance().put(application, "uuid", clientId);
			}
			startPushService(application, intentServiceName);
		} catch (Throwable t) {
			LogUtils2.getInstance().error("MixPushManager", "抱歉服务启动异常了");
		}
	}

	/**
	 * Hands the token to PushDataHandler for registration on channel model; an empty token is only
	 * logged.
	 */
	public static void registerDt(Context context, String newDt, int model) {
		if (!TextUtils.isEmpty(newDt)) {
			LogUtils2.getInstance().error("MixPushManager", "注册dt,model:" + model);
			PushDataHandler.getInstance().registerDeviceToken(context, model, newDt);
		} else {
			LogUtils2.getInstance().error("MixPushManager", "注册失败:token是空的,model:" + model);
		}
	}
}
