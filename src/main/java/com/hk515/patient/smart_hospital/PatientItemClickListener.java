/*
 * Makes the tapped patient the single checked row in ChoicePatientActivity's adapter and keeps its
 * name for the confirm button.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

/** A patient row becomes the only one checked. */
class PatientItemClickListener implements AdapterView.OnItemClickListener {

    private final ChoicePatientActivity activity;

    PatientItemClickListener(ChoicePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object name = parent.getItemAtPosition(position); // null for the list's header and footer
        if (name == null) {
            return;
        }
        // Header views are subtracted to get the adapter row that keys checkedMap; with one
        // header, position 3 is row 2.
        int row = position - ((android.widget.ListView) parent).getHeaderViewsCount();
        for (Integer i : activity.adapter.checkedMap.keySet()) {
            // Only keys already in the map are rewritten; each becomes true if it equals the row.
            activity.adapter.checkedMap.put(i, i == row);
        }
        activity.selectedPatientName = (String) name;
        activity.adapter.notifyDataSetChanged();
    }
}
