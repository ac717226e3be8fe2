/*
 * Turns a row of the remote doctor list into DoctorActivity with requestDoctorType 1. Unlike the
 * registration path, no registerDoctorID is sent.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.smart_hospital.DoctorActivity;

/** A doctor: the doctor's page as a remote doctor (from there the service is ordered). */
class ItemClickListener implements AdapterView.OnItemClickListener {

    private final RemoteDoctorListActivity activity;

    ItemClickListener(RemoteDoctorListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted first. For example, with one header, position 4 is
        // doctors.get(3). Header or footer taps give an index outside the list and are ignored.
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.doctors.size()) {
            return;
        }
        DoctorInfo doctor = activity.doctors.get(index);
        Intent intent = new Intent(activity, DoctorActivity.class);
        intent.putExtra("requestDoctorType", 1); // remote doctor
        intent.putExtra("doctorID", doctor.getDoctorUserId());
        intent.putExtra("doctorName", doctor.getDoctorName());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
