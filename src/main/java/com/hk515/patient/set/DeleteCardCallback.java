/*
 * The removed card travels in the handler message as obj. That lets CardListHandler remove the
 * same object from cards.
 */
package com.hk515.patient.set;

import android.os.Message;

import com.hk515.entity.SeeDoctorCardInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.util.ActivityUtils;

import org.json.JSONObject;

/** A card unbound: the handler drops it from the list (message 2). */
class DeleteCardCallback extends HttpCallback {
    private final SetSeeDoctorActivity activity;
    private final SeeDoctorCardInfo info;

    DeleteCardCallback(SetSeeDoctorActivity activity, SeeDoctorCardInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
        // Success with data hides the dialog and sends message 2.
        activity.hideLoadingDialog();
        activity.handler.sendMessage(Message.obtain(activity.handler, 2, info));
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        // A success without data and an error only hide the loading indicator. No message is sent,
        // so the card stays in the list.
        ActivityUtils.hideLoading(activity);
    }

    @Override
    public void onError(String msg) {
        ActivityUtils.hideLoading(activity);
    }
}
