/*
 * Handles a pick in the update form's sex popup: it closes the popup and hands the raw index to
 * applySex, which decides what the index means.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;

class SexSelectCallback implements IndexCallback {

    private final UpdatePatientActivity activity;

    SexSelectCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        activity.applySex(index);
    }
}
