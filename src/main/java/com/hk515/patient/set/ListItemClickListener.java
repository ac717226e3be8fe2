/*
 * Keeps a single selection in the picker: every item is unmarked, the tapped one is marked, and
 * the list redraws.
 */
package com.hk515.patient.set;

import android.view.View;
import android.widget.AdapterView;

/** Single choice: the tapped item becomes the only selected one. */
class ListItemClickListener implements AdapterView.OnItemClickListener {
    private final SetSeeDoctorFromActivity activity;

    ListItemClickListener(SetSeeDoctorFromActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift positions, so with one header, position 3 is item 2. A missing list,
        // header taps and positions past the end are ignored.
        int index = position - activity.listView.getHeaderViewsCount();
        if (activity.items == null || index < 0 || index >= activity.items.size()) {
            return;
        }
        for (SetSeeDoctorFromActivity.SelectableItem item : activity.items) {
            item.selected = false;
        }
        activity.items.get(index).selected = true;
        // Needed for the changed marks to show on screen.
        activity.adapter.notifyDataSetChanged();
    }
}
