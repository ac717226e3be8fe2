package com.hk515.patient.set;

import android.os.Handler;
import android.os.Message;

import com.hk515.patient.common.utils.tools.StatusViewUtils;

/**
 * Gets HospitalService's message once the list of "my hospitals" is loaded: shows it, and ends the
 * loading indicator either way.
 */
class HospitalListHandler extends Handler {

    private final SetMyHospitalActivity activity;

    HospitalListHandler(SetMyHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs for any message, so the loading indicator and the load-more button go away even
        // when the load failed.
        StatusViewUtils.dismissLoading();
        activity.hospitalListView.hideLoadMoreButton();
        activity.hospitalListView.setAdapter(activity.new HospitalAdapter());
    }
}
