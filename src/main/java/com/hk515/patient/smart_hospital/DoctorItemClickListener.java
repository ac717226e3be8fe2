package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.entity.DoctorInfo;

/**
 * A tap on a doctor opens the doctor's page: a registration-only doctor (type 1) as a
 * registration doctor, any other as a consulting one. The header and footer rows are no doctors.
 */
final class DoctorItemClickListener implements AdapterView.OnItemClickListener {

    private final SmartDoctorListActivity activity;

    DoctorItemClickListener(SmartDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Header and footer rows give no DoctorInfo and are ignored.
        if (!(item instanceof DoctorInfo)) {
            return;
        }
        DoctorInfo doctor = (DoctorInfo) item;
        Intent intent = new Intent(activity, DoctorActivity.class);
        // Doctor type 1 sends requestDoctorType 0; every other type sends 2.
        intent.putExtra("requestDoctorType", doctor.getDoctorType() == 1 ? 0 : 2);
        intent.putExtra("doctorID", doctor.getDoctorUserId());
        intent.putExtra("doctorName", doctor.getDoctorName());
        intent.putExtra("registerDoctorID", doctor.getYyghDoctorId());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
