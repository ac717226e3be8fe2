/*
 * Clears the service's logged-in flag, then disconnects its connection if there is one and it is
 * connected; a disconnect failure is only printed.
 */
package com.hk515.xmpp;

/** Logs out: closes the connection when the service ends. */
class ShutdownTask implements Runnable {

    private final XmppService service;

    ShutdownTask(XmppService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.loggedIn = false;
        if (service.connection != null && service.connection.getConnection().isConnected()) {
            try {
                service.connection.getConnection().disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
