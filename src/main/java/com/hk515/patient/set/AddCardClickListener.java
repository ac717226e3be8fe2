package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

/** Opens the add-card page for the same family member; it answers 200 with "Fresh" when a card was added. */
class AddCardClickListener implements View.OnClickListener {
    private final SetSeeDoctorActivity activity;

    AddCardClickListener(SetSeeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The family id carries over so the new card belongs to the same member. Request code 1
        // marks the add-card page's reply.
        Intent intent = new Intent(activity, SetAddSeeDoctorActivity.class);
        intent.putExtra("FamilyId", activity.familyId);
        activity.startActivityForResult(intent, 1);
    }
}
