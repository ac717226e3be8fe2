/*
 * Holds the seven text fields of one medical record, with a plain getter and setter for each and
 * no checks or derived values, so every field is null until set. It is Serializable with no
 * declared serialVersionUID, so the default one is computed from the class shape, and adding,
 * removing or retyping a field makes earlier serialized copies unreadable.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * A medical record in the oldest version's e-case list: its ids (record, hospital, family member,
 * card) for the detail request, and what the row shows.
 */
public class EcaseInfo implements Serializable {

    private String eMRReportId;
    private String hospitalId;
    private String familyId;
    private String cardId;
    private String departmentName;
    private String disease;
    /**
     * The date is plain text; no format is parsed or checked here.
     */
    private String eMRReportDate;

    public String geteMRReportId() {
        return eMRReportId;
    }

    public void seteMRReportId(String eMRReportId) {
        this.eMRReportId = eMRReportId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String geteMRReportDate() {
        return eMRReportDate;
    }

    public void seteMRReportDate(String eMRReportDate) {
        this.eMRReportDate = eMRReportDate;
    }
}
