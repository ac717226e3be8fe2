/*
 * Marks the IM session as logged out and, when a context is given, cancels the heartbeat alarm. It
 * then disconnects the shared connection if it is still connected, and only logs any failure.
 */
package com.hk515.patient.im;

import android.content.Context;

import com.hk515.patient.common.utils.LogUtils;

/**
 * 断开任务：断开 XMPP 连接；由服务结束时（context 不为空）同时停掉心跳闹钟
 */
class DisconnectTask implements Runnable {
    private final Context context;

    DisconnectTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Cleared before disconnecting, so the flag reads false even if disconnect throws.
        ImService.isLoggedIn = false;
        if (context != null) {
            HeartbeatTask.cancel(context);
        }
        if (ImService.connection != null && ImService.connection.isConnected()) {
            try {
                ImService.connection.disconnect();
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
    }
}
