/*
 * Holds one outpatient payment bill: ids for the payment and the hospital order, hospital,
 * department and doctor names, the card used, three money amounts, status texts, payment time,
 * receipt number, guidance text and two insurance flags. Each accessor stores or returns its field
 * directly, so no amount is derived here and no status is checked. All fields are strings, doubles
 * or booleans, so Java serialization works on it as is.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 门诊缴费单
 */
public class PaymentInfo implements Serializable {
    private String clinicPaymentId;
    private String hospitalOrderId;
    private String hospitalName;
    private String departmentName;
    private String doctorName;
    private String cardNumber; // 就诊卡号
    private String cardType;
    /**
     * The three amounts are independent doubles. Nothing here keeps paymentAmount equal to
     * medicalInsuranceAmount plus selfPayingAmount: a total of 100.0 with 30.0 from insurance
     * pairs with 70.0 self-paid only if the sender set it that way.
     */
    private double paymentAmount;
    private double medicalInsuranceAmount;
    /**
     * Stored as a double, so sums of these amounts can carry binary rounding error, such as 0.1 +
     * 0.2 giving 0.30000000000000004.
     */
    private double selfPayingAmount;
    /**
     * Free text kept separate from paymentOrderStatus; the two are set independently and never
     * cross-checked.
     */
    private String paymentStatus;
    private String paymentOrderStatus; // 订单状态名称
    /**
     * Stored as text; no time parsing or ordering happens here.
     */
    private String paymentTime;
    private String invoiceNumber; // 收据号
    /**
     * A single text value; this class has no link to the numbered PaymentGuides items.
     */
    private String treatmentGuideLines; // 就诊指引
    /**
     * Both insurance flags default to false and are set independently, so neither setter touches
     * the other.
     */
    private boolean supportMedicalInsurancePay; // 该单能否用医保
    private boolean hospitalSupportMedicalInsurance; // 医院是否支持医保支付

    public String getClinicPaymentId() {
        return clinicPaymentId;
    }

    public void setClinicPaymentId(String clinicPaymentId) {
        this.clinicPaymentId = clinicPaymentId;
    }

    public String getHospitalOrderId() {
        return hospitalOrderId;
    }

    public void setHospitalOrderId(String hospitalOrderId) {
        this.hospitalOrderId = hospitalOrderId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public double getMedicalInsuranceAmount() {
        return medicalInsuranceAmount;
    }

    public void setMedicalInsuranceAmount(double medicalInsuranceAmount) {
        this.medicalInsuranceAmount = medicalInsuranceAmount;
    }

    public double getSelfPayingAmount() {
        return selfPayingAmount;
    }

    public void setSelfPayingAmount(double selfPayingAmount) {
        this.selfPayingAmount = selfPayingAmount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentOrderStatus() {
        return paymentOrderStatus;
    }

    public void setPaymentOrderStatus(String paymentOrderStatus) {
        this.paymentOrderStatus = paymentOrderStatus;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getTreatmentGuideLines() {
        return treatmentGuideLines;
    }

    public void setTreatmentGuideLines(String treatmentGuideLines) {
        this.treatmentGuideLines = treatmentGuideLines;
    }

    public boolean isSupportMedicalInsurancePay() {
        return supportMedicalInsurancePay;
    }

    public void setSupportMedicalInsurancePay(boolean supportMedicalInsurancePay) {
        this.supportMedicalInsurancePay = supportMedicalInsurancePay;
    }

    public boolean isHospitalSupportMedicalInsurance() {
        return hospitalSupportMedicalInsurance;
    }

    public void setHospitalSupportMedicalInsurance(boolean hospitalSupportMedicalInsurance) {
        this.hospitalSupportMedicalInsurance = hospitalSupportMedicalInsurance;
    }
}
