package com.hk515.patient.advice;

import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of bookable doctors for SelectDoctorActivity: a top load replaces the list, a bottom
 * load appends; a page shorter than 20 rows means there is no more data.
 */
class DoctorListCallback extends HttpCallback {

    private final SelectDoctorActivity activity;

    DoctorListCallback(SelectDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Every outcome, including onSuccess and onError below, stops the refresh spinner.
        activity.refreshLayout.setRefreshing(false);
        List<DoctorInfo> page = new ArrayList<DoctorInfo>();
        GetEntity.getDocList(result, page, 2);
        // A top load replaces the list; a bottom load appends to it.
        if (!activity.isLoadingMore) {
            activity.doctorList.clear();
        }
        // Example: 7 rows sets noMoreData, 20 rows does not. A full last page therefore needs one
        // more load, which returns empty and then sets it.
        activity.noMoreData = page.size() < 20;
        activity.doctorList.addAll(page);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        // A response without data leaves the list and noMoreData unchanged.
        activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(String msg) {
        activity.refreshLayout.setRefreshing(false);
    }
}
