/*
 * Holds one home-page visit reminder: the hospital id and name, a smart-hospital flag, the visit
 * date as text, the doctor and patient names and the booking order id. Every accessor stores or
 * returns its field directly with no checks, so an unset string reads as null and the flag as
 * false.
 */
package com.hk515.patient.entity;

/**
 * 首页就诊提醒
 */
public class HomeRemindInfo {
    private String hospitalId;
    private String hospitalName;
    /**
     * A primitive boolean, so it reads false until the setter is called; there is no separate
     * "unknown" state.
     */
    private boolean smartHos; // 是否智慧医院
    /**
     * Kept as the raw text passed to the setter; no date parsing or format check happens here.
     */
    private String timeEclipse; // 就诊日期
    private String doctorName;
    private String patientName;
    private String orderId; // 预约订单ID

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public boolean isSmartHos() {
        return smartHos;
    }

    public void setSmartHos(boolean smartHos) {
        this.smartHos = smartHos;
    }

    public String getTimeEclipse() {
        return timeEclipse;
    }

    public void setTimeEclipse(String timeEclipse) {
        this.timeEclipse = timeEclipse;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
