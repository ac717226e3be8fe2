package com.hk515.patient.smart_hospital;

import android.widget.PopupWindow;

/** The document-kind popup closed: the row may open it again. */
class CardTypeDismissListener implements PopupWindow.OnDismissListener {

    private final BespeakConfirmActivity activity;

    CardTypeDismissListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // Any dismissal of the popup ends here, so the row cannot stay locked.
        activity.flag = true;
    }
}
