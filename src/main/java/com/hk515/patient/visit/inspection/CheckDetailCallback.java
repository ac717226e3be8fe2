/*
 * Copies a check report's reply field by field onto the detail screen. The short fields go to
 * bars, and the part, findings and suggestion go to plain text views.
 */
package com.hk515.patient.visit.inspection;

import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** A check report's fields on CheckDetailActivity's bars and texts. */
class CheckDetailCallback extends HttpCallback {

    private final CheckDetailActivity activity;

    CheckDetailCallback(CheckDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Null data leaves every bar and text as it was.
        if (data == null) {
            return;
        }
        // A field missing from the reply shows as an empty string, because optString returns ""
        // for an absent key.
        activity.hospitalNameBar.setRightText(data.optString("HospitalName"));
        activity.checkIdBar.setRightText(data.optString("CheckId"));
        activity.checkNameBar.setRightText(data.optString("CheckName"));
        activity.checkDepartmentBar.setRightText(data.optString("DepartmentName"));
        activity.doctorNameBar.setRightText(data.optString("DoctorName"));
        activity.executeDepartmentBar.setRightText(data.optString("ExecuteDepartmentName"));
        activity.checkTimeBar.setRightText(data.optString("CheckTime"));
        activity.patientNameBar.setRightText(data.optString("PatientName"));
        // The three free-text fields go to text views instead of bars, since they may run long.
        activity.checkPartText.setText(data.optString("CheckPart"));
        activity.checkLookText.setText(data.optString("CheckLook"));
        activity.suggestionText.setText(data.optString("Suggestion"));
    }
}
