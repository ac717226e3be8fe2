/*
 * Closes the activity's shared pulldownWindow when tapped; the popup must already exist, since it
 * is dismissed without a check.
 */
package com.hk515.patient.mine;

import android.view.View;

/** The pull-down menu's 取消 closes the menu. */
final class CancelClickListener implements View.OnClickListener {

    private final MineMainActivity activity;

    CancelClickListener(MineMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pulldownWindow.dismiss();
    }
}
