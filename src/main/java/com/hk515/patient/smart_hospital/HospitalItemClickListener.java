package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.entity.HospitalInfo;

/** A hospital row opens the hospital's home (HospitalIndexActivity reads it as "DATA"). */
class HospitalItemClickListener implements AdapterView.OnItemClickListener {

    private final SmartHospitalActivity activity;

    HospitalItemClickListener(SmartHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and footer rows give null here.
        Object item = parent.getItemAtPosition(position); // null for the list's header and footer
        // instanceof also rejects that null, so taps on the header and footer do nothing.
        if (item instanceof HospitalInfo) {
            Intent intent = new Intent(activity, HospitalIndexActivity.class);
            // The key must stay "DATA" for the hospital's home to find the hospital.
            intent.putExtra("DATA", (HospitalInfo) item);
            activity.startActivity(intent);
            activity.applyEnterAnimation();
        }
    }
}
