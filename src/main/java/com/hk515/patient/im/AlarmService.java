/*
 * Runs once per delivered intent to keep the IM connection alive. Every third run sends an XMPP
 * ping to the server. Every run asks ImService to reconnect when a connection object exists but is
 * neither logged in nor connecting. tickCount is static, so the count carries over between service
 * instances in the same process.
 */
package com.hk515.patient.im;

import android.app.IntentService;
import android.content.Intent;

import com.hk515.patient.R;
import com.hk515.patient.config.AppFlags;

/**
 * 间隔一段时间就会有一次调用 用来判断是否还连接着IM服务器，若没有则启动IM服务
 */
public class AlarmService extends IntentService {

    //已调用次数
    private static long tickCount = 0;

    public AlarmService() {
        super("im_alarm");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With tickCount at 3, 6, 9 and so on, the modulo is zero, so those runs send a heartbeat.
        tickCount++;
        //每调用三次发送一次心跳
        if (tickCount % 3 == 0) {
            sendHeartBeat();
        }
        //判断是否还连接着IM服务器，若没有则启动IM服务
        reconnectIm();
    }

    /**
     * 重新联通IM服务器
     */
    private void reconnectIm() {
        //当前没有IM连接 且不在连接过程中 则开始连接
        if (ImService.connection != null && !ImService.isLoggedIn && !ImService.isConnecting) {
            ImService.reconnect();
        }
    }

    /**
     * 发送心跳
     */
    private void sendHeartBeat() {
        if (ImService.connection != null && ImService.connection.isConnected() && ImService.connection.isAuthenticated() && ImService.isLoggedIn) {
            //发送心跳
            ImHeartBeat pingIQ = new ImHeartBeat();
            pingIQ.setTo(getResources().getString(AppFlags.serverSwitch ? R.string.lf : R.string.lg));
            try {
                // Blocks until the server answers the ping; any exception, including a missing
                // reply, resets the connection state.
                ImService.connection.createPacketCollectorAndSend(pingIQ).nextResultOrThrow();
            } catch (Exception e) {
                //出错时 需要重置状态
                ImService.resetConnection();
            }
        }
    }

}
