/*
 * Fills an inspection report screen: first the header bars from the reply's fields, then a fresh
 * list of InspectionDetail built from ItemList. That list is stored on the activity and handed to
 * addDetailRows to draw the table.
 */
package com.hk515.patient.visit.inspection;

import com.hk515.patient.entity.InspectionDetail;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** An inspection report: its header fields on the bars, its ItemList as table rows. */
class InspectionDetailCallback extends HttpCallback {

    private final InspectionDetailActivity activity;

    InspectionDetailCallback(InspectionDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Null data leaves the screen as it was, and neither detailList nor addDetailRows is
        // touched.
        if (data == null) {
            return;
        }
        activity.hospitalNameBar.setRightText(data.optString("HospitalName"));
        activity.treatmentIdBar.setRightText(data.optString("TreatmentId"));
        activity.doctorNameBar.setRightText(data.optString("DoctorName"));
        activity.executeDepartmentBar.setRightText(data.optString("ExecuteDepartmentName"));
        activity.inspectionTimeBar.setRightText(data.optString("InspectionTime"));
        activity.patientNameBar.setRightText(data.optString("PatientName"));
        activity.departmentNameBar.setRightText(data.optString("DepartmentName"));
        // InspectionName goes to the bar named checkNameBar.
        activity.checkNameBar.setRightText(data.optString("InspectionName"));
        // A new list on each reply, so the rows of an earlier reply are not carried over.
        activity.detailList = new ArrayList<>();
        JSONArray items = data.optJSONArray("ItemList");
        // A missing ItemList gives an empty list, which is still passed to addDetailRows.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            InspectionDetail d = new InspectionDetail();
            d.setProjectName(o.optString("ProjectName"));
            d.setResult(o.optString("Result"));
            d.setReferenceRange(o.optString("ReferenceRange"));
            d.setResultsSuggest(o.optString("ResultsSuggest"));
            activity.detailList.add(d);
        }
        // Called only after the whole list is built, so the table is drawn once per reply.
        activity.addDetailRows(activity.detailList);
    }
}
