package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** Retry after the no-network prompt: the cities are fetched. */
final class CityFetchCallback implements ActivityUtils.NetworkListener {

    private final SmartSearchCityActivity activity;

    CityFetchCallback(SmartSearchCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // The city request runs again from the start.
        activity.fetchCities();
    }
}
