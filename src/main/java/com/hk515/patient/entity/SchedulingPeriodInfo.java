/*
 * Describes one bookable time slot within a schedule. It carries both the schedule's id and the
 * slot's own id, along with its times, period number, remaining count, price and number-category
 * name. It is a plain Serializable holder whose fields are all strings or primitives, and it runs
 * no checks on them.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 排班时段（号源）
 */
public class SchedulingPeriodInfo implements Serializable {
    private String schedulingId;
    private String schedulingPeriodId;
    /**
     * Start and end times are kept as raw strings, so nothing here parses them or checks that
     * start comes before end.
     */
    private String startTime;
    private String endTime;
    /**
     * Stays 0 until set, since the primitive int fields have no unset state.
     */
    private int period;
    private int availableCount; // 剩余号数
    private double price;
    private String numberCategory; // 号源类别名称

    public String getSchedulingId() {
        return schedulingId;
    }

    public void setSchedulingId(String schedulingId) {
        this.schedulingId = schedulingId;
    }

    public String getSchedulingPeriodId() {
        return schedulingPeriodId;
    }

    public void setSchedulingPeriodId(String schedulingPeriodId) {
        this.schedulingPeriodId = schedulingPeriodId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getNumberCategory() {
        return numberCategory;
    }

    public void setNumberCategory(String numberCategory) {
        this.numberCategory = numberCategory;
    }
}
