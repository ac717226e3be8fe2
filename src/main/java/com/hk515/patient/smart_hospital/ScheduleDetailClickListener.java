/*
 * Launches BespeakConfirmActivity for one schedule slot, sending its PbId, TimeType, WorkDate and
 * DoctorId as extras.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.view.View;

import com.hk515.entity.BespeakSchedulingInfo;
import com.hk515.patient.activity.base.BaseActivity;

/** A schedule's button opens the booking form for that half-day. */
class ScheduleDetailClickListener implements View.OnClickListener {

    private final BespeakSchedulingInfo schedule;

    /**
     * Only the schedule is stored, so the listener is bound to that one slot.
     */
    ScheduleDetailClickListener(BespeakSchedulingActivity.ScheduleAdapter adapter, BespeakSchedulingInfo schedule) {
        this.schedule = schedule;
    }

    @Override
    public void onClick(View v) {
        // The activity is taken from the clicked view's context, which must be a BaseActivity for
        // the cast to succeed and for the enter animation to run.
        BaseActivity activity = (BaseActivity) v.getContext();
        Intent intent = new Intent(activity, BespeakConfirmActivity.class);
        intent.putExtra("PbId", schedule.getPbId());
        intent.putExtra("TimeType", schedule.getTimeType());
        intent.putExtra("WorkDate", schedule.getWorkDate());
        intent.putExtra("DoctorId", schedule.getDoctorId());
        activity.startActivity(intent);
        activity.applyEnterAnimation();
    }
}
