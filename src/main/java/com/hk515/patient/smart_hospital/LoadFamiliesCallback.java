package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** The form could not be loaded (no network, or the request failed): the prompt's button loads it again. */
class LoadFamiliesCallback implements ActivityUtils.NetworkListener {

    private final BespeakConfirmActivity activity;

    LoadFamiliesCallback(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // Both failure causes retry through the same requestBespeakInfo call.
        activity.requestBespeakInfo();
    }
}
