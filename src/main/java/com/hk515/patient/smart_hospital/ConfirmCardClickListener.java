package com.hk515.patient.smart_hospital;

import android.app.Activity;
import android.view.View;

/** "确定": the patient and card shown (saved by the pickers) are the choice; the page closes with RESULT_OK. */
class ConfirmCardClickListener implements View.OnClickListener {

    private final ChoiceCardActivity activity;

    ConfirmCardClickListener(ChoiceCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish so the caller sees RESULT_OK. No data is sent; the
        // choice was saved by the pickers.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.applyExitAnimation();
    }
}
