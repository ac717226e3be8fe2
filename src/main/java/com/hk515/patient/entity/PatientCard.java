/*
 * Represents one treatment card bound to a patient at a hospital: card id, owning patient id,
 * hospital id and name, card type id and name, the card number and a ScanCode holding its barcode
 * or QR code. Every accessor stores or returns its field as given, without checks.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 就诊人绑定的就诊卡
 */
public class PatientCard implements Serializable {
    private String id; // 就诊卡ID
    private String patientId;
    private String hospitalId;
    private String hospitalName;
    private String cardTypeId;
    private String cardTypeName;
    private String cardNumber;
    /**
     * A reference to another object; when a PatientCard is serialized, this ScanCode is written
     * with it, so it must be serializable itself or writing throws NotSerializableException.
     */
    private ScanCode scanCode; // 条形码/二维码

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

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

    public String getCardTypeId() {
        return cardTypeId;
    }

    public void setCardTypeId(String cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public ScanCode getScanCode() {
        return scanCode;
    }

    public void setScanCode(ScanCode scanCode) {
        this.scanCode = scanCode;
    }
}
