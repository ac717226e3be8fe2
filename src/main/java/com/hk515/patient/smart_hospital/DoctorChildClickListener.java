/*
 * Opens the next page for a tapped doctor in the department list. The child is read from the
 * activity's single doctors list by child position, and groupPosition is not used. The flag picks
 * the target: 2 books through BespeakSchedulingActivity with the hospital, registration doctor and
 * department ids, and any other value opens DoctorActivity with requestDoctorType 2.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.hk515.patient.entity.DoctorInfo;

/**
 * A tap on a doctor: from the hospital's departments (flag 1) the doctor's page, from the
 * registration departments (flag 2) the doctor's schedule to book.
 */
final class DoctorChildClickListener implements ExpandableListView.OnChildClickListener {

    private final DepartmentExListViewActivity activity;

    DoctorChildClickListener(DepartmentExListViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A position past the loaded doctors returns false, leaving the click unhandled.
        if (childPosition >= activity.doctors.size()) {
            return false;
        }
        DoctorInfo doctor = activity.doctors.get(childPosition);
        Intent intent;
        if (activity.flag == 2) {
            intent = new Intent(activity, BespeakSchedulingActivity.class);
            intent.putExtra("hospitalId", doctor.getDoctorHospitalID());
            intent.putExtra("registerDoctorID", doctor.getYyghDoctorId());
            intent.putExtra("departmentId", doctor.getDoctorDepartmentID());
        } else {
            intent = new Intent(activity, DoctorActivity.class);
            intent.putExtra("requestDoctorType", 2);
            intent.putExtra("doctorID", doctor.getDoctorUserId());
            intent.putExtra("doctorName", doctor.getDoctorName());
            intent.putExtra("registerDoctorID", doctor.getYyghDoctorId());
        }
        activity.startActivity(intent);
        activity.applyEnterAnimation();
        // True marks the child click as handled.
        return true;
    }
}
