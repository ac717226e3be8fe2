/*
 * Opens the home page of the hospital tapped in the "my hospitals" list, passing the row's item as
 * an extra under the page's dataKey.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.smart_hospital.HospitalIndexActivity;

/** A hospital row opens that hospital's home page, which takes the hospital under the activity's dataKey. */
class HospitalItemClickListener implements AdapterView.OnItemClickListener {

    private final SetMyHospitalActivity activity;

    HospitalItemClickListener(SetMyHospitalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent, which counts header rows. A row whose item is not a
        // HospitalInfo, null included, is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof HospitalInfo) {
            Intent intent = new Intent(activity, HospitalIndexActivity.class);
            intent.putExtra(activity.dataKey, (HospitalInfo) item);
            activity.startActivity(intent);
        }
    }
}
