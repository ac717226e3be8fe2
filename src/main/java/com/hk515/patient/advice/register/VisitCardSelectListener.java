/*
 * Routes a pick in the visit-card popup. The index one past the last card is the add row and opens
 * AddCardActivity with the extras given at construction; any other index selects that card on the
 * form.
 */
package com.hk515.patient.advice.register;

import android.os.Bundle;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.utils.IntentUtils;

/** Card list with the "create or add card" row at its end: that row opens AddCardActivity. */
class VisitCardSelectListener implements IndexCallback {

    private final ConfirmAppointmentActivity activity;
    private final Bundle extras;

    VisitCardSelectListener(ConfirmAppointmentActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onIndexChanged(int index) {
        // Dismissed before branching, so the popup is not left open behind AddCardActivity.
        ListPopupWindowUtils.dismiss();
        // For example, with 2 cards, indexes 0 and 1 select a card and index 2 opens
        // AddCardActivity.
        if (index == activity.visitCardOptions.size()) {
            IntentUtils.startActivity(activity, AddCardActivity.class, extras);
        } else {
            activity.showVisitCard(index);
        }
    }
}
