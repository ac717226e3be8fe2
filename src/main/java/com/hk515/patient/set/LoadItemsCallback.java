package com.hk515.patient.set;

import android.os.Message;

import com.hk515.patient.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The picker's reply: hospitals (HospitalId, HospitalName) or a hospital's card types (CardTypeId,
 * CardTypeName) become the page's items; the handler shows them (message 1) or, on failure
 * (message 0), offers a retry.
 */
class LoadItemsCallback extends HttpCallback {
    private final SetSeeDoctorFromActivity activity;

    LoadItemsCallback(SetSeeDoctorFromActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
        // The mode picks the key pair: HospitalName/HospitalId for hospitals,
        // CardTypeName/CardTypeId for card types.
        boolean hospitals = activity.fromMode == SetSeeDoctorFromActivity.fromHospital;
        // A missing ReturnData still sends 1, which shows an empty list instead of the retry.
        JSONArray list = data == null ? null : data.optJSONArray("ReturnData");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            SetSeeDoctorFromActivity.SelectableItem item = activity.new SelectableItem();
            item.title = o.optString(hospitals ? "HospitalName" : "CardTypeName");
            item.code = o.optString(hospitals ? "HospitalId" : "CardTypeId");
            activity.items.add(item);
        }
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        // A reply with no data counts as failed and offers the retry.
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onError(String msg) {
        activity.handler.sendEmptyMessage(0);
    }
}
