/*
 * Links a disease name and its long id to first- and second-level department ids, each stored and
 * returned as given. It implements Serializable, and every field is a long or a String.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 科室下的常见疾病
 */
public class ProfessionalDepartmentDisease implements Serializable {
    private long id;
    private String diseaseName;
    /**
     * Both department ids are primitive longs, so an unset id reads as 0 rather than null.
     */
    private long departmentFirstId;
    private long departmentSecondId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public long getDepartmentFirstId() {
        return departmentFirstId;
    }

    public void setDepartmentFirstId(long departmentFirstId) {
        this.departmentFirstId = departmentFirstId;
    }

    public long getDepartmentSecondId() {
        return departmentSecondId;
    }

    public void setDepartmentSecondId(long departmentSecondId) {
        this.departmentSecondId = departmentSecondId;
    }
}
