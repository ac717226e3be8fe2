/*
 * Toggles SelectDoctorActivity's sourceTipView from a successful reply. When the flag is set, the
 * view shows the release time string as given and becomes visible; otherwise, including when data
 * is absent, it is hidden.
 */
package com.hk515.patient.advice;

import android.view.View;

import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** Shows when the hospital releases its next tickets above SelectDoctorActivity's list. */
class ReleaseDateCallback extends HttpCallback {

    private final SelectDoctorActivity activity;

    ReleaseDateCallback(SelectDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // A missing flag key counts as false, because optBoolean returns false when the key is
        // absent, so the tip is hidden.
        if (data != null && data.optBoolean("isShowNextHaoYuan")) {
            activity.sourceTipView.setText(data.optString("releaseTicketDateTime"));
            activity.sourceTipView.setVisibility(View.VISIBLE);
        } else {
            activity.sourceTipView.setVisibility(View.GONE);
        }
    }
}
