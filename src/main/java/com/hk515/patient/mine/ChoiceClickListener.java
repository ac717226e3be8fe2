package com.hk515.patient.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.hk515.entity.DoctorScheduleInfo;

/**
 * 选择 on a time slot: the page closes and hands the slot (its id, date and time, and the
 * deletePosition it was opened with) back to the page that asked.
 */
final class ChoiceClickListener implements View.OnClickListener {

    private final DoctorScheduleInfo info;

    ChoiceClickListener(ChoiceTimeActivity.ScheduleGridAdapter adapter, DoctorScheduleInfo info) {
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        ChoiceTimeActivity activity = (ChoiceTimeActivity) v.getContext();
        Intent data = new Intent();
        data.putExtra("extraSchedulingId", info.getExtraSchedulingId());
        data.putExtra("schedulingDate", info.getSchedulingDate());
        data.putExtra("timeString", info.getExtraSchedulingDateTime());
        data.putExtra("deletePosition", activity.deletePosition);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
