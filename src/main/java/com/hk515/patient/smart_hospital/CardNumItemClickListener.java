/*
 * Handles taps on the card number list: the tapped row's number becomes selectedCardNum and
 * checkedMap is rewritten so that row alone is true.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

/** A card row becomes the only one checked. */
class CardNumItemClickListener implements AdapterView.OnItemClickListener {

    private final ChoiceCardNumActivity activity;

    CardNumItemClickListener(ChoiceCardNumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object num = parent.getItemAtPosition(position); // null for the list's header and footer
        if (num == null) {
            return;
        }
        // Adapter rows start after the header views; for example, with one header, position 3 is
        // row 2, the key used in checkedMap.
        int row = position - ((android.widget.ListView) parent).getHeaderViewsCount();
        // Only keys already present in checkedMap are updated; i == row unboxes i and compares by
        // value.
        for (Integer i : activity.adapter.checkedMap.keySet()) {
            activity.adapter.checkedMap.put(i, i == row);
        }
        activity.selectedCardNum = (String) num;
        activity.adapter.notifyDataSetChanged();
    }
}
