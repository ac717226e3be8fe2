package com.hk515.patient.set;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/**
 * The medical record's reply: 8007 the logs loaded into the list's own items, 1 the logs loaded
 * into the page's dossiers (after a new log) which the list then shows, 0 a failed load.
 */
class DossierHandler extends Handler {
    private final SetDossierActivity activity;

    DossierHandler(SetDossierActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every reply, failed or not, ends the spinner, the loading flag and the refresh header;
        // otherwise pull-to-refresh would stay refused.
        ActivityUtils.hideLoading(activity);
        activity.loading = false;
        activity.dossierList.onRefreshComplete();
        // For 8007 the request filled adapter.items in place, so only 1 needs the copy from
        // dossiers.
        if (msg.what == 1) {
            activity.adapter.items.clear();
            activity.adapter.items.addAll(activity.dossiers);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
