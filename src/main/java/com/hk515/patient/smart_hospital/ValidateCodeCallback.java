package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** The booking could not be sent for want of a network: the prompt's button sends it. */
class ValidateCodeCallback implements ActivityUtils.NetworkListener {

    private final BespeakConfirmActivity activity;

    ValidateCodeCallback(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // This sends straight away, without the patient, time and code checks made on OK.
        activity.submitBespeak();
    }
}
