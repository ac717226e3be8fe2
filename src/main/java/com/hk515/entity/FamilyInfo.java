package com.hk515.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient of the account (the user or a family member) as the booking form lists them, with
 * the kinds of identity document the member can be found by at the hospital.
 */
public class FamilyInfo implements Serializable {

    private String familyId;
    private String familyName;
    /**
     * The list starts empty, so getList returns null only after setList is given null.
     */
    private List<CertificateInfo> list = new ArrayList<CertificateInfo>();

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    /**
     * Returns the stored list itself; changes made through it change this object.
     */
    public List<CertificateInfo> getList() {
        return list;
    }

    /**
     * Keeps the caller's list, not a copy of it.
     */
    public void setList(List<CertificateInfo> list) {
        this.list = list;
    }
}
