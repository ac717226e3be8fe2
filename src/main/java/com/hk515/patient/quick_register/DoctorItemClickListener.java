package com.hk515.patient.quick_register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.smart_hospital.DoctorActivity;

/** A found doctor: the doctor's page for registration (it asks for a login where one is needed). */
class DoctorItemClickListener implements AdapterView.OnItemClickListener {

    private final QuickToRegisterSerachActivity activity;

    DoctorItemClickListener(QuickToRegisterSerachActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.doctors.size()) {
            return;
        }
        DoctorInfo doctor = activity.doctors.get(index);
        Intent intent = new Intent(activity, DoctorActivity.class);
        intent.putExtra("requestDoctorType", 0); // registration doctor
        intent.putExtra("doctorID", doctor.getDoctorUserId());
        intent.putExtra("registerDoctorID", doctor.getDoctorUserId());
        intent.putExtra("doctorName", doctor.getDoctorName());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
