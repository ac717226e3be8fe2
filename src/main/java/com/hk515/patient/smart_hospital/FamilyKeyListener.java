/*
 * Lets the back key close the activity's patient popup while that popup is showing.
 */
package com.hk515.patient.smart_hospital;

import android.view.KeyEvent;
import android.view.View;

/** The back key closes the popup. */
class FamilyKeyListener implements View.OnKeyListener {

    private final BespeakConfirmActivity activity;

    FamilyKeyListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns true only after dismissing, which consumes the key; if the popup is null or
        // hidden, false lets back go on as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.familyPopup != null && activity.familyPopup.isShowing()) {
            activity.familyPopup.dismiss();
            return true;
        }
        return false;
    }
}
