/*
 * Serializable bean for one patient tied to an account, where each accessor only stores or returns
 * its field and nothing is validated. Identifiers are longs that read 0 until set, text fields
 * read null, and the birth date is a string in whatever form the caller passes.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * A patient (family member) of the account, as the oldest version's settings screens show and send it.
 */
public class SetPatientInfo implements Serializable {

    private long patientId;
    private long userID;
    private long familyID;
    private long parentFamilyUserID;
    private String realName;
    /**
     * Sex is a bare int. This class gives its values no meaning and does not range-check them.
     */
    private int sex;
    private String birthDate;
    /**
     * The certificate is described by three independent fields: this ID, the number and the name
     * declared further down. Nothing keeps them consistent, so callers must set all three
     * together.
     */
    private long certificateId;
    private String certificateNum;

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getFamilyID() {
        return familyID;
    }

    public void setFamilyID(long familyID) {
        this.familyID = familyID;
    }

    public long getParentFamilyUserID() {
        return parentFamilyUserID;
    }

    public void setParentFamilyUserID(long parentFamilyUserID) {
        this.parentFamilyUserID = parentFamilyUserID;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public long getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(long certificateId) {
        this.certificateId = certificateId;
    }

    public String getCertificateNum() {
        return certificateNum;
    }

    public void setCertificateNum(String certificateNum) {
        this.certificateNum = certificateNum;
    }

    /**
     * It is declared after the other accessors but is serialized like any other field, and it
     * reads null until set.
     */
    private String certificateName;

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }
}
