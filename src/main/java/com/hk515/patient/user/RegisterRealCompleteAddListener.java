package com.hk515.patient.user;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.view.MessageDialog;

/** "Add now": the page for a new family member, then this page closes. */
class RegisterRealCompleteAddListener implements MessageDialog.OnButtonClickListener {

    private final RegisterRealActivity activity;

    RegisterRealCompleteAddListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        // The new page starts before this one closes, so going back from it skips the real-name
        // page.
        activity.startActivity(new Intent(activity, AddPatientInfoActivity.class));
        activity.clearAndFinish();
    }
}
