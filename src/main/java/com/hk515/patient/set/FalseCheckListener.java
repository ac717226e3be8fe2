package com.hk515.patient.set;

import android.widget.CompoundButton;

/** The record form's "未婚" radio: checking it clears its pair. */
class FalseCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PerfectDossierActivity activity;

    FalseCheckListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only a check acts. The uncheck this causes on the pair comes back false and stops here.
        if (checked) {
            activity.setFalseChecked();
        }
    }
}
