/*
 * When a ping fails, it resets the shared connection state first and then requests a reconnect.
 */
package com.hk515.patient.im;

/**
 * ping 失败：连接已不可用，重置状态并重连
 */
class PingFailedListener implements org.jivesoftware.smackx.ping.PingFailedListener {

    PingFailedListener(ImService service) {
    }

    @Override
    public void pingFailed() {
        ImService.resetConnection();
        ImService.reconnect();
    }
}
