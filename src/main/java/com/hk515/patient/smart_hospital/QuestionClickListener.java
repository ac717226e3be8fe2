package com.hk515.patient.smart_hospital;

import android.view.View;

/** "Ask": a logged-in user gets the question popup; otherwise the log-in prompt. */
class QuestionClickListener implements View.OnClickListener {

    private final DoctorActivity activity;

    QuestionClickListener(DoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is the same login rule as the main button's order paths.
        if (activity.isLogin) {
            activity.showQuestionPopup();
        } else {
            activity.requireLogin();
        }
    }
}
