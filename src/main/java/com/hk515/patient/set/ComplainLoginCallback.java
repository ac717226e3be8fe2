package com.hk515.patient.set;

import com.hk515.util.ActivityUtils;

/** Logged in: the next (older) page of complaints loads. */
class ComplainLoginCallback implements ActivityUtils.LoginCallback {
    private final SetComplainActivity activity;

    ComplainLoginCallback(SetComplainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin() {
        // Runs only after login; loads the next, older page.
        activity.loadComplaints();
    }
}
