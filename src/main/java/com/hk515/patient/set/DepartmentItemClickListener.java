/*
 * Converts the tapped position into a department index. It then marks that index true and every
 * other index false in checkedMap, records the department's name and refreshes the list.
 */
package com.hk515.patient.set;

import android.view.View;
import android.widget.AdapterView;

/** Single choice: the tapped department becomes the only checked one. */
class DepartmentItemClickListener implements AdapterView.OnItemClickListener {
    private final ChoiceDepartmentActivity activity;

    DepartmentItemClickListener(ChoiceDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - activity.listView.getHeaderViewsCount();
        // Taps on header rows, taps past the end, or taps before the adapter exists are ignored.
        if (activity.adapter == null || index < 0 || index >= activity.downdepartments.size()) {
            return;
        }
        for (int i = 0; i < activity.downdepartments.size(); i++) {
            // Every index is rewritten, so any earlier check is cleared. DepartmentConfirmListener
            // then finds the single true entry.
            activity.adapter.checkedMap.put(i, i == index);
        }
        activity.checkedDepartmentName = activity.downdepartments.get(index).getDepartmentName();
        activity.adapter.notifyDataSetChanged();
    }
}
