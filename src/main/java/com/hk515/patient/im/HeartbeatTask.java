/*
 * run sets a repeating alarm that starts AlarmService, and cancel removes it. Both use the same
 * PendingIntent, built by alarm.
 */
package com.hk515.patient.im;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 心跳任务：设一个重复闹钟，每隔 INTERVAL 调用一次 AlarmService（检查连接，每三次发一次心跳）
 */
class HeartbeatTask implements Runnable {
    static final long INTERVAL = 60 * 1000L;
    private final Context context;

    HeartbeatTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires one INTERVAL (60 000 ms) from now and then every 60 000 ms of
        // elapsed time, waking the device to deliver it.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, alarm(context));
    }

    static void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(context));
    }

    private static PendingIntent alarm(Context context) {
        // Request code 0 and the same Intent are used every time, so cancel matches the alarm set
        // by run, and running again replaces the alarm rather than adding a second one.
        return PendingIntent.getService(context, 0, new Intent(context, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
