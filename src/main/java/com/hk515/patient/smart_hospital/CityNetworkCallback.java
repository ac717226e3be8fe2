package com.hk515.patient.smart_hospital;

import com.hk515.util.ActivityUtils;

/** Retry after a failed city request: the cities are fetched again. */
final class CityNetworkCallback implements ActivityUtils.NetworkListener {

    private final SmartSearchCityActivity activity;

    CityNetworkCallback(SmartSearchCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRetry() {
        // This runs the same fetch as CityFetchCallback, so both prompts repeat the same request.
        activity.fetchCities();
    }
}
