/*
 * Turns one booked-appointment JSON object into an immutable serializable value. The constructor
 * reads each field once through optString, optInt, optDouble or optBoolean, and the getters only
 * return what was stored. Because every read is an opt call, a missing key never throws. It yields
 * an empty string, 0, 0.0 or false, so callers cannot tell an absent value from an empty one.
 */
package com.hk515.patient.entity;

import org.json.JSONObject;

import java.io.Serializable;

/** A booked registration as PreTreatment/ConfirmAppointment returns it (shown by AppointSuccessActivity). */
public class AppointSuccessInfo implements Serializable {

    private final String appointmentRecordId, appointmentCode, hospitalId, hospitalName, departmentName, doctorName;
    private final String appointmentDate, appointmentTime, orderPayExpirationTime, appointmentTip;
    private final int appointmentPeriod, channelOfDisbursementType;
    private final double appointmentFee;
    private final boolean isNeedCountdownPay, insurancePay, cancleAppointment;

    /**
     * data must be non-null, since its methods are called directly. Keys are case-sensitive and
     * must match the capitalised names used below.
     */
    public AppointSuccessInfo(JSONObject data) {
        appointmentRecordId = data.optString("AppointmentRecordId");
        appointmentCode = data.optString("AppointmentCode");
        hospitalId = data.optString("HospitalId");
        hospitalName = data.optString("HospitalName");
        departmentName = data.optString("DepartmentName");
        doctorName = data.optString("DoctorName");
        appointmentDate = data.optString("AppointmentDate");
        appointmentTime = data.optString("AppointmentTime");
        orderPayExpirationTime = data.optString("OrderPayExpirationTime");
        appointmentTip = data.optString("AppointmentTip");
        appointmentPeriod = data.optInt("AppointmentPeriod");
        channelOfDisbursementType = data.optInt("ChannelOfDisbursementType");
        // The explicit 0 fallback makes a missing or non-numeric AppointmentFee read as 0.0 rather
        // than NaN, which optDouble gives without a fallback.
        appointmentFee = data.optDouble("AppointmentFee", 0);
        isNeedCountdownPay = data.optBoolean("IsNeedCountdownPay");
        // The JSON key IsInsurancePay is stored without the Is prefix, and its getter is
        // isInsurancePay; IsCancleAppointment below is handled the same way.
        insurancePay = data.optBoolean("IsInsurancePay");
        cancleAppointment = data.optBoolean("IsCancleAppointment");
    }

    public String getAppointmentRecordId() { return appointmentRecordId; }
    public String getAppointmentCode() { return appointmentCode; }
    public String getHospitalId() { return hospitalId; }
    public String getHospitalName() { return hospitalName; }
    public String getDepartmentName() { return departmentName; }
    public String getDoctorName() { return doctorName; }
    public String getAppointmentDate() { return appointmentDate; }
    public String getAppointmentTime() { return appointmentTime; }
    public String getOrderPayExpirationTime() { return orderPayExpirationTime; }
    public String getAppointmentTip() { return appointmentTip; }
    public int getAppointmentPeriod() { return appointmentPeriod; }
    public int getChannelOfDisbursementType() { return channelOfDisbursementType; }
    public double getAppointmentFee() { return appointmentFee; }
    /**
     * Unlike the other two boolean getters, this one is named getIsNeedCountdownPay.
     */
    public boolean getIsNeedCountdownPay() { return isNeedCountdownPay; }
    public boolean isInsurancePay() { return insurancePay; }
    public boolean isCancleAppointment() { return cancleAppointment; }
}
