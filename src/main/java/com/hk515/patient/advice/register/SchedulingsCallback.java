/*
 * Loads the doctor's card and bookable days into DocRegisterActivity. The doctor is parsed from
 * result; the days and isPriceGoDown are parsed from data. Each day's display date is split into
 * the date and the weekday, the price bar shows the first day's price, and a new schedule adapter
 * replaces the old one. The refresh spinner stops on every outcome, even when data is null.
 */
package com.hk515.patient.advice.register;

import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.SchedulingInfo;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/** The doctor and the bookable days for DocRegisterActivity. */
class SchedulingsCallback extends HttpCallback {

    private final DocRegisterActivity activity;

    SchedulingsCallback(DocRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        activity.refreshLayout.setRefreshing(false);
        if (data == null) {
            return;
        }
        DoctorInfo doctor = new DoctorInfo();
        GetEntity.getDoctorDetail(result, doctor);
        activity.doctorItem.setData(doctor);
        activity.isPriceGoDown = data.optBoolean("isPriceGoDown");
        activity.schedulingInfos = new ArrayList<SchedulingInfo>();
        GetEntity.getDoctorScheduleList(data, "schedulingData", activity.schedulingInfos);
        // the reply's date is "MM-dd 周X"; the screen shows the day and its weekday apart
        for (SchedulingInfo scheduling : activity.schedulingInfos) {
            // The limit of 2 splits at the first space only. For example, "03-15 周五" gives "03-15"
            // and "周五". A date with no space gives one part, so the weekday becomes empty.
            String[] date = scheduling.getShowDate().split(" ", 2);
            scheduling.setShowDate(date[0]);
            scheduling.setDayOfWeek(date.length > 1 ? date[1] : "");
        }
        // With no days the price bar is not touched, so it can still show a price from an earlier
        // reply.
        if (!activity.schedulingInfos.isEmpty()) {
            // Only the first day's price is used, formatted by formatPrice and prefixed with ￥.
            activity.priceBar.setRightText("￥" + DeviceUtils.formatPrice(activity.schedulingInfos.get(0).getAppointmentPrice()));
        }
        activity.scheduleAdapter = activity.new SchedulingAdapter(activity.schedulingInfos, DocRegisterActivity.TYPE_SCHEDULE);
        activity.scheduleList.setAdapter(activity.scheduleAdapter);
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(String msg) {
        activity.refreshLayout.setRefreshing(false);
    }
}
