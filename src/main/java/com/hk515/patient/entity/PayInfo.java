/*
 * Bundles what the order and payment steps need: user, patient, hospital, card and doctor ids, the
 * order id, product and supplier names, a price, a numeric service type, an order subtype string
 * and two flags. Values are stored as given. It implements Serializable, and every field is a
 * String, double, int or boolean, so the whole object serializes directly.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 支付信息：在下单页、支付页、支付结果页之间传递
 */
public class PayInfo implements Serializable {
    private String userId;
    private String patientID;
    private String hospitalId;
    private String cardId;
    private String doctorId;
    private String doctorName;
    private String appointmentOrderId; // 订单ID
    private String productName;
    private String supplierName;
    /**
     * A binary double, so amounts such as 0.1 are not exact: 0.1 + 0.2 gives 0.30000000000000004,
     * and callers that compare or total prices should round or format first.
     */
    private double price;
    /**
     * An int code, while orderSubType is a String; the two are independent fields and nothing here
     * checks that they agree.
     */
    private int serviceType; // 服务/订单类型
    private String orderSubType;
    /**
     * Both flags default to false, so a PayInfo built without setting them reports neither
     * insurance payment nor number taking.
     */
    private boolean insurancePay; // 是否医保支付
    private boolean supportTakeNumber; // 是否支持取号

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getAppointmentOrderId() {
        return appointmentOrderId;
    }

    public void setAppointmentOrderId(String appointmentOrderId) {
        this.appointmentOrderId = appointmentOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getOrderSubType() {
        return orderSubType;
    }

    public void setOrderSubType(String orderSubType) {
        this.orderSubType = orderSubType;
    }

    public boolean isInsurancePay() {
        return insurancePay;
    }

    public void setInsurancePay(boolean insurancePay) {
        this.insurancePay = insurancePay;
    }

    public boolean isSupportTakeNumber() {
        return supportTakeNumber;
    }

    public void setSupportTakeNumber(boolean supportTakeNumber) {
        this.supportTakeNumber = supportTakeNumber;
    }
}
