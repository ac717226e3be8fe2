/*
 * Saves the checked hospital in hk_yy_rearch.txt, the store the quick-registration page reads its
 * choices from, and closes the picker.
 */
package com.hk515.patient.quick_register;

import android.content.Context;
import android.view.View;

import com.hk515.patient.common.utils.tools.StringUtils;

/** 确定: the checked hospital is saved as the registration's hospital and the page closes. */
class HosConfirmClickListener implements View.OnClickListener {

    private final QuickToRegisterChoiceHosActivity activity;

    HosConfirmClickListener(QuickToRegisterChoiceHosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty or missing name means no row was checked yet, so nothing is saved and the page
        // stays open.
        if (!StringUtils.isNotEmpty(activity.selectedHospitalName)) {
            activity.showToast("请选择医院");
            return;
        }
        // commit writes synchronously, so both values are stored before finish returns to the
        // previous page.
        activity.getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE).edit()
                .putLong("hospitalId", activity.hospitalId)
                .putString("hospitalName", activity.selectedHospitalName).commit();
        activity.finish();
        activity.applyExitAnimation();
    }
}
