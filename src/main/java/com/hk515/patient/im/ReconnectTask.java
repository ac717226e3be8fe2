/*
 * Reuses the shared XMPP connection to connect and log in again. It logs in with the session
 * user's chat id, IM token and device UUID, and sets the static connection flags around the
 * attempt.
 */
package com.hk515.patient.im;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.utils.SessionManager;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 重连任务：用现有连接重新连上服务器，并以当前用户重新登录
 */
class ReconnectTask implements Runnable {

    @Override
    public void run() {
        XMPPConnection c = ImService.connection;
        UserInfo user = SessionManager.getInstance().getUserInfo();
        // With no existing connection or no signed-in user there is nothing to reconnect, so the
        // flags are left untouched.
        if (c == null || user == null) {
            return;
        }
        ImService.isConnecting = true;
        try {
            // Each step is skipped when it is already done, so on a live, authenticated connection
            // the task only refreshes the flags.
            if (!c.isConnected()) {
                c.connect();
            }
            if (!c.isAuthenticated()) {
                c.login(user.getPatientChatId(), user.getImToken(), DeviceUtil.getDeviceUuid(BaseApplication.getInstance()));
                // Recorded only after a fresh login succeeds, not when the connection was already
                // authenticated.
                LoginState.lastLoginTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            LogUtils.printException(e);
        } finally {
            ImService.isLoggedIn = c.isAuthenticated();
            ImService.isConnecting = false;
        }
    }
}
