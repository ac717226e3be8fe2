/*
 * Checks the add-card form in order (hospital, card type, card number). It submits only when all
 * three are given, and otherwise shows a toast for the first one missing.
 */
package com.hk515.patient.set;

import android.view.View;

/** Submits the new card once hospital, card type and number are given. */
class SaveButtonListener implements View.OnClickListener {
    private final SetAddSeeDoctorActivity activity;

    SaveButtonListener(SetAddSeeDoctorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.hospitalSelected) {
            activity.showToast("请选择医院");
        } else if (!activity.cardTypeSelected) {
            activity.showToast("请选择就诊卡类型");
        } else if (activity.cardNumberEdit.getText().toString().trim().length() == 0) {
            activity.showToast("请输入就诊卡号");
        } else {
            activity.submitCard();
        }
    }
}
