package com.hk515.patient.set;

import android.widget.CompoundButton;

/** The record form's "已婚" radio: checking it clears its pair. */
class TrueCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PerfectDossierActivity activity;

    TrueCheckListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            // Only a check acts; the pair's uncheck that follows returns false and ends here.
            activity.setTrueChecked();
        }
    }
}
