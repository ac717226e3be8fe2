package com.hk515.patient.smart_hospital;

import android.view.View;

import com.hk515.patient.common.utils.tools.StringUtils;

/** The code shown on the form: a tap gives a new one. */
class ValidateClickListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    ValidateClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The field and the shown text change together, so the check compares against what the
        // user sees.
        activity.validateCode = StringUtils.createValidateCode();
        activity.txtValidate.setText(activity.validateCode);
    }
}
