/*
 * Builds the dossier save request from two objects on PerfectDossierActivity: bean supplies the
 * personal fields and visitLog the visit fields. Nothing is sent when validateInput fails. A
 * loading dialog covers the request, and each of the three callbacks hides it. Only
 * onSuccessWithData goes further: it updates the session, marks the first dossier, clears
 * preferences and navigates. The request handle returned by post is kept in
 * activity.pendingRequest.
 */
package com.hk515.patient.set;

import android.view.View;

import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Confirm: a form that checks out is saved as the user's medical record (basic data, and the
 * first treatment log when one was filled in). The reply carries the user's profile, which is
 * stored; then the first-record mark is set and the next page opens (the doctor chat or the record).
 */
class SubmitClickListener implements View.OnClickListener {
    private final PerfectDossierActivity activity;

    SubmitClickListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.validateInput()) {
            return;
        }
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("RealName", activity.bean.getRealName());
        p.put("Sex", activity.bean.getSex());
        p.put("BirthDate", activity.bean.getBirthDate());
        p.put("ProvinceName", activity.bean.getProvinceName());
        p.put("CityName", activity.bean.getCityName());
        p.put("IsMarried", activity.bean.isMarried());
        p.put("Disease", activity.bean.getDisease());
        p.put("DiseaseHistory", activity.bean.getDiseaseHistory());
        // The visit fields are always put into the map, whether or not the log was filled in. Each
        // is sent exactly as the getter returns it.
        p.put("SeeDoctorDate", activity.visitLog.getSeeDactorDate());
        p.put("HospitalName", activity.visitLog.getHospitalName());
        p.put("DepartmentId", activity.visitLog.getDepartmentId());
        p.put("DepartmentName", activity.visitLog.getDepartmentName());
        p.put("DoctorName", activity.visitLog.getDoctorName());
        p.put("LogDisease", activity.visitLog.getDisease());
        p.put("DoctorAdvice", activity.visitLog.getDoctorAdvice());
        activity.showLoadingDialog(activity.getString(R.string.tip_commit));
        activity.pendingRequest = HttpClient.getInstance(activity).post("MedicalRecord/SaveDossier", "SZ1110", p,
                new HttpCallback() {
                    @Override
                    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                        activity.hideLoadingDialog();
                        // If data is null, the session update is skipped, but marking, clearing
                        // and navigation below still run.
                        if (data != null) {
                            PerfectDossierActivity.updateSession(activity, data);
                        }
                        // goNext comes last, so the mark is set and the preferences are cleared
                        // before the next page opens.
                        activity.markFirstDossier();
                        activity.clearPreferences();
                        activity.goNext();
                    }

                    @Override
                    public void onSuccess(JSONObject data, String msg) {
                        // Without data this counts as neither saved nor failed. The dialog is
                        // closed and the user stays on the form, as in onError.
                        activity.hideLoadingDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        activity.hideLoadingDialog();
                    }
                });
    }
}
