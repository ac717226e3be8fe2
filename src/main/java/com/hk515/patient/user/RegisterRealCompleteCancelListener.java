/*
 * Closes the page through clearAndFinish when the completion dialog's cancel button is pressed,
 * the same way the page's own cancel button does.
 */
package com.hk515.patient.user;

import android.view.View;

import com.hk515.view.MessageDialog;

/** "Cancel": the page closes. */
class RegisterRealCompleteCancelListener implements MessageDialog.OnButtonClickListener {

    private final RegisterRealActivity activity;

    RegisterRealCompleteCancelListener(RegisterRealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int which, View view) {
        activity.clearAndFinish();
    }
}
