package com.hk515.patient.smart_hospital;

import android.text.TextUtils;
import android.view.View;

import com.hk515.patient.common.utils.tools.AppUtil;

/** Submits the booking once a patient and a time are chosen and the inputs and the code check out. */
class OkClickListener implements View.OnClickListener {

    private final BespeakConfirmActivity activity;

    OkClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first failure, so only one toast shows.
        if (activity.selectedFamily == null) {
            activity.showToast("请选择就诊人");
        } else if (TextUtils.isEmpty(activity.familyTime)) {
            activity.showToast("请选择就诊时间");
        } else if (activity.checkInputs() && activity.checkValidateCode()) {
            if (AppUtil.isNetworkUnavailable(activity)) {
                activity.validateCodeRequest();
            } else {
                activity.submitBespeak();
            }
        }
    }
}
