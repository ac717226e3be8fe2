/*
 * Models a department and its sub-departments: the parent holds an id, a name and childList, and
 * each child holds its own id and name, its parent's id and a ticket pool name. The parent id
 * inside each child is stored separately and is not filled from the enclosing department, so
 * building the tree means setting both.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 医院科室信息（含下属子科室）
 */
public class HospitalDepartment implements Serializable {

    /**
     * Null until setChildList is called; the getter returns this same list, so changes made
     * through it change this department.
     */
    private List<ChildHospitalDepartment> childList;
    private String professionalDepartmentName;//科室名称;
    private String professionalDepartmentId;//科室ID;

    public List<ChildHospitalDepartment> getChildList() {
        return childList;
    }

    public void setChildList(List<ChildHospitalDepartment> childList) {
        this.childList = childList;
    }

    public String getProfessionalDepartmentName() {
        return professionalDepartmentName;
    }

    public void setProfessionalDepartmentName(String professionalDepartmentName) {
        this.professionalDepartmentName = professionalDepartmentName;
    }

    public String getProfessionalDepartmentId() {
        return professionalDepartmentId;
    }

    public void setProfessionalDepartmentId(String professionalDepartmentId) {
        this.professionalDepartmentId = professionalDepartmentId;
    }

    /**
     * A non-static inner class, so each child keeps a hidden reference to a HospitalDepartment and
     * can only be created from an outer instance (outer.new ChildHospitalDepartment()).
     * Serializing a child also writes that enclosing department.
     */
    public class ChildHospitalDepartment implements Serializable {
        /**
         * Not checked against the enclosing department's professionalDepartmentId.
         */
        private String fatherProfessionalDepartmentId;
        private String childHospitalDepartmentId;
        private String childHospitalDepartmentName;
        private String ticketPoolName;

        public String getFatherProfessionalDepartmentId() {
            return fatherProfessionalDepartmentId;
        }

        public void setFatherProfessionalDepartmentId(String fatherProfessionalDepartmentId) {
            this.fatherProfessionalDepartmentId = fatherProfessionalDepartmentId;
        }

        public String getChildHospitalDepartmentId() {
            return childHospitalDepartmentId;
        }

        public void setChildHospitalDepartmentId(String childHospitalDepartmentId) {
            this.childHospitalDepartmentId = childHospitalDepartmentId;
        }

        public String getChildHospitalDepartmentName() {
            return childHospitalDepartmentName;
        }

        public void setChildHospitalDepartmentName(String childHospitalDepartmentName) {
            this.childHospitalDepartmentName = childHospitalDepartmentName;
        }

        public String getTicketPoolName() {
            return ticketPoolName;
        }

        public void setTicketPoolName(String ticketPoolName) {
            this.ticketPoolName = ticketPoolName;
        }
    }
}
