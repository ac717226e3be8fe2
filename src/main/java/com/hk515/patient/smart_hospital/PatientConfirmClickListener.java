package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.view.View;

/** "确定": the checked patient is saved for the card page ("hk_select_patient_card") and the page closes. */
class PatientConfirmClickListener implements View.OnClickListener {

    private final ChoicePatientActivity activity;

    PatientConfirmClickListener(ChoicePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the name is stored before the page closes.
        activity.getSharedPreferences("hk_select_patient_card", Context.MODE_PRIVATE).edit()
                .putString("selectedPatientName", activity.selectedPatientName).commit();
        activity.finish();
        activity.applyExitAnimation();
    }
}
