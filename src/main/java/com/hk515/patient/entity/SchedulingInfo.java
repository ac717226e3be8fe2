/*
 * Carries one schedule slot for display and booking: its date as raw and shown text, weekday
 * label, remaining count, price, id and a today flag, all set by callers with no checks.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

public class SchedulingInfo implements Serializable {
    private String dayOfWeek;
    /**
     * A new instance starts at 0, and the setter accepts any int, negative values included.
     */
    private int availableCount;
    /**
     * Kept apart from showDate; both are plain strings and neither is derived from the other here.
     */
    private String schedulingDate;
    private String schedulingId;
    private boolean isToday;//是否是今天
    private String showDate;
    /**
     * Stored as a double with default 0.0, so an unset price and a free slot look the same.
     */
    private double appointmentPrice;

    public double getAppointmentPrice() {
        return appointmentPrice;
    }

    public void setAppointmentPrice(double appointmentPrice) {
        this.appointmentPrice = appointmentPrice;
    }

    public String getShowDate() {
        return showDate;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getSchedulingDate() {
        return schedulingDate;
    }

    public void setSchedulingDate(String schedulingDate) {
        this.schedulingDate = schedulingDate;
    }

    public String getSchedulingId() {
        return schedulingId;
    }

    public void setSchedulingId(String schedulingId) {
        this.schedulingId = schedulingId;
    }

    public boolean isToday() {
        return isToday;
    }

    /**
     * Named setToday rather than setIsToday, unlike the setIsX setters in the other entities.
     */
    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }
}
