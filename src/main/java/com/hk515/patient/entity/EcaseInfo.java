/*
 * Holds the summary of one electronic medical record as six text fields: record id, visit date,
 * hospital, department, diagnosis and symptoms. Each field has a plain getter and setter.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 电子病例信息
 */
public class EcaseInfo implements Serializable {
    /**
     * Five fields start with a capital letter while their accessors use the usual bean names, so
     * field names and property names differ in the case of their first letter.
     */
    private String ElectronicMedicalRecordsId;//病例id

    private String SeeDoctorDate;//就诊时间

    private String HospitalName;//医院名称

    private String departmentName;//科室名称

    private String DiagnosisDisease;//诊断病名

    private String Symptoms;//症状

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDiagnosisDisease() {
        return DiagnosisDisease;
    }

    public void setDiagnosisDisease(String diagnosisDisease) {
        // Assigns without this because the parameter name differs from the field only in the case
        // of its first letter.
        DiagnosisDisease = diagnosisDisease;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }

    public String getSeeDoctorDate() {
        return SeeDoctorDate;
    }

    public void setSeeDoctorDate(String seeDoctorDate) {
        SeeDoctorDate = seeDoctorDate;
    }

    public String getSymptoms() {
        return Symptoms;
    }

    public void setSymptoms(String symptoms) {
        Symptoms = symptoms;
    }

    public String getElectronicMedicalRecordsId() {
        return ElectronicMedicalRecordsId;
    }

    public void setElectronicMedicalRecordsId(String electronicMedicalRecordsId) {
        ElectronicMedicalRecordsId = electronicMedicalRecordsId;
    }
}
