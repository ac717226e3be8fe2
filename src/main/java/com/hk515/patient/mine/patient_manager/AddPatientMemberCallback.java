/*
 * Closes AddPatientActivity with RESULT_OK only when the add succeeds. A business or transport
 * error just dismisses the loading indicator and leaves the form open to try again.
 */
package com.hk515.patient.mine.patient_manager;

import android.app.Activity;

import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/** The patient is added: the caller (e.g. the booking form) gets RESULT_OK and reloads its patients. */
class AddPatientMemberCallback extends HttpCallback {

    private final AddPatientActivity activity;

    AddPatientMemberCallback(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        LoadingUtils.dismiss(activity);
        // The result is set before finish so that it reaches the calling activity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        LoadingUtils.dismiss(activity);
    }

    @Override
    public void onError(String msg) {
        LoadingUtils.dismiss(activity);
    }
}
