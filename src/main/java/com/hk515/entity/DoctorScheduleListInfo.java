package com.hk515.entity;

import java.util.List;

/**
 * 描述：医生排班列表
 */
public class DoctorScheduleListInfo {

    //日期
    private String doctorExtraSchedulingMonth;
    //医生排班列表数据
    private List<DoctorScheduleInfo> doctorScheduleList;
    /**
     * @return the doctorExtraSchedulingMonth
     */
    public String getDoctorExtraSchedulingMonth() {
        // Month kept as text with no parsing or format check.
        return doctorExtraSchedulingMonth;
    }
    /**
     * @param doctorExtraSchedulingMonth the doctorExtraSchedulingMonth to set
     */
    public void setDoctorExtraSchedulingMonth(String doctorExtraSchedulingMonth) {
        this.doctorExtraSchedulingMonth = doctorExtraSchedulingMonth;
    }
    /**
     * @return the doctorScheduleList
     */
    public List<DoctorScheduleInfo> getDoctorScheduleList() {
        // May be null until set; the list reference is stored and returned directly, so outside
        // changes to it show through.
        return doctorScheduleList;
    }
    /**
     * @param doctorScheduleList the doctorScheduleList to set
     */
    public void setDoctorScheduleList(
            List<DoctorScheduleInfo> doctorScheduleList) {
        // Stores the list reference as given, with no copy and no null check.
        this.doctorScheduleList = doctorScheduleList;
    }

}
