/*
 * Handles the card page's replies on the main looper, so it can change the list views directly.
 * Each message first hides the loading indicator and then dispatches on what.
 */
package com.hk515.patient.set;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.entity.SeeDoctorCardInfo;
import com.hk515.util.ActivityUtils;

import java.util.List;

/**
 * The card page's replies: 1 a loaded list (shown, the clicks bound), 2 a card removed (dropped
 * from the list), 0 a failed load (a prompt offers to retry).
 */
class CardListHandler extends Handler {
    private final SetSeeDoctorActivity activity;

    CardListHandler(SetSeeDoctorActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        ActivityUtils.hideLoading(activity);
        switch (msg.what) {
            case 1:
                // The entries are copied into the existing cards list instead of replacing it,
                // because the adapter keeps a reference to that same list.
                activity.cards.clear();
                activity.cards.addAll((List<SeeDoctorCardInfo>) msg.obj);
                // The adapter is created only on the first load. Listeners are bound at that
                // point, so reloads neither bind them twice nor reset the adapter.
                if (activity.cardAdapter == null) {
                    activity.cardAdapter = activity.new CardAdapter(activity.cards);
                    activity.cardListView.setAdapter(activity.cardAdapter);
                    activity.bindListeners();
                } else {
                    activity.cardAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // remove(Object) drops the card object that DeleteCardCallback carried in msg.obj.
                activity.cards.remove(msg.obj);
                activity.cardAdapter.notifyDataSetChanged();
                break;
            // Every other code, including the failure code 0, offers a retry.
            default:
                activity.showConfirmDialog();
                break;
        }
    }
}
