/*
 * Rebuilds InhosBillActivity's hospital list from the HospitalList array inside data, and creates
 * a new adapter on each success. Every outcome dismisses the loading indicator and stops the ik
 * refresh layout.
 */
package com.hk515.patient.mine;

import com.hk515.patient.R;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/** InhosBillActivity's hospitals where the selected patient stays (HospitalList), one bar each. */
class HospitalsCallback extends HttpCallback {

    private final InhosBillActivity activity;

    HospitalsCallback(InhosBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        done();
        activity.hospitals.clear();
        // A null data or a missing HospitalList leaves the cleared list empty, so the screen then
        // shows no hospitals.
        JSONArray list = data == null ? null : data.optJSONArray("HospitalList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject h = list.optJSONObject(i);
            HospitalInfo hospital = new HospitalInfo();
            hospital.setHospitalId(h.optString("HospitalId"));
            hospital.setHospitalName(h.optString("HospitalName"));
            activity.hospitals.add(hospital);
        }
        // A new adapter is set on every success, unlike in CardsCallback, so the list view is
        // rebound to the current hospitals.
        activity.adapter = activity.new HospitalAdapter(activity.hospitals);
        activity.listView.setAdapter(activity.adapter);
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        done();
    }

    @Override
    public void onError(String msg) {
        done();
    }

    private void done() {
        LoadingUtils.dismiss(activity);
        ((SwipyRefreshLayout) activity.findViewById(R.id.ik)).setRefreshing(false);
    }
}
