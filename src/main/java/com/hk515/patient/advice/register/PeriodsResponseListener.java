/*
 * Turns the day's periods reply into one flat list on ChoiceOrderTimeActivity and sets a new
 * PeriodListAdapter on its list view. The blocked flag is stored before the list is built. A reply
 * without data changes neither the flag nor the list.
 */
package com.hk515.patient.advice.register;

import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SchedulingPeriodInfo;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The periods of the chosen day for ChoiceOrderTimeActivity, and whether booking is blocked. */
class PeriodsResponseListener extends HttpCallback {

    private final ChoiceOrderTimeActivity activity;

    PeriodsResponseListener(ChoiceOrderTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        if (data == null) {
            return;
        }
        activity.isBlocked = data.optBoolean("isNotCanAppointment");
        // the period's own price; the rows themselves apply isPriceGoDown
        Map<String, List<SchedulingPeriodInfo>> byType = new LinkedHashMap<>();
        GetEntity.getSchedulingPeriod(data, byType, false, 0);
        // A new list on every reply, so the new adapter never shares its rows with the previous
        // one.
        activity.periods = new ArrayList<SchedulingPeriodInfo>();
        // Groups are flattened in the LinkedHashMap's insertion order, so rows follow the order in
        // which the parser added each type.
        for (List<SchedulingPeriodInfo> list : byType.values()) {
            activity.periods.addAll(list);
        }
        activity.listView.setAdapter(activity.new PeriodListAdapter(activity.periods));
    }
}
