/*
 * Checks one city and keeps its id and name in the activity, where the confirm button reads them
 * before saving.
 */
package com.hk515.patient.user;

import android.view.View;
import android.widget.AdapterView;

/** A tap checks that city only. */
class CityItemClickListener implements AdapterView.OnItemClickListener {

    private final ChoiceCityActivity activity;

    CityItemClickListener(ChoiceCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted to index displayedCities. With one header, position 1 is
        // index 0. Header taps give a negative index and return early.
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.displayedCities.size()) {
            return;
        }
        // Every row is rewritten, so the earlier check is cleared and only this one remains.
        for (int i = 0; i < activity.displayedCities.size(); i++) {
            activity.adapter.checkedStates.put(i, i == index);
        }
        activity.selectedCityId = activity.displayedCities.get(index).getCityID();
        activity.selectedCityName = activity.displayedCities.get(index).getCityName();
        activity.adapter.notifyDataSetChanged();
    }
}
