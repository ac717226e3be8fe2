/*
 * Keeps a single checked hospital by rewriting the adapter's checkedStates for every row. It
 * records the row's name and id, which HosConfirmClickListener later saves.
 */
package com.hk515.patient.quick_register;

import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.entity.HospitalInfo;

/** A hospital row becomes the one checked (only one at a time). */
class HosItemClickListener implements AdapterView.OnItemClickListener {

    private final QuickToRegisterChoiceHosActivity activity;

    HosItemClickListener(QuickToRegisterChoiceHosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.hospitals.size()) {
            return;
        }
        HospitalInfo hospital = activity.hospitals.get(index);
        // Every index is written, true only for the clicked one. For example, clicking index 2 of
        // 4 stores false, false, true, false.
        for (int i = 0; i < activity.hospitals.size(); i++) {
            activity.adapter.checkedStates.put(i, i == index);
        }
        activity.selectedHospitalName = hospital.getHospitalName();
        // The id is parsed from text. A non-numeric id throws NumberFormatException, leaving the
        // name already set.
        activity.hospitalId = Long.parseLong(hospital.getHospitalId());
        activity.adapter.notifyDataSetChanged();
    }
}
