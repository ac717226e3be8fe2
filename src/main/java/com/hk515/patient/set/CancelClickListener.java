package com.hk515.patient.set;

import android.view.View;

/** Cancel: the choices kept for the form are dropped and the form closes. */
class CancelClickListener implements View.OnClickListener {
    private final PerfectDossierActivity activity;

    CancelClickListener(PerfectDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Cleared before closing so that the next opening of the form does not start with this
        // session's choices.
        activity.clearPreferences();
        activity.finish();
        activity.applyExitAnimation();
    }
}
