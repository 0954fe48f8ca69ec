/*
 * Sends broadcasts within the app's own package, either to deliver push messages and events or to
 * clear notifications and start initialization through a receiver chosen by ROM. The three message
 * senders share the action "<package>.push.msg.receiver.action" and limit delivery to this
 * package. When PushSPUtil holds a push service class name, they also address that class directly.
 * They differ in log level, in the extras they set and, for sendExceptionMsg, in needing the debug
 * flag. The two ROM senders test RomUtil checks in a fixed order, use the first match and send
 * nothing on other ROMs. Each sender catches and logs its own exceptions, so callers never receive
 * one.
 */
package com.raldato.push.common.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public class PushMessageUtil {

    static final String TAG = "PushMessageUtil";

    /**
     * False by default, so sendExceptionMsg sends nothing until setDebug(true) is called.
     */
    private static boolean isDebug;

    /**
     * Always sends action type 13 and "bc_push_app_action_modle" 7 with the message; neither value
     * is taken from the caller.
     */
    public static void sendExceptionMsg(final Context context, String msg) {
        if (!isDebug) {
            return;
        }
        try {
            LogUtils.getInstance().e(TAG, "send msg to sdk receiver， msg =" + msg);
            Intent intent = new Intent(CommonUtil.getPackageName(context) + ".push.msg.receiver.action");
            intent.setPackage(CommonUtil.getPackageName(context));
            String curPushService = PushSPUtil.getInstance().getPushService(context);
            // When a push service class name is stored, the broadcast goes explicitly to that
            // class in this package. Otherwise it goes by action to this package's receivers.
            if (!TextUtils.isEmpty(curPushService)) {
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), PushSPUtil.getInstance().getPushService(context)));
            }

            // 0x00000020 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, added in API level 12, which
            // lets the broadcast reach receivers of an app in the stopped state. The version check
            // sets it only on platforms that define it.
            if (Build.VERSION.SDK_INT >= 12) {
                intent.setFlags(0x00000020);
            }
            intent.putExtra("bc_push_app_action_type", 13);
            intent.putExtra("bc_push_app_action_modle", 7);
            intent.putExtra("bc_push_app_action_msg", msg);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.getInstance().e(TAG, "Receive msg json exception :" + e.getMessage());
        }
    }

    /**
     * Unlike the other message senders, this one logs at debug level and puts the click type under
     * "bc_app_action_notification_click" instead of a model extra.
     */
    public static void sendMsgBroadcast(final Context context, int action, int clickType, String msg) {
        try {
            LogUtils.getInstance().d(TAG, "send msg to sdk receiver action =" + action + " msg =" + msg);
            Intent intent = new Intent(CommonUtil.getPackageName(context) + ".push.msg.receiver.action");
            intent.setPackage(CommonUtil.getPackageName(context));
            String curPushService = PushSPUtil.getInstance().getPushService(context);
            if (!TextUtils.isEmpty(curPushService)) {
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), PushSPUtil.getInstance().getPushService(context)));
            }

            if (Build.VERSION.SDK_INT >= 12) {
                intent.setFlags(0x00000020);
            }
            intent.putExtra("bc_push_app_action_type", action);
            intent.putExtra("bc_app_action_notification_click", clickType);
            intent.putExtra("bc_push_app_action_msg", msg);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.getInstance().e(TAG, "Receive msg json exception :" + e.getMessage());
        }
    }

    /**
     * Same as sendMsgBroadcast, except that the second value goes under "bc_push_app_action_modle"
     * and the log entry is written at error level.
     */
    public static void sendMsgToAppBroadcast(final Context context, int action, int modle, String msg) {
        try {
            LogUtils.getInstance().e(TAG, "send msg to sdk receiver action =" + action + " msg =" + msg);
            Intent intent = new Intent(CommonUtil.getPackageName(context) + ".push.msg.receiver.action");
            intent.setPackage(CommonUtil.getPackageName(context));
            String curPushService = PushSPUtil.getInstance().getPushService(context);
            if (!TextUtils.isEmpty(curPushService)) {
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), PushSPUtil.getInstance().getPushService(context)));
            }

            if (Build.VERSION.SDK_INT >= 12) {
                intent.setFlags(0x00000020);
            }
            intent.putExtra("bc_push_app_action_type", action);
            intent.putExtra("bc_push_app_action_modle", modle);
            intent.putExtra("bc_push_app_action_msg", msg);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.getInstance().e(TAG, "Receive msg json exception :" + e.getMessage());
        }
    }

    public static void setDebug(boolean isDebug) {
        PushMessageUtil.isDebug = isDebug;
    }

    /**
     * Each branch pairs a "<package>.<rom>_clear_action" action with a receiver class in this
     * package. The first RomUtil check that holds decides the branch, so a device reported as both
     * MIUI and another ROM gets the MIUI receiver.
     */
    public static void sendMsgToClearNotify(Application context) {
        try {
            Intent intent = null;
            if (RomUtil.isMIUI()) {
                intent = new Intent(CommonUtil.getPackageName(context) + ".miui_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.miui.MiuiClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isEMUI()) {
                intent = new Intent(CommonUtil.getPackageName(context) + ".emui_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.huawei.HuaweiClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isFlyme()) {
                LogUtils.getInstance().e(TAG, "发送魅族初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".flyme_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.flyme.FlymeClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isOPPOOs()) {
                LogUtils.getInstance().e(TAG, "发送OPPO初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".oppo_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.oppo.OppoClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isVIVO()) {
                LogUtils.getInstance().e(TAG, "发送VIVO初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".vivo_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.vivo.VivoClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isShark()) {
                // Reached only when isShark holds and every earlier check failed; it reuses the
                // MIUI clear action and receiver.
                intent = new Intent(CommonUtil.getPackageName(context) + ".miui_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.miui.MiuiClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isOPPOOs() || RomUtil.isOnePlus()) {
                LogUtils.getInstance().e(TAG, "发送 一加 初始化广播");
                // Devices for which isOPPOOs holds already took the OPPO branch above, so this
                // branch is reached only through isOnePlus; it reuses the OPPO clear action and
                // receiver.
                intent = new Intent(CommonUtil.getPackageName(context) + ".oppo_clear_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.oppo.OppoClearReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else {
                // On any other ROM no broadcast is sent.
                return;
            }

            // intent cannot be null here, because the only path that leaves it unset returns
            // above.
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.getInstance().e(TAG, "初始化失败 :" + e.getMessage());
        }
    }

    /**
     * Follows the same ROM order as sendMsgToClearNotify but uses "_init_action" actions and init
     * receivers. isShark maps to the MIUI receiver, isOnePlus maps to the OPPO one, and unmatched
     * ROMs get no broadcast.
     */
    public static void sendMsgToInitSdk(final Context context) {
        try {
            Intent intent = null;
            if (RomUtil.isMIUI()) {
                intent = new Intent(CommonUtil.getPackageName(context) + ".miui_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.miui.MiuiInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isEMUI()) {
                intent = new Intent(CommonUtil.getPackageName(context) + ".emui_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.huawei.HuaweiInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isFlyme()) {
                LogUtils.getInstance().e(TAG, "发送魅族初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".flyme_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.flyme.FlymeInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isOPPOOs()) {
                LogUtils.getInstance().e(TAG, "发送OPPO初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".oppo_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.oppo.OppoInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isVIVO()) {
                LogUtils.getInstance().e(TAG, "发送VIVO初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".vivo_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.vivo.VivoInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isShark()) {
                LogUtils.getInstance().e(TAG, "发送 黑鲨 初始化广播");
                intent = new Intent(CommonUtil.getPackageName(context) + ".miui_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.miui.MiuiInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else if (RomUtil.isOnePlus()) {
                LogUtils.getInstance().e(TAG, "发送 一加 初始化广播");
                // isOnePlus is tested after isOPPOOs, so a device reported as both goes to the
                // OPPO branch; both paths use the same OPPO action and receiver.
                intent = new Intent(CommonUtil.getPackageName(context) + ".oppo_init_action");
                intent.setComponent(new ComponentName(CommonUtil.getPackageName(context), "com.raldato.push.oppo.OppoInitReceiver"));

                if (Build.VERSION.SDK_INT >= 12) {
                    intent.setFlags(0x00000020);
                }
            } else {
                return;
            }

            context.sendBroadcast(intent);
        } catch (Exception e) {
            // Failures in the ROM checks, the package lookup or the send are only logged.
            LogUtils.getInstance().e(TAG, "初始化失败 :" + e.getMessage());
        }
    }
}
