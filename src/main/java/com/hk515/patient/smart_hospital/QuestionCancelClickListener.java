/*
 * Closes DoctorActivity's question popup when its cancel button is tapped, without opening the
 * consultation order page.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;

/** The question popup's cancel button. */
class QuestionCancelClickListener implements View.OnClickListener {

    private final DoctorActivity activity;

    QuestionCancelClickListener(DoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.questionPopup.dismiss();
    }
}
