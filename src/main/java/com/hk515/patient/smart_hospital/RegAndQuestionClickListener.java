package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

/**
 * The main button, once the doctor is loaded. A registration doctor (type 0, "挂号") opens the
 * doctor's schedules; a remote doctor (1) the monthly-service order page, type 2 the
 * single-consultation order page.
 */
class RegAndQuestionClickListener implements View.OnClickListener {

    private final DoctorActivity activity;

    RegAndQuestionClickListener(DoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DoctorActivity a = activity;
        // Nothing happens while the doctor is missing or a reload is pending.
        if (a.doctor == null || a.needRefresh) {
            return;
        }
        if (a.requestDoctorType == 0) {
            Intent intent = new Intent(a, BespeakSchedulingActivity.class);
            // The ids arrive as strings. parse turns a non-numeric one into 0 rather than
            // throwing.
            intent.putExtra("hospitalId", parse(a.doctor.getHospitalId()));
            // A non-zero registration id from the request wins. 0 falls back to the doctor's user
            // id.
            intent.putExtra("registerDoctorID", a.request.getRegisterDoctorID() != 0
                    ? a.request.getRegisterDoctorID() : a.doctor.getDoctorUserId());
            intent.putExtra("departmentId", parse(a.doctor.getDepartmentId()));
            a.startActivity(intent);
            a.applyEnterAnimation();
        } else if (!a.isLogin) {
            a.requireLogin();
        } else {
            // Any type other than 1 opens the single-consultation page.
            a.openOrder(a.requestDoctorType == 1 ? 1 : 2);
        }
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
