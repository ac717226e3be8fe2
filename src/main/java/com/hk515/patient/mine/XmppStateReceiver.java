package com.hk515.patient.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** XMPP_STATE broadcasts of XmppService (extra state: logged in) go to the screen's state handler. */
class XmppStateReceiver extends BroadcastReceiver {
    private final ChatActivity activity;

    XmppStateReceiver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.xmppStateHandler.sendEmptyMessage(intent.getBooleanExtra("state", false) ? 1 : 0);
    }
}
