package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Message;

/** Shows the chat's messages again (from any thread) and scrolls to the newest. */
class RefreshHandler extends Handler {
    private final ChatActivity activity;

    RefreshHandler(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.adapter.messages.clear();
        activity.adapter.messages.addAll(activity.messages);
        activity.adapter.notifyDataSetChanged();
        if (activity.autoScroll) {
            activity.listView.setSelection(activity.messages.size());
        }
    }
}
