/*
 * Shows a ScoreDialog and, once a score is picked, submits it for the order's doctor through
 * DoctorApi.gradeDoctor, whose reply goes to the activity's handler.
 */
package com.hk515.patient.mine;

import android.view.View;

import com.hk515.patient.api.DoctorApi;
import com.hk515.view.ScoreDialog;

/** 评分: asks for a score of the doctor and sends it (flag 7002). */
final class GradeClickListener implements View.OnClickListener {

    private final OrderDetailActivity activity;

    GradeClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog = new ScoreDialog(activity, new ScoreDialog.OnScoreListener() {
            @Override
            public void onScore(int score) {
                // The score is stored on the shared requestInfo as text, so 4 becomes "4", and
                // flag 7002 tells the handler which reply this is; the returned request is kept in
                // pendingRequestB.
                activity.requestInfo.setMyGrade(String.valueOf(score));
                activity.requestInfo.setHandler_flag(7002);
                activity.showLoadingDialog("正在提交...");
                activity.pendingRequestB = DoctorApi.gradeDoctor(activity, activity.requestInfo, activity.handler);
            }
        });
        activity.dialog.show();
    }
}
