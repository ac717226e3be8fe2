/*
 * Turns the server's inspection report reply into rows of InspectionActivity's list and stops the
 * pull-to-refresh spinner on every outcome: success with data, success without data, and error.
 * The parsed array is also kept on the activity as reportList. The rows are rebuilt into the
 * activity's own inspectionList, which the adapter shares.
 */
package com.hk515.patient.visit.inspection;

import com.hk515.patient.R;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.entity.InspectionInfo;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The report list of InspectionActivity: ReportList of {ReportId, ReportName, ReportTime, HospitalName}. */
class InspectionListCallback extends HttpCallback {

    private final InspectionActivity activity;

    InspectionListCallback(InspectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        stopRefreshing();
        activity.reportList = data == null ? null : data.optJSONArray("ReportList");
        if (activity.inspectionList == null) {
            activity.inspectionList = new ArrayList<>();
        }
        // The list is refilled in place rather than replaced, because the adapter made below keeps
        // this same list object and notifyDataSetChanged only redraws what it holds.
        activity.inspectionList.clear();
        JSONArray list = activity.reportList;
        // When data is null or the reply has no ReportList, list is null, so the loop is skipped
        // and the list shows empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            InspectionInfo info = new InspectionInfo();
            info.setReportId(o.optString("ReportId"));
            info.setReportName(o.optString("ReportName"));
            info.setReportTime(o.optString("ReportTime"));
            info.setHospitalName(o.optString("HospitalName"));
            activity.inspectionList.add(info);
        }
        if (activity.listAdapter == null) {
            activity.listAdapter = activity.new InspectionListAdapter(activity.inspectionList);
            activity.listView.setAdapter(activity.listAdapter);
        } else {
            activity.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        stopRefreshing();
    }

    @Override
    public void onError(String msg) {
        stopRefreshing();
    }

    private void stopRefreshing() {
        ((SwipyRefreshLayout) activity.findViewById(R.id.ik)).setRefreshing(false);
    }
}
