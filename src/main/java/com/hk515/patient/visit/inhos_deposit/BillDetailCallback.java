/*
 * Rebuilds the day's fee list on every successful reply: it stores the raw array, builds a fresh
 * list of FeeBillDetail and attaches a new adapter.
 */
package com.hk515.patient.visit.inhos_deposit;

import com.hk515.patient.entity.FeeBillDetail;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/** One day's fee items (DetailList) on EveryDayBillActivity's list. */
class BillDetailCallback extends HttpCallback {

    private final EveryDayBillActivity activity;

    BillDetailCallback(EveryDayBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Null data or a missing DetailList leaves billJson null. The loop then adds nothing, and
        // the list shows empty.
        activity.billJson = data == null ? null : data.optJSONArray("DetailList");
        activity.billDetails = new ArrayList<>();
        for (int i = 0; activity.billJson != null && i < activity.billJson.length(); i++) {
            JSONObject o = activity.billJson.optJSONObject(i);
            FeeBillDetail d = new FeeBillDetail();
            d.setProjectName(o.optString("ProjectName"));
            d.setProjectType(o.optString("ProjectType"));
            d.setSpecification(o.optString("Specification"));
            d.setUnit(o.optString("Unit"));
            // Missing Price or ProjectTotalAmount becomes 0, and a missing Amount becomes 0
            // through optInt.
            d.setPrice(o.optDouble("Price", 0));
            d.setAmount(o.optInt("Amount"));
            d.setProjectTotalAmount(o.optDouble("ProjectTotalAmount", 0));
            activity.billDetails.add(d);
        }
        // The adapter is an inner class of the activity, so it needs an activity instance to
        // create it. The new one replaces the previous list.
        activity.billAdapter = activity.new BillDetailAdapter(activity.billDetails);
        activity.billListView.setAdapter(activity.billAdapter);
    }
}
