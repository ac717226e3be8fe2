/*
 * Runs the service's connect and login, keeping isConnecting true for the whole attempt.
 */
package com.hk515.patient.im;

import com.hk515.patient.entity.UserInfo;

/**
 * 登录任务：在 ImService 的单线程里连接并登录，完成后记下登录状态
 */
class LoginTask implements Runnable {
    private final ImService service;
    private final UserInfo user;

    LoginTask(ImService service, UserInfo user) {
        this.service = service;
        this.user = user;
    }

    @Override
    public void run() {
        ImService.isConnecting = true;
        try {
            service.connectXmpp(user);
        } finally {
            // Set in finally, so the flags reflect the connection even if connectXmpp throws: the
            // session counts as logged in only when a connection exists and is authenticated.
            ImService.isLoggedIn = ImService.connection != null && ImService.connection.isAuthenticated();
            ImService.isConnecting = false;
        }
    }
}
