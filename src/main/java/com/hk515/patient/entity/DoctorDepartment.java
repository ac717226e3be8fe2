/*
 * Holds one place where a doctor practises, as an OptionItem: the hospital, the department, the
 * doctor id used for booking there, and a ready-made label for a picker. Each field is a plain
 * value with a getter and setter and no checks.
 */
package com.hk515.patient.entity;

/**
 * 医生多点执业的科室
 */
public class DoctorDepartment extends OptionItem {
    private String hospitalName;
    private String departmentName;
    private String appointDoctorId; // 该科室下的预约医生ID
    private String itemName; // 显示名称：科室-医院

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getAppointDoctorId() {
        return appointDoctorId;
    }

    public void setAppointDoctorId(String appointDoctorId) {
        this.appointDoctorId = appointDoctorId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
