/*
 * Handles the deposit-record reply. Every outcome first stops the pull-to-refresh spinner, and
 * only a reply with data replaces the list and its adapter. parse is static and package-visible so
 * HospitalDepositCallback builds its entries the same way.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.widget.ListView;

import com.hk515.patient.R;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.entity.DepositInfo;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** DepositRecordActivity's paid deposits: DepositList of deposit payments. */
class DepositListCallback extends HttpCallback {

    private final DepositRecordActivity activity;

    DepositListCallback(DepositRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        ((SwipyRefreshLayout) activity.findViewById(R.id.ff)).setRefreshing(false);
        // Null data or a missing DepositList becomes null here, and parse turns that into an empty
        // list.
        activity.depositJson = data == null ? null : data.optJSONArray("DepositList");
        activity.depositList = parse(activity.depositJson);
        activity.depositAdapter = activity.new DepositRecordAdapter(activity.depositList);
        ((ListView) activity.findViewById(R.id.gb)).setAdapter(activity.depositAdapter);
    }

    /**
     * A reply without data only stops the spinner, so the previous list stays on screen.
     */
    @Override
    public void onSuccess(JSONObject data, String msg) {
        ((SwipyRefreshLayout) activity.findViewById(R.id.ff)).setRefreshing(false);
    }

    /**
     * On failure the spinner also stops, and the list is left as it was.
     */
    @Override
    public void onError(String msg) {
        ((SwipyRefreshLayout) activity.findViewById(R.id.ff)).setRefreshing(false);
    }

    /** One DepositInfo per entry of the reply's DepositList. */
    static List<DepositInfo> parse(JSONArray list) {
        // Never returns null. A null array gives an empty list.
        List<DepositInfo> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            DepositInfo d = new DepositInfo();
            d.setHospitalizationDepositPaymentId(o.optString("HospitalizationDepositPaymentId"));
            d.setHospitalizationId(o.optString("HospitalizationId"));
            d.setMedicalCardNumber(o.optString("MedicalCardNumber"));
            d.setHospitalTransactionSerialNumber(o.optString("HospitalTransactionSerialNumber"));
            // A missing payment amount becomes 0, and missing text fields become empty strings
            // through optString.
            d.setHospitalizationDepositPaymentAmount(o.optDouble("HospitalizationDepositPaymentAmount", 0));
            d.setCreateDateTime(o.optString("CreateDateTime"));
            out.add(d);
        }
        return out;
    }
}
