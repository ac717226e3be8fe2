/*
 * Holds one line of an outpatient bill: the payment id it belongs to, its own listing id, item
 * name, type, specification, unit, quantity, unit price and line total. It does not implement
 * Serializable, so Java serialization of it, or of any serializable object holding it, throws
 * NotSerializableException.
 */
package com.hk515.patient.entity;

/**
 * 门诊缴费明细项
 */
public class PaymentDetailInfo {
    private String clinicPaymentId;
    private String clinicPaymentListingId;
    private String projectName;
    private String projectType;
    private String specification;
    private String unit;
    /**
     * The quantity is a String while price and totalAmount are doubles, so any check against the
     * total must parse it first: amount "2" and price 3.5 give 7.0.
     */
    private String amount; // 数量
    private double price;
    /**
     * Stored, not computed; nothing here checks that it equals price times quantity.
     */
    private double totalAmount;

    public String getClinicPaymentId() {
        return clinicPaymentId;
    }

    public void setClinicPaymentId(String clinicPaymentId) {
        this.clinicPaymentId = clinicPaymentId;
    }

    public String getClinicPaymentListingId() {
        return clinicPaymentListingId;
    }

    public void setClinicPaymentListingId(String clinicPaymentListingId) {
        this.clinicPaymentListingId = clinicPaymentListingId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
