package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.common.view.uiView.TitleBar;

/** The title's save: the form of the age shown (adult or child), and the card block if open, then save. */
class SaveClickListener implements TitleBar.OnFunctionClickListener {

    private final UpdatePatientActivity activity;

    SaveClickListener(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFunctionClick() {
        boolean valid = activity.juvenile ? activity.validateGuardianForm() : activity.validateAdultForm();
        // Card fields are checked only while the card block is open. Short-circuiting skips them
        // otherwise, and any false stops the save.
        if (valid && (!activity.addingCard || activity.validateCardInfo())) {
            activity.saveModifiedPatient();
        }
    }
}
