package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.view.View;

/** "确定": the checked card is saved for the card page ("hk_select_patient_card") and the page closes. */
class CardNumConfirmClickListener implements View.OnClickListener {

    private final ChoiceCardNumActivity activity;

    CardNumConfirmClickListener(ChoiceCardNumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the card page can read the new number as soon as this
        // page has closed.
        activity.getSharedPreferences("hk_select_patient_card", Context.MODE_PRIVATE).edit()
                .putString("selectedPatientCardNum", activity.selectedCardNum).commit();
        activity.finish();
        activity.applyExitAnimation();
    }
}
