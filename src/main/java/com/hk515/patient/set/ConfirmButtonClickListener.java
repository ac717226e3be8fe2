/*
 * Finds the first selected item and returns its title and code to the caller. If nothing is
 * selected it shows a toast naming what to choose. fromMode decides both the extra key and the
 * result code.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

/**
 * Returns the selected item to the add-card page with the mode as result code: 1 a hospital
 * ("YY_FROM", "Type_Id"), 2 a card type ("JZK_FROM", "Type_Id").
 */
class ConfirmButtonClickListener implements View.OnClickListener {
    private final SetSeeDoctorFromActivity activity;
    private final Intent intent;

    ConfirmButtonClickListener(SetSeeDoctorFromActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        SetSeeDoctorFromActivity.SelectableItem chosen = null;
        // A null items list is treated as empty. The loop stops at the first selected item, so any
        // later selection is ignored.
        for (int i = 0; activity.items != null && i < activity.items.size(); i++) {
            if (activity.items.get(i).selected) {
                chosen = activity.items.get(i);
                break;
            }
        }
        if (chosen == null) {
            activity.showToast(activity.fromMode == SetSeeDoctorFromActivity.fromHospital ? "请选择医院" : "请选择就诊卡类型");
            return;
        }
        intent.putExtra(activity.fromMode == SetSeeDoctorFromActivity.fromHospital ? "YY_FROM" : "JZK_FROM", chosen.title);
        intent.putExtra("Type_Id", chosen.code);
        // The result code is fromMode itself, not RESULT_OK, so the caller tells a hospital from a
        // card type by that code.
        activity.setResult(activity.fromMode, intent);
        activity.finish();
    }
}
