package com.hk515.patient.advice.register;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;

/** Patient list without an add row: the chosen patient fills the form. */
class PatientSelectCallback implements IndexCallback {

    private final ConfirmAppointmentActivity activity;

    PatientSelectCallback(ConfirmAppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        // The popup closes before the form changes. This list has no add row, so every index is a
        // patient.
        ListPopupWindowUtils.dismiss();
        activity.showPatientInfo(index);
    }
}
