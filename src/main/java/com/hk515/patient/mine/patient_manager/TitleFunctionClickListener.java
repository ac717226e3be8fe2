package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.common.view.uiView.TitleBar;

/** The title's save: the form of the age shown (adult or child), and the card block if open, then submit. */
class TitleFunctionClickListener implements TitleBar.OnFunctionClickListener {

    private final AddPatientActivity activity;

    TitleFunctionClickListener(AddPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFunctionClick() {
        boolean valid = activity.isChild ? activity.validateChild() : activity.validateAdult();
        // The card checks run only when a card was added. Any failed check stops submit.
        if (valid && (!activity.cardAdded || activity.validateCard())) {
            activity.submit();
        }
    }
}
