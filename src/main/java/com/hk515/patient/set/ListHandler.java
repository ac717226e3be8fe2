/*
 * Receives the picker's load result: message 1 puts the loaded items into a new adapter on the
 * list, and any other message shows the retry dialog.
 */
package com.hk515.patient.set;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/** The picker's list: 1 shows the loaded items, 0 offers to retry the failed load. */
class ListHandler extends Handler {
    private final SetSeeDoctorFromActivity activity;

    ListHandler(SetSeeDoctorFromActivity activity) {
        // Bound to the main looper, so the list is always touched on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The loading indicator is hidden for both outcomes.
        ActivityUtils.hideLoading(activity);
        if (msg.what == 1) {
            activity.adapter = activity.new MyAdapter(activity.items);
            activity.listView.setAdapter(activity.adapter);
        } else {
            activity.showConfirmDialog();
        }
    }
}
