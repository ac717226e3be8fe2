package com.hk515.patient.set;

import android.view.View;

/** The "has an ID card" row: checks "yes" so the number is kept. */
class ChildrenYesListener implements View.OnClickListener {
    private final ChildrenCardActivity activity;

    ChildrenYesListener(ChildrenCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both buttons are set by hand so only one is checked, and isChildHave follows the checked
        // one.
        activity.m_rdoYes.setChecked(true);
        activity.m_rdoNo.setChecked(false);
        activity.isChildHave = true;
    }
}
