/*
 * Sets "no" checked and "yes" unchecked itself, which keeps the pair exclusive, and clears
 * isChildHave to match.
 */
package com.hk515.patient.set;

import android.view.View;

/** The "no ID card" row: checks "no". */
class ChildrenNoListener implements View.OnClickListener {
    private final ChildrenCardActivity activity;

    ChildrenNoListener(ChildrenCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.m_rdoYes.setChecked(false);
        activity.m_rdoNo.setChecked(true);
        activity.isChildHave = false;
    }
}
