package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** The failed-request prompt: its button reloads the list for the city set now. */
class HospitalLocationCallback implements ActivityUtils.NetworkListener {

    private final SmartHospitalActivity activity;

    HospitalLocationCallback(SmartHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // This is the same reload as the no-network prompt and the loading picture.
        activity.refreshHospitals();
    }
}
