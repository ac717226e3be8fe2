package com.hk515.patient.advice.register;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;

/** Patient list with the "add patient" row at its end: that row opens AddPatientActivity. */
class PatientSelectListener implements IndexCallback {

    private final ConfirmAppointmentActivity activity;

    PatientSelectListener(ConfirmAppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        // The add row sits just past the last patient. With three patients, index 3 is that row.
        if (index == activity.patientOptions.size()) {
            activity.openAddPatient();
        } else {
            activity.showPatientInfo(index);
        }
    }
}
