package com.hk515.entity;

/**
 * A kind of identity document (ID card, case number, insurance number ...) a patient is found by.
 */
public class CertificateInfo implements java.io.Serializable {

    private long certificateID;
    private String certificateName;

    public long getCertificateID() {
        return certificateID;
    }

    public void setCertificateID(long certificateID) {
        this.certificateID = certificateID;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }
}
