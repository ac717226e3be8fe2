package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.view.View;

import com.hk515.patient.R;

/**
 * "确定" stores the chosen city in the search's preferences file (the search page shows it on its
 * return) and closes the page; back closes it without storing.
 */
final class CityClickListener implements View.OnClickListener {

    private final SmartSearchCityActivity activity;

    CityClickListener(SmartSearchCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button stores; back uses the same listener and just closes.
        if (v.getId() == R.id.btnTopMore) {
            // A null name is stored as an empty string, and commit finishes writing before the
            // page closes.
            activity.getSharedPreferences("hk_styy_rearch.txt", Context.MODE_PRIVATE).edit()
                    .putLong("cityID", activity.selectedCityId)
                    .putString("cityName", activity.selectedCityName == null ? "" : activity.selectedCityName)
                    .commit();
        }
        activity.finish();
        activity.applyExitAnimation();
    }
}
