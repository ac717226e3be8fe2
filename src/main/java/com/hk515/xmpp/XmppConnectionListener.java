/*
 * Mirrors connection events into the service's loggedIn flag and an XMPP_STATE broadcast. The
 * value is true after login or a successful reconnection, and false on any close or failed
 * reconnection.
 */
package com.hk515.xmpp;

import android.content.Intent;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/** Tells the screens (XMPP_STATE broadcast, extra "state") when the logged-in connection drops or comes back. */
class XmppConnectionListener implements ConnectionListener {

    private final XmppService service;

    XmppConnectionListener(XmppService service) {
        this.service = service;
    }

    private void state(boolean connected) {
        service.loggedIn = connected;
        service.sendBroadcast(new Intent("XMPP_STATE").putExtra("state", connected));
    }

    /**
     * A bare connection before login changes nothing; authenticated reports it.
     */
    @Override
    public void connected(XMPPConnection connection) {
    }

    @Override
    public void authenticated(XMPPConnection connection) {
        state(true);
    }

    @Override
    public void connectionClosed() {
        state(false);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        state(false);
    }

    /**
     * A pending reconnection changes nothing; the flag stays false from the close.
     */
    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
        state(true);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        state(false);
    }
}
