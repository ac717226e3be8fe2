package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.set.SetDossierActivity;

/** The pull-down menu's 病历夹 closes the menu and opens the patient's dossier. */
final class DossierClickListener implements View.OnClickListener {

    private final MineMainActivity activity;

    DossierClickListener(MineMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pulldownWindow.dismiss();
        activity.startActivity(new Intent(activity, SetDossierActivity.class));
        activity.applyEnterAnimation();
    }
}
