package com.hk515.patient.smart_hospital;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "确定": with a document number and kind, the page closes with RESULT_OK and hands them back to the
 * page that asked (flag and hospitalId as it was opened with).
 */
class ValidateWayConfirmClickListener implements View.OnClickListener {

    private final ChoiceValidateWayActivity activity;

    ValidateWayConfirmClickListener(ChoiceValidateWayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // On failed input the page stays open and no result is set.
        if (!activity.validateInput()) {
            return;
        }
        Intent data = new Intent();
        // flag and hospitalId go back as the page received them.
        data.putExtra("flag", activity.flag);
        data.putExtra("hospitalId", activity.hospitalId);
        data.putExtra("certificateID", activity.certificateId);
        data.putExtra("certificateNumber", activity.inputText);
        // The result is set before finish, since the caller gets only what is set by then.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
