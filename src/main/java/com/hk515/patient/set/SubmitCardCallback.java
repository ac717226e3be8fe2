package com.hk515.patient.set;

import android.content.Intent;

import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** A card bound: the list page is told to reload (result 200, "Fresh"). A refusal is shown by the request layer. */
class SubmitCardCallback extends HttpCallback {
    private final SetAddSeeDoctorActivity activity;

    SubmitCardCallback(SetAddSeeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
        activity.showToast("添加成功");
        // Result 200 with Fresh is the list page's signal to reload; leaving by back sets neither.
        activity.setResult(200, new Intent().putExtra("Fresh", true));
        activity.finish();
    }
}
