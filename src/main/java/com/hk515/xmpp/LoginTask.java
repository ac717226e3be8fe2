package com.hk515.xmpp;

/** Connects and logs in on the service's thread, then follows the network to log in again after a loss. */
class LoginTask implements Runnable {

    private final XmppService service;

    LoginTask(XmppService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.connect(service.userId, service.password);
        // Registered after the first attempt, successful or not, so a returning network tries the
        // login again.
        service.registerNetworkReceiver();
    }
}
