package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** The no-network prompt of the first load: its button loads the list again. */
class HospitalNetworkCallback implements ActivityUtils.NetworkListener {

    private final SmartHospitalActivity activity;

    HospitalNetworkCallback(SmartHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // This does the same as HospitalLocationCallback; only the prompt that holds it differs.
        activity.refreshHospitals();
    }
}
