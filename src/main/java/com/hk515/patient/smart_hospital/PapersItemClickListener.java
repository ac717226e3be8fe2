package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/** A time chosen: its id is what the booking sends, its text shows on the form. */
class PapersItemClickListener implements AdapterView.OnItemClickListener {

    private final BespeakConfirmActivity activity;

    PapersItemClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is an unchecked cast, so entries must be string maps. A missing key gives null.
        Map<String, String> time = (Map<String, String>) parent.getItemAtPosition(position);
        // OkClickListener requires this id to be non-empty.
        activity.familyTime = time.get("TimeId");
        activity.txtFamilyTime.setText(time.get("ShowTime"));
        activity.papersPopup.dismiss();
    }
}
