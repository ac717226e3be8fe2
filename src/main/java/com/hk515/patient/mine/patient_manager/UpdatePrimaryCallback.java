/*
 * Finishes a save from the update form, and UpdateMemberCallback reuses it unchanged. Only a reply
 * with data ends the form: a success toast, RESULT_OK, then finish with the exit animation. A
 * reply without data or an error only removes the loading dialog, so the user stays on the form.
 */
package com.hk515.patient.mine.patient_manager;

import android.app.Activity;

import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/** The main patient is saved: the caller gets RESULT_OK to reload. */
class UpdatePrimaryCallback extends HttpCallback {

    private final UpdatePatientActivity activity;

    UpdatePrimaryCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        LoadingUtils.dismiss(activity);
        ToastUtils.show("修改成功");
        // Set before finish so that the caller receives it.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.activityRightOut();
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
