/*
 * Handles the heartbeat alarm broadcast and connectivity changes. On a heartbeat alarm it re-arms
 * the next alarm through HeartbeatManager, then sends CMD_HEARTBEAT. When the network is lost it
 * cancels the alarm and sets firstBeat again; when the network is back it asks ConnectionManager
 * to connect.
 */
package com.raldato.push.datahandle;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.NetworkUtils;
import com.raldato.push.socket.ConnectionManager;

public final class PushBroadcastReceiver extends BroadcastReceiver {

    public static PushBroadcastReceiver instance;
    public final LogUtils2 logger = LogUtils2.getInstance();

    /**
     * The first connectivity broadcast this instance receives is ignored; only later ones act.
     */
    public boolean firstReceive = true;

    @Override
    public final void onReceive(Context context, Intent intent) {

        boolean isConnected;

        // Re-arms before checking the action, so the alarm chain goes on even if the package check
        // below returns early. Each alarm fires once, so without this no further heartbeats would
        // follow.
        if (intent != null && intent.getIntExtra("bc_center_action_type", -1) == Constants.BC_CENTER_ACTION_SEND_HEARTBEAT) {
            HeartbeatManager.getInstance().scheduleHeartbeat(context);
        }

        String action = intent.getAction();
        //定时器计时
        if ((CommonUtil.getPackageName(context) + "com.raldato.push.MSG_CENTER").equals(action)) {
            int type = intent.getIntExtra("bc_center_action_type", -1);
            String packageName = intent.getStringExtra("bc_center_action_packagename");
            if (!TextUtils.equals(packageName, CommonUtil.getPackageName(context))) {
                return;
            }

            //type = 0 表示是心跳广播
            if (type == Constants.BC_CENTER_ACTION_SEND_HEARTBEAT) {
                MessageHandler.getInstance().sendCommand(context, CommandCodes.CMD_HEARTBEAT, null);
            }

        } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

            if (this.firstReceive) {
                this.firstReceive = false;
                return;
            }
            //收到一次网络变化
            LogUtils2.getInstance().info("d", "onReceive: 收到一次网络变化");

            // Ensures the handler exists and is registered as ConnectionManager's listener before
            // connecting.
            MessageHandler.getInstance();
            isConnected = NetworkUtils.isConnected(context);
            if (!isConnected) {
                HeartbeatManager heartbeatManager = HeartbeatManager.getInstance();
                AlarmManager alarmManager = heartbeatManager.alarmManager;
                if (alarmManager != null) {
                    alarmManager.cancel(heartbeatManager.heartbeatIntent);
                }
                // With firstBeat set, the next scheduleHeartbeat (after a successful auth reply)
                // fires at once.
                heartbeatManager.firstBeat = true;
            } else {
                LogUtils2.getInstance().error("e", "netWorkChanged...connect");
                ConnectionManager.getInstance().connect(context);
            }
        }
    }
}
