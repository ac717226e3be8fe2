/*
 * Serializable request entity for adjusting one schedule slot: it carries the schedule record id,
 * work date, half-day marker, the number of sources to reset, the doctor id and a time type, all
 * stored and returned unchanged by plain accessors with no validation.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 描述：（增减号请求实体）
 */
public class BespeakSchedulingInfo implements Serializable {

    /**
     * Fixed stream version; changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 5659272445787953477L;
    //出诊排班表ID
    private String pbId;
    
    //工作日期
    private String workDate;
    
    //是否上半天
    private String dayOrWeek;
    
    //需要重置的值号源数量
    private int resetCount;
    
    //医生ID
    private long doctorId;
    
    /**
     * Int with no comment or constants here; it stays 0 until setTimeType is called.
     */
    private int timeType;
    
    /**
     * @return the timeType
     */
    public int getTimeType() {
        return timeType;
    }

    /**
     * @param timeType the timeType to set
     */
    public void setTimeType(final int timeType) {
        this.timeType = timeType;
    }

    /**
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getPbId() {
        return pbId;
    }

    public void setPbId(final String pbId) {
        this.pbId = pbId;
    }

    public String getWorkDate() {
        return workDate;
    }

    public void setWorkDate(final String workDate) {
        this.workDate = workDate;
    }

    public String getDayOrWeek() {
        return dayOrWeek;
    }

    public void setDayOrWeek(final String dayOrWeek) {
        this.dayOrWeek = dayOrWeek;
    }

    public int getResetCount() {
        return resetCount;
    }

    public void setResetCount(final int resetCount) {
        // Any int is kept, including zero or negative counts.
        this.resetCount = resetCount;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(final long doctorId) {
        this.doctorId = doctorId;
    }
}
