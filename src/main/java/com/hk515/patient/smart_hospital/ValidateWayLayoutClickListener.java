package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

/** The document-kind row opens the kinds list, which saves the choice where onResume reads it ("tempfile"). */
class ValidateWayLayoutClickListener implements View.OnClickListener {

    private final ChoiceValidateWayActivity activity;

    ValidateWayLayoutClickListener(ChoiceValidateWayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is not started for a result. The choice comes back through the stored file read in
        // onResume.
        activity.startActivity(new Intent(activity, GetSurveyReport.class));
        activity.applyEnterAnimation();
    }
}
