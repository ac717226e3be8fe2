package com.hk515.patient.set;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.R;

/** The record page's buttons: add a treatment log, complete the basic data, preview the record. */
class DossierButtonClickListener implements View.OnClickListener {
    private final SetDossierActivity activity;

    DossierButtonClickListener(SetDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the two named buttons opens the preview, so a new button wired to this
        // listener lands there by default.
        Class<?> page = id == R.id.addPatientLog ? SetAddPatientLogActivity.class
                : id == R.id.up_dossier ? PerfectDossierActivity.class : SetPreviewDossierActivity.class;
        activity.startActivity(new Intent(activity, page));
        activity.applyEnterAnimation();
    }
}
