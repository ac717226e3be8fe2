/*
 * Serializable holder for one inpatient deposit payment: the amount, its creation time, and ids
 * for the hospital transaction, the medical card, the payment and the hospital stay, each with a
 * plain getter and setter. No serialVersionUID is declared, so the runtime derives one from the
 * class structure and adding or renaming fields changes it.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 充值信息
 */
public class DepositInfo implements Serializable {

    /**
     * This is a double, so amounts such as 0.1 are binary approximations; round when formatting or
     * comparing.
     */
    private double hospitalizationDepositPaymentAmount;//充值金额
    /**
     * Kept as text exactly as set; no date parsing or format check is done here.
     */
    private String createDateTime;//充值创建时间
    private String hospitalTransactionSerialNumber;//HospitalTransactionSerialNumber, 医院预缴款流水号
    private String medicalCardNumber;//病历卡号
    private String hospitalizationDepositPaymentId;//HospitalizationDepositPaymentId, 住院预交款ID
    private String hospitalizationId;//住院ID

    public double getHospitalizationDepositPaymentAmount() {
        return hospitalizationDepositPaymentAmount;
    }

    public void setHospitalizationDepositPaymentAmount(double hospitalizationDepositPaymentAmount) {
        this.hospitalizationDepositPaymentAmount = hospitalizationDepositPaymentAmount;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getHospitalTransactionSerialNumber() {
        return hospitalTransactionSerialNumber;
    }

    public void setHospitalTransactionSerialNumber(String hospitalTransactionSerialNumber) {
        this.hospitalTransactionSerialNumber = hospitalTransactionSerialNumber;
    }

    public String getMedicalCardNumber() {
        return medicalCardNumber;
    }

    public void setMedicalCardNumber(String medicalCardNumber) {
        this.medicalCardNumber = medicalCardNumber;
    }

    public String getHospitalizationDepositPaymentId() {
        return hospitalizationDepositPaymentId;
    }

    public void setHospitalizationDepositPaymentId(String hospitalizationDepositPaymentId) {
        this.hospitalizationDepositPaymentId = hospitalizationDepositPaymentId;
    }

    public String getHospitalizationId() {
        return hospitalizationId;
    }

    public void setHospitalizationId(String hospitalizationId) {
        this.hospitalizationId = hospitalizationId;
    }
}
