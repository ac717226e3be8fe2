package com.hk515.patient.advice.register;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;

/** Card list without an add row: the chosen card is booked with. */
class VisitCardSelectCallback implements IndexCallback {

    private final ConfirmAppointmentActivity activity;

    VisitCardSelectCallback(ConfirmAppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        // The popup closes before the card changes. This list has no add row, so every index is a
        // card.
        ListPopupWindowUtils.dismiss();
        activity.showVisitCard(index);
    }
}
