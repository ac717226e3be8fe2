package com.hk515.patient.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/**
 * The city request's end: arg1 0 when the cities (now in cachedCities) came, otherwise it failed
 * and a retry is offered.
 */
class CityResponseHandler extends Handler {

    private final ChoiceCityActivity activity;

    CityResponseHandler(ChoiceCityActivity activity) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityUtils.hideLoading(activity);
        // Any non-zero arg1 counts as a failure.
        if (msg.arg1 != 0) {
            activity.showNetworkErrorDialog();
            return;
        }
        // With isLoading set, the shown list is refilled from cachedCities. Otherwise setupAdapter
        // builds it.
        if (activity.isLoading) {
            activity.isLoading = false;
            activity.displayedCities.clear();
            activity.displayedCities.addAll(activity.cachedCities);
            activity.adapter.notifyDataSetChanged();
            activity.finishListLoading();
        } else {
            activity.setupAdapter();
        }
    }
}
