package com.hk515.entity;

/**
 * Schedule entry with date and time kept as strings; no format is checked.
 */
public class DoctorScheduleInfo {

    //日期
    private String schedulingDate;
    //排班ID
    private long extraSchedulingId;
    //出诊时间
    private String extraSchedulingDateTime;
    //是否有预约
    private boolean isAppointment;
    /**
     * @return the schedulingDate
     */
    public String getSchedulingDate() {
        return schedulingDate;
    }
    /**
     * @param schedulingDate the schedulingDate to set
     */
    public void setSchedulingDate(String schedulingDate) {
        this.schedulingDate = schedulingDate;
    }
    /**
     * @return the extraSchedulingId
     */
    public long getExtraSchedulingId() {
        // 0 until set, so an unset ID looks like ID 0.
        return extraSchedulingId;
    }
    /**
     * @param extraSchedulingId the extraSchedulingId to set
     */
    public void setExtraSchedulingId(long extraSchedulingId) {
        this.extraSchedulingId = extraSchedulingId;
    }
    /**
     * @return the extraSchedulingDateTime
     */
    public String getExtraSchedulingDateTime() {
        return extraSchedulingDateTime;
    }
    /**
     * @param extraSchedulingDateTime the extraSchedulingDateTime to set
     */
    public void setExtraSchedulingDateTime(String extraSchedulingDateTime) {
        this.extraSchedulingDateTime = extraSchedulingDateTime;
    }
    /**
     * @return the isAppointment
     */
    public boolean isAppointment() {
        // Bean property is named appointment because the accessors drop the "is" prefix.
        return isAppointment;
    }
    /**
     * @param isAppointment the isAppointment to set
     */
    public void setAppointment(boolean isAppointment) {
        this.isAppointment = isAppointment;
    }
}
