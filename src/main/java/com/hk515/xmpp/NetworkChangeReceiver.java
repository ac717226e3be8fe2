package com.hk515.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hk515.patient.common.utils.tools.AppUtil;

/** When the network comes back and the service is not logged in, it logs in again. */
class NetworkChangeReceiver extends BroadcastReceiver {

    private final XmppService service;

    NetworkChangeReceiver(XmppService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!service.loggedIn && !AppUtil.isNetworkUnavailable(context)) {
            // Sent to the service's executor so the login work stays off the main thread, where
            // onReceive runs.
            service.executor.execute(() -> service.connect(service.userId, service.password));
        }
    }
}
