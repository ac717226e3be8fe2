package com.hk515.patient.mine;

import android.content.Intent;
import android.view.View;

import com.hk515.patient.set.SetComplainActivity;

/** The pull-down menu's 投诉或建议 closes the menu and opens the complaints and suggestions page. */
final class ReportClickListener implements View.OnClickListener {

    private final MineMainActivity activity;

    ReportClickListener(MineMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pulldownWindow.dismiss();
        activity.startActivity(new Intent(activity, SetComplainActivity.class));
        activity.applyEnterAnimation();
    }
}
