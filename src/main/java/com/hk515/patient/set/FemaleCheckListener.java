package com.hk515.patient.set;

import android.widget.CompoundButton;

/** The record form's "女" radio: checking it clears its pair. */
class FemaleCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PerfectDossierActivity activity;

    FemaleCheckListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only a check acts. When the pair is unchecked it calls back with false, and nothing more
        // happens.
        if (checked) {
            activity.setFemaleChecked();
        }
    }
}
