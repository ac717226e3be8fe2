/*
 * Works for any BaseActivity's doctor list. A click is mapped from its list position to an index
 * in doctors, and the doctor's page opens in registration mode. The list passed in must be the one
 * the adapter shows, or the indexes will not line up.
 */
package com.hk515.patient.quick_register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.smart_hospital.DoctorActivity;

import java.util.List;

/** A doctor row, found or of a hospital: the doctor's page for registration (headers are skipped). */
class DoctorItemClickListener implements AdapterView.OnItemClickListener {

    private final BaseActivity activity;
    private final ListView listView;
    private final List<DoctorInfo> doctors;

    DoctorItemClickListener(BaseActivity activity, ListView listView, List<DoctorInfo> doctors) {
        this.activity = activity;
        this.listView = listView;
        this.doctors = doctors;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take the first positions. For example, with one header, position 3 is
        // doctors.get(2). Positions outside the list, such as headers and footers, are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= doctors.size()) {
            return;
        }
        DoctorInfo doctor = doctors.get(index);
        Intent intent = new Intent(activity, DoctorActivity.class);
        intent.putExtra("requestDoctorType", 0); // registration doctor
        intent.putExtra("doctorID", doctor.getDoctorUserId());
        // The same user id goes into both doctorID and registerDoctorID.
        intent.putExtra("registerDoctorID", doctor.getDoctorUserId());
        intent.putExtra("doctorName", doctor.getDoctorName());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
