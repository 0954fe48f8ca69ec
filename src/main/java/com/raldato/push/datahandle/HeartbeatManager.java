/*
 * Keeps heartbeats going by arming one AlarmManager alarm whose broadcast PushBroadcastReceiver
 * handles; the receiver re-arms through scheduleHeartbeat and sends CMD_HEARTBEAT. The shared
 * singleton holds the state: the cached AlarmManager and PendingIntent, the interval, and
 * firstBeat. When firstBeat is set, the next alarm fires at once instead of one interval later.
 */
package com.raldato.push.datahandle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;

import java.util.Calendar;

/* 心跳管理类 */
public final class HeartbeatManager {

    public static volatile HeartbeatManager instance;
    /**
     * 定时器
     */
    public AlarmManager alarmManager;
    /**
     * 心跳间隔，单位ms
     */
    public int intervalMillis = 70 * 1000;
    /**
     * 第一次心跳
     */
    public boolean firstBeat = true;
    public PendingIntent heartbeatIntent;
    public final LogUtils2 logger = LogUtils2.getInstance();

    /**
     * 获取HeartbeatManager实例
     */
    public static HeartbeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartbeatManager.class) {
                if (instance == null) {
                    instance = new HeartbeatManager();
                }
            }
        }
        return instance;
    }

    /**
     * 开启心跳定时器
     */
    public final void scheduleHeartbeat(Context context) {
        int currentVersion = Build.VERSION.SDK_INT;
        if (this.alarmManager == null) {
            this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        AlarmManager alarmManager = this.alarmManager;
        if (alarmManager == null) {
            this.logger.error("c", "ERROR:开启心跳定时器失败!AlarmManager为空!");
            return;
        }

        // The PendingIntent is built once and reused, so this cancel matches it and the new alarm
        // replaces the old one instead of adding a second.
        PendingIntent heartbeatIntent = this.heartbeatIntent;
        if (heartbeatIntent != null) {
            alarmManager.cancel(heartbeatIntent);
        }

        try {
            if (this.heartbeatIntent == null) {
                // The action is the package name followed by a fixed suffix. PushBroadcastReceiver
                // builds the same string to recognise the alarm and also compares the packagename
                // extra.
                String alarmAction = CommonUtil.getPackageName(context) + "com.raldato.push.MSG_CENTER";
                Intent intent = new Intent(alarmAction);
                intent.putExtra("bc_center_action_type", Constants.BC_CENTER_ACTION_SEND_HEARTBEAT);
                intent.putExtra("bc_center_action_packagename", CommonUtil.getPackageName(context));
                // The appId string is parsed as the request code. If appId is null or not numeric,
                // parseInt throws, the catch below takes the exception, and heartbeatIntent stays
                // null.
                this.heartbeatIntent =
                        PendingIntent.getBroadcast(context,
                                Integer.parseInt(AppInfo.getInstance().appId),
                                intent,
                                currentVersion >= Build.VERSION_CODES.S ?
                                        PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }

        PendingIntent alarmIntent = this.heartbeatIntent;
        long triggerAt;

        // All three branches compute triggerAt the same way: now if firstBeat is set (clearing
        // it), otherwise now plus intervalMillis. Only the alarm call differs by API level.
        if (currentVersion >= Build.VERSION_CODES.M) {
            if (this.firstBeat) {
                this.firstBeat = false;
                triggerAt = Calendar.getInstance().getTimeInMillis();
            } else {
                triggerAt = Calendar.getInstance().getTimeInMillis() + this.intervalMillis;
            }
            if (currentVersion >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                // Android 12+ without the exact-alarm grant: setExact* would throw
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
            }
        } else if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.firstBeat) {
                this.firstBeat = false;
                triggerAt = Calendar.getInstance().getTimeInMillis();
            } else {
                triggerAt = Calendar.getInstance().getTimeInMillis() + this.intervalMillis;
            }
            // From Lollipop up to but not including M, an alarm-clock alarm is used, with the same
            // intent also serving as its show intent.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, alarmIntent), alarmIntent);
        } else {
            if (this.firstBeat) {
                this.firstBeat = false;
                triggerAt = Calendar.getInstance().getTimeInMillis();
            } else {
                triggerAt = Calendar.getInstance().getTimeInMillis() + this.intervalMillis;
            }
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
        }
    }

}
