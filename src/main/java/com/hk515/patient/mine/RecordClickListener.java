package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.set.SetAddPatientLogActivity;

/** The pull-down menu's 就诊日志 closes the menu and opens a log entry of a visit. */
final class RecordClickListener implements View.OnClickListener {

    private final MineMainActivity activity;

    RecordClickListener(MineMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pulldownWindow.dismiss();
        activity.startActivity(new Intent(activity, SetAddPatientLogActivity.class));
        activity.applyEnterAnimation();
    }
}
