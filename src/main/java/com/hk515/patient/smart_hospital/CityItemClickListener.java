/*
 * Marks the tapped city as the selected one on SmartSearchCityActivity and updates the adapter's
 * checked states.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.IndexInfo;

/** A tap on a city marks it as the one chosen (one at a time); "确定" keeps it. */
final class CityItemClickListener implements AdapterView.OnItemClickListener {

    private final SmartSearchCityActivity activity;

    CityItemClickListener(SmartSearchCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Any row whose item is not an IndexInfo is ignored.
        if (!(item instanceof IndexInfo)) {
            return;
        }
        IndexInfo city = (IndexInfo) item;
        activity.selectedCityId = city.getId();
        activity.selectedCityName = city.getName();
        for (int i = 0; i < activity.cities.size(); i++) {
            // The match is by identity against cities, so the tapped object must be the same
            // instance the list holds; every other index is set to false.
            activity.adapter.checkedStates.put(i, activity.cities.get(i) == city);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
