/*
 * After a successful booking, wraps the reply's data in an AppointSuccessInfo, opens
 * AppointSuccessActivity with it, and finishes the form so Back does not return to it. Every
 * outcome dismisses the loading indicator; a failure leaves the form open for another try.
 */
package com.hk515.patient.advice.register;

import android.os.Bundle;

import com.hk515.patient.entity.AppointSuccessInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/** The booking is made: shows the new order on AppointSuccessActivity in place of the form. */
class ConfirmAppointmentCallback extends HttpCallback {

    private final ConfirmAppointmentActivity activity;

    ConfirmAppointmentCallback(ConfirmAppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        LoadingUtils.dismiss(activity);
        Bundle extras = new Bundle();
        // The extras key must match the one AppointSuccessActivity reads; data is handed over as
        // it came, even when null.
        extras.putSerializable("APPOINTMENT_SUCCESS_INFO", new AppointSuccessInfo(data));
        IntentUtils.startActivity(activity, AppointSuccessActivity.class, extras);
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
