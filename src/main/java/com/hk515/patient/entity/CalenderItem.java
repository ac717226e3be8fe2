/*
 * Holds display data for one calendar cell: date text, weekday as a number and as text, month and
 * day strings, and flags for overdue, showing the month and a coloured text background. All fields
 * start at Java defaults (null, 0, false) until the setters run.
 */
package com.hk515.patient.entity;

public class CalenderItem {
    private String dataStirng;

    /**
     * Kept apart from the weekday text; nothing here keeps the number and the text in agreement.
     */
    private int weekdayNumber;

    private String weekday;
    private String month;
    private String day;
    private boolean isOverdue;
    private boolean showMonth;
    private boolean hasBackground;// 字体背景是否有色

    public String getDataStirng() {
        return dataStirng;
    }

    public void setDataStirng(String dataStirng) {
        this.dataStirng = dataStirng;
    }

    public int getWeekdayNumber() {
        return weekdayNumber;
    }

    public void setWeekdayNumber(int weekdayNumber) {
        this.weekdayNumber = weekdayNumber;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public boolean isOverdue() {
        return isOverdue;
    }

    /**
     * Writes the flag that isOverdue() reads back.
     */
    public void setIsOverdue(boolean isOverdue) {
        this.isOverdue = isOverdue;
    }

    public boolean isShowMonth() {
        return showMonth;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isHasBackground() {
        return hasBackground;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

}
