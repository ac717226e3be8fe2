/*
 * Finishes the add form's save of the user's own details. Only a reply with data ends the form:
 * the loading dialog goes, the wallet plugin starts if toOneWallet is set, and the form finishes
 * with RESULT_OK. A reply without data or an error only removes the dialog and leaves the form
 * open for another try.
 */
package com.hk515.patient.mine.patient_manager;

import android.app.Activity;

import com.hk515.patient.common.baseModule.payment.PayLauncher;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/** The user's own real-name details are saved: back to the caller, or on to the wallet when asked. */
class UpdatePatientUserCallback extends HttpCallback {

    private final AddPatientActivity activity;

    UpdatePatientUserCallback(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        LoadingUtils.dismiss(activity);
        if (activity.toOneWallet) {
            PayLauncher.launchPlugin(activity, false);
        }
        // The result has to be set before finish for the caller to receive it.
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
