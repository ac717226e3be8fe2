/*
 * Does the same as DepositListCallback for the open deposits and reuses its parse. Every reply
 * path stops the spinner, and only a reply with data installs a new adapter.
 */
package com.hk515.patient.visit.inhos_deposit;

import com.hk515.patient.R;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** HospitalizationDepositActivity's deposits still open for payment (DepositList). */
class HospitalDepositCallback extends HttpCallback {

    private final HospitalizationDepositActivity activity;

    HospitalDepositCallback(HospitalizationDepositActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Stopped first, so the spinner ends even when the list step follows.
        stopRefreshing();
        activity.depositJson = data == null ? null : data.optJSONArray("DepositList");
        activity.depositList = DepositListCallback.parse(activity.depositJson);
        activity.depositAdapter = activity.new HospitalDepositAdapter(activity.depositList);
        activity.listView.setAdapter(activity.depositAdapter);
    }

    /**
     * No data: the spinner stops and the old list stays.
     */
    @Override
    public void onSuccess(JSONObject data, String msg) {
        stopRefreshing();
    }

    @Override
    public void onError(String msg) {
        stopRefreshing();
    }

    /**
     * Looks the refresh layout up by id on each call instead of keeping a reference to it.
     */
    private void stopRefreshing() {
        ((SwipyRefreshLayout) activity.findViewById(R.id.ik)).setRefreshing(false);
    }
}
