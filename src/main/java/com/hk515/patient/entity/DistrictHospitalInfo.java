/*
 * Groups one district with its hospitals, both exposed through the IdObject interface. The list
 * starts empty, and addHospital appends lightweight id-and-name entries to it.
 */
package com.hk515.patient.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县及其下的医院
 */
public class DistrictHospitalInfo implements IdObject {
    private String id;
    private String name;
    /**
     * Initialised here so that addHospital works on a new object. setHospitalList replaces this
     * list, and if it is set to null, a later addHospital throws.
     */
    private List<IdObject> hospitalList = new ArrayList<IdObject>();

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

    public List<IdObject> getHospitalList() {
        return hospitalList;
    }

    public void setHospitalList(List<IdObject> hospitalList) {
        this.hospitalList = hospitalList;
    }

    public void addHospital(String hospitalId, String hospitalName) {
        // Appends without checking for duplicate ids, so adding the same hospital twice yields two
        // entries.
        hospitalList.add(new HospitalLiteInfo(hospitalId, hospitalName));
    }

    /**
     * 医院的ID和名称
     */
    public static class HospitalLiteInfo implements IdObject {
        private String id;
        private String name;

        public HospitalLiteInfo(String id, String name) {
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
