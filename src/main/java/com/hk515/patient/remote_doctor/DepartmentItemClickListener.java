/*
 * Maps a department row to its entry in activity.departments. It then opens the remote-doctor list
 * for that department in this page's hospital.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.DepartmentInfo;

/** A department: its remote doctors in this hospital (RemoteDoctorListActivity, type 0). */
class DepartmentItemClickListener implements AdapterView.OnItemClickListener {

    private final HospitalDepartmentActivity activity;

    DepartmentItemClickListener(HospitalDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first. For example, with one header, position 1 is departments.get(0).
        // Header or footer taps fall outside the range and are ignored.
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.departments.size()) {
            return;
        }
        DepartmentInfo department = activity.departments.get(index);
        Intent intent = new Intent(activity, RemoteDoctorListActivity.class);
        intent.putExtra("activityType", 0);
        intent.putExtra("hospitalID", activity.hospitalId);
        // Both the department's id and its name are passed, alongside the hospital id from this
        // page.
        intent.putExtra("departmentID", department.getDepartmentId());
        intent.putExtra("departmentName", department.getDepartmentName());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
