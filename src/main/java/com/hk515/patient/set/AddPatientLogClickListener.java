/*
 * Sends each click on the treatment log form to its action according to the view id. Confirm posts
 * the log only after validate() passes, using field values the activity already holds. The request
 * is kept in the activity's pendingRequest. The reply reaches the activity's handler as message 1
 * when the server returns data, and as 0 in every other case.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The log form's rows: back, the visit date, the department (the dossier department picker,
 * flag 1, whose choice is read back on restart) and confirm, which saves the log to the user's
 * medical record once the form checks out.
 */
class AddPatientLogClickListener implements View.OnClickListener {
    private final SetAddPatientLogActivity activity;

    AddPatientLogClickListener(SetAddPatientLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            activity.finish();
            activity.applyExitAnimation();
        } else if (id == R.id.lay_SeeDactorDate) {
            // DatePick writes the chosen date into seeDoctorDateText as yyyy-MM-dd.
            DatePick.show(activity.seeDoctorDateText);
        } else if (id == R.id.lay_DepartmentName) {
            activity.startActivity(new Intent(activity, ChoiceDepartmentActivity.class).putExtra("DptFlags", 1));
        } else if (id == R.id.btnTopMore && activity.validate()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("SeeDoctorDate", activity.seeDate);
            params.put("HospitalName", activity.hospitalName);
            params.put("DepartmentId", activity.departmentId);
            // The picker's placeholder text is sent as an empty string, so only a department the
            // user actually chose reaches the server.
            params.put("DepartmentName", "请选择".equals(activity.departmentName) ? "" : activity.departmentName);
            params.put("DoctorName", activity.doctorName);
            params.put("Disease", activity.disease);
            params.put("DoctorAdvice", activity.doctorAdvice);
            // The loading dialog opens before the post. The handler hides it whichever message
            // arrives.
            activity.showLoadingDialog(activity.getString(R.string.tip_commit));
            activity.pendingRequest = HttpClient.getInstance(activity).post("MedicalRecord/AddTreatmentLog", "SZ1130", params,
                    new HttpCallback() {
                        @Override
                        public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                            // Only a success that carries data counts as saved. A success without
                            // data and an error both send 0, which leaves the page open.
                            activity.handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onSuccess(JSONObject data, String msg) {
                            activity.handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onError(String msg) {
                            activity.handler.sendEmptyMessage(0);
                        }
                    });
        }
    }
}
