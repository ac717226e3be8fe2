package com.hk515.patient.mine;

import com.hk515.util.ActivityUtils;

/** 重试 on the no-network prompt loads the schedule again. */
final class ChoiceTimeNetworkListener implements ActivityUtils.NetworkListener {

    private final ChoiceTimeActivity activity;

    ChoiceTimeNetworkListener(ChoiceTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.reload();
    }
}
