/*
 * On success it marks that a result must be returned, removes the card from the shared list and
 * refreshes the adapter. A business or transport error only dismisses the loading indicator.
 */
package com.hk515.patient.mine;

import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONObject;

/** An unbound card leaves the list, and the caller will get the new card count. */
class UnbindCallback extends HttpCallback {

    private final VisitCardManager activity;
    private final PatientCard card;

    UnbindCallback(VisitCardManager activity, PatientCard card) {
        this.activity = activity;
        this.card = card;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        LoadingUtils.dismiss(activity);
        ToastUtils.show("就诊卡解除绑定成功");
        // Tells VisitCardManager to report the changed card count when the screen is left.
        activity.shouldReturnResult = true;
        // Removes the card passed in, matched by equals; the adapter must already exist, because
        // it is notified next.
        activity.cards.remove(card);
        activity.cardAdapter.notifyDataSetChanged();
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
