/*
 * Turns the server's record-list reply into EcaseInfo entries and shows them. The EMRList array
 * and the built list are written back into the activity's fields, then a new CaseAdapter is set on
 * its list view.
 */
package com.hk515.patient.smart_hospital.e_case;

import com.hk515.entity.EcaseInfo;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/** The record list of CaseActivity: EMRList of {EMRReportId, HospitalId, FamilyId, CardId, DepartmentName, Disease, EMRReportDate}. */
class CaseListCallback extends HttpCallback {

    private final CaseActivity activity;

    CaseListCallback(CaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // A null data object leaves dataArray null, so the loop below runs zero times and an empty
        // list is shown.
        activity.dataArray = data == null ? null : data.optJSONArray("EMRList");
        activity.caseList = new ArrayList<EcaseInfo>();
        // The null check sits in the loop condition. Each entry's seven fields are copied with
        // optString, so a missing key gives an empty string, not null.
        for (int i = 0; activity.dataArray != null && i < activity.dataArray.length(); i++) {
            JSONObject o = activity.dataArray.optJSONObject(i);
            EcaseInfo info = new EcaseInfo();
            info.seteMRReportId(o.optString("EMRReportId"));
            info.setHospitalId(o.optString("HospitalId"));
            info.setFamilyId(o.optString("FamilyId"));
            info.setCardId(o.optString("CardId"));
            info.setDepartmentName(o.optString("DepartmentName"));
            info.setDisease(o.optString("Disease"));
            info.seteMRReportDate(o.optString("EMRReportDate"));
            activity.caseList.add(info);
        }
        // CaseAdapter is an inner class of CaseActivity, hence the activity.new form. Each reply
        // replaces the adapter instead of updating the old one.
        activity.adapter = activity.new CaseAdapter(activity.caseList);
        activity.listView.setAdapter(activity.adapter);
    }
}
