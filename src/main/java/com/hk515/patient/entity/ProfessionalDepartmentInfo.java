/*
 * Holds one top-level department's id and name plus the hospital departments under it, each stored
 * as an IdObject. addHospitalDepartment wraps an id and name pair in the nested
 * HospitalDepartment, which has no setters, and appends it to the list.
 */
package com.hk515.patient.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级（专业）科室及其下的医院科室
 */
public class ProfessionalDepartmentInfo implements IdObject {
    private String id;
    private String name;
    /**
     * Starts as an empty list so addHospitalDepartment can append without a null check; if
     * setHospitalDepartment is given null, later adds throw NullPointerException.
     */
    private List<IdObject> hospitalDepartment = new ArrayList<IdObject>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<IdObject> getHospitalDepartment() {
        return hospitalDepartment;
    }

    public void setHospitalDepartment(List<IdObject> hospitalDepartment) {
        this.hospitalDepartment = hospitalDepartment;
    }

    /**
     * Appends in call order with no duplicate check, so the same id added twice appears twice.
     */
    public void addHospitalDepartment(String departmentId, String departmentName) {
        hospitalDepartment.add(new HospitalDepartment(departmentId, departmentName));
    }

    /**
     * 医院科室的ID和名称
     */
    public static class HospitalDepartment implements IdObject {
        private String id;
        private String name;

        public HospitalDepartment(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
