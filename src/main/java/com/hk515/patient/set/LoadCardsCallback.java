/*
 * Parses the card list reply into SeeDoctorCardInfo objects and hands them to the page's handler
 * as message 1, with the list as the message's obj. A reply without data, or an error, sends
 * message 0 instead. The handler is this callback's only link back to the page's UI.
 */
package com.hk515.patient.set;

import android.os.Message;

import com.hk515.entity.SeeDoctorCardInfo;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The card list reply (ReturnData) goes to the page's handler as message 1; a failure as message 0. */
class LoadCardsCallback extends HttpCallback {
    private final SetSeeDoctorActivity activity;

    LoadCardsCallback(SetSeeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
        // Null data or a missing ReturnData yields an empty list, which is still sent as message
        // 1.
        JSONArray list = data == null ? null : data.optJSONArray("ReturnData");
        List<SeeDoctorCardInfo> cards = new ArrayList<SeeDoctorCardInfo>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.optJSONObject(i);
            SeeDoctorCardInfo info = new SeeDoctorCardInfo();
            info.CardId = c.optString("CardId");
            info.CardNum = c.optString("CardNum");
            info.CardType = c.optInt("CardType");
            info.CardName = c.optString("CardName");
            info.HospitalId = c.optString("HospitalId");
            info.HospitalName = c.optString("HospitalName");
            // FamilyMemberId is read twice: as a long here, which is 0 when absent, and as its
            // string form for UnbindId.
            info.FamilyMemberId = c.optLong("FamilyMemberId");
            info.UnbindId = c.optString("FamilyMemberId");
            // Every card in this list is marked bound.
            info.IsBind = true;
            cards.add(info);
        }
        // Message.obtain takes a pooled message with the handler as target, 1 as what and the list
        // as obj.
        activity.handler.sendMessage(Message.obtain(activity.handler, 1, cards));
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        // A success reply with no data counts as a failure.
        activity.handler.sendEmptyMessage(0);
    }

    @Override
    public void onError(String msg) {
        activity.handler.sendEmptyMessage(0);
    }
}
