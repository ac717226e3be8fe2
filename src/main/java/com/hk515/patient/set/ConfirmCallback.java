package com.hk515.patient.set;

import com.hk515.patient.common.utils.tools.DialogUtils;

/** "重试" of the failed-load prompt of the card list and of the hospital / card-type picker: loads again. */
class ConfirmCallback implements DialogUtils.ConfirmCallback {
    private SetSeeDoctorActivity cardsPage;
    private SetSeeDoctorFromActivity pickerPage;

    ConfirmCallback(SetSeeDoctorActivity activity) {
        cardsPage = activity;
    }

    ConfirmCallback(SetSeeDoctorFromActivity activity) {
        pickerPage = activity;
    }

    @Override
    public void onConfirm() {
        // Exactly one page is set, depending on which constructor was used.
        if (cardsPage != null) {
            cardsPage.loadCards();
        } else {
            // The picker loads again by recreating the whole activity.
            pickerPage.recreate();
        }
    }
}
