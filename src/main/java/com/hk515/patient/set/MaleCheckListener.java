package com.hk515.patient.set;

import android.widget.CompoundButton;

/** The record form's "男" radio: checking it clears its pair. */
class MaleCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PerfectDossierActivity activity;

    MaleCheckListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only a check acts; the pair's resulting uncheck comes back false and ends here.
        if (checked) {
            activity.setMaleChecked();
        }
    }
}
