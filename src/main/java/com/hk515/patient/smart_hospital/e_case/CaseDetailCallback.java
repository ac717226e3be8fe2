/*
 * Fills CaseDetailActivity's views from the record the HTTP request returns: each named JSON field
 * goes to one view, the disease detail to a plain text view and the rest to bars' right-hand
 * texts.
 */
package com.hk515.patient.smart_hospital.e_case;

import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/** A medical record: its fields on CaseDetailActivity's bars, the symptoms and course as text. */
class CaseDetailCallback extends HttpCallback {

    private final CaseDetailActivity activity;

    CaseDetailCallback(CaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // A success without data leaves every bar as it was.
        if (data == null) {
            return;
        }
        // optString yields an empty string for a missing key, so an absent field blanks its bar
        // instead of throwing.
        activity.hospitalNameBar.setRightText(data.optString("HospitalName"));
        activity.treatmentIdBar.setRightText(data.optString("TreatmentId"));
        activity.doctorNameBar.setRightText(data.optString("DoctorName"));
        activity.departmentNameBar.setRightText(data.optString("DepartmentName"));
        activity.treatmentTimeBar.setRightText(data.optString("TreatmentTime"));
        activity.diseaseBar.setRightText(data.optString("Disease"));
        activity.diseaseDetailText.setText(data.optString("DiseaseDetail"));
        activity.patientInfoBar.setRightText(data.optString("PatientInfo"));
    }
}
