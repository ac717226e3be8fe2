package com.hk515.patient.mine;

import com.hk515.util.ActivityUtils;

/** 重试 on the no-network prompt loads the order again. */
final class OrderDetailNetworkListener implements ActivityUtils.NetworkListener {

    private final OrderDetailActivity activity;

    OrderDetailNetworkListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        activity.loadDoctorInfo();
    }
}
