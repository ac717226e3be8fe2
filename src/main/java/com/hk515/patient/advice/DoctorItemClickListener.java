/*
 * Holds the activity only to read its doctorList and to start the booking page from it, passing
 * the doctor's id, ticket pool name and type as extras.
 */
package com.hk515.patient.advice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.advice.register.DocRegisterActivity;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.utils.IntentUtils;

/** Opens the booking page of the doctor tapped in SelectDoctorActivity's list. */
class DoctorItemClickListener implements AdapterView.OnItemClickListener {

    private final SelectDoctorActivity activity;

    DoctorItemClickListener(SelectDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list's zero-height header row
        if (position < 1 || position > activity.doctorList.size()) {
            return;
        }
        // Rows are shifted by the header, so position 3 reads doctorList index 2; positions past
        // doctorList.size() are ignored.
        DoctorInfo doctor = activity.doctorList.get(position - 1);
        Bundle extras = new Bundle();
        extras.putString("DoctorId", doctor.getDoctorId());
        extras.putString("TicketPoolName", doctor.getTicketPoolName());
        extras.putInt("Doctor_Type", doctor.getDoctorType());
        IntentUtils.startActivityWithBundle(activity, DocRegisterActivity.class, extras);
    }
}
