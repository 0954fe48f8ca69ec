/*
 * Delivers push payloads and vendor-initialisation signals as broadcasts to receivers inside the
 * same app. The two message senders build the same intent: action
 * "<package>.push.msg.receiver.action", limited to this app's package, pinned to the receiver
 * class name stored in PushPreferences when one is stored, and carrying type, model and JSON
 * extras. sendToSdkReceiver does nothing until setEnabled(true) has been called, while
 * sendActionBroadcast has no such gate. sendInitBroadcast asks RomUtils which ROM is running and
 * sends an explicit intent to the matching init receiver, or nothing for an unrecognised ROM.
 */
package com.raldato.push.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.common.constant.PushConstants;

public class PushMessageUtil {
    static final String TAG = "PushMessageUtil";

    /**
     * Read only by sendToSdkReceiver and false at class load, so that method drops every payload
     * until setEnabled(true) runs; sendActionBroadcast and sendInitBroadcast ignore it.
     */
    private static boolean enabled = false;

    // 往用户配置广播组件发送广播
    @SuppressLint("NewApi")
    public static void sendToSdkReceiver(Context context, String jsonString) {
        // Returns with no log and no signal, so a caller cannot tell a dropped payload from a sent
        // one.
        if(!enabled) return;
        try {

            LogUtils2.getInstance().debug(TAG, "send msg to sdk receiver，" + " msg =" + jsonString);

            // For package "com.example.app" the action becomes
            // "com.example.app.push.msg.receiver.action"; an implicit broadcast reaches only
            // receivers filtering on exactly that string.
            Intent intent = new Intent(CommonUtil.getPackageName(context) + ".push.msg.receiver.action");
            // setPackage keeps delivery inside this app, so other installed apps never receive the
            // JSON payload.
            intent.setPackage(CommonUtil.getPackageName(context));
            if (!TextUtils.isEmpty(PushPreferences.getInstance().getIntentServiceName(context))) {
                // With a stored class name the broadcast is explicit to that component in this
                // app's own package. With none stored it goes by action to this app's receivers
                // declaring "<package>.push.msg.receiver.action".
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), PushPreferences.getInstance().getIntentServiceName(context)));
            }

            // The flag lets the broadcast reach this app's receivers even while the app is in the
            // stopped state; it is set only from HONEYCOMB_MR1 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            // Type and model are fixed here to ACTION_TYPE_ERROR and DEVICE_OTHER, unlike
            // sendActionBroadcast where the caller supplies both; receivers read the three extras
            // by these exact key strings.
            intent.putExtra("bc_push_app_action_type", PushConstants.ActionRecMsgType.ACTION_TYPE_ERROR);
            intent.putExtra("bc_push_app_action_modle", Constants.DeviceModel.DEVICE_OTHER);
            intent.putExtra("bc_push_app_action_msg", jsonString);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Exceptions from building or sending are logged at debug level and swallowed, so the
            // caller never sees them.
            LogUtils2.getInstance().debug(TAG, "Receive msg json exception :" + e.getMessage());
        }
    }

    // 往用户配置广播组件发送广播
    @SuppressLint("NewApi")
    public static void sendActionBroadcast(Context context, int actionType, int actionModel, String jsonString) {
        // Builds the same intent as sendToSdkReceiver but sends without checking the enabled flag,
        // passing actionType and actionModel through unchanged.
        try {

            LogUtils2.getInstance().debug(TAG, "send msg to sdk receiver" + " action =" + actionType + " msg =" + jsonString);

            Intent intent = new Intent(CommonUtil.getPackageName(context) + ".push.msg.receiver.action");
            intent.setPackage(CommonUtil.getPackageName(context));
            if (!TextUtils.isEmpty(PushPreferences.getInstance().getIntentServiceName(context))) {
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), PushPreferences.getInstance().getIntentServiceName(context)));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }

            intent.putExtra("bc_push_app_action_type", actionType);
            intent.putExtra("bc_push_app_action_modle", actionModel);
            intent.putExtra("bc_push_app_action_msg", jsonString);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils2.getInstance().debug(TAG, "Receive msg json exception :" + e.getMessage());
        }
    }

    /**
     * Sends one explicit init broadcast to a fixed receiver class in this app, chosen by the first
     * RomUtils check that is true in the order below; the action follows the pattern
     * "<package>.<rom>_init_action".
     */
    @SuppressLint("NewApi")
    public static void sendInitBroadcast(Context context) {
        int version = Build.VERSION.SDK_INT;
        try {
            Intent intent = null;
            // isRom caches its answer after the first call, so each later check in this chain is
            // only a string comparison.
            if (RomUtils.isMiui()) {

                intent = new Intent(CommonUtil.getPackageName(context) + ".miui_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.miui.MiuiInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

            } else if (RomUtils.isEmui()) {

                intent = new Intent(CommonUtil.getPackageName(context) + ".emui_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.huawei.HuaweiInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
            } else if (RomUtils.isFlyme()) {

                LogUtils2.getInstance().debug(TAG, "发送魅族初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".flyme_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.flyme.FlymeInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

            } else if (RomUtils.isOppo()) {

                LogUtils2.getInstance().debug(TAG, "发送OPPO初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".oppo_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.oppo.OppoInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

            } else if (RomUtils.isVivo()) {

                LogUtils2.getInstance().debug(TAG, "发送VIVO初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".vivo_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.vivo.VivoInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }

            } else if (RomUtils.isBlackShark()){
                LogUtils2.getInstance().debug(TAG, "发送 黑鲨 初始化广播");

                // Reuses the isMiui action and receiver, in line with getRomCode mapping this ROM
                // to DEVICE_MIUI.
                intent = new Intent(CommonUtil.getPackageName(context) + ".miui_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.miui.MiuiInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
            } else if (RomUtils.isOnePlus()) {
                LogUtils2.getInstance().debug(TAG, "发送 一加 初始化广播");

                // Reuses the isOppo action and receiver, in line with getRomCode mapping this ROM
                // to DEVICE_OPPO.
                intent = new Intent(CommonUtil.getPackageName(context) + ".oppo_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.oppo.OppoInitReceiver"));
                if (version >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
            } else {
                // Any other ROM, such as SMARTISAN or a manufacturer-name fallback from RomUtils,
                // gets no init broadcast.
                return;
            }

            // Every branch that reaches this call has assigned intent, so it is not null here.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            // A failure is only logged; the caller sees no exception.
            LogUtils2.getInstance().debug(TAG, "初始化失败 :" + e.getMessage());
        }
    }

    public static void setEnabled(boolean enabled) {
        PushMessageUtil.enabled = enabled;
    }
}
