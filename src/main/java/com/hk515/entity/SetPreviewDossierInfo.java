/*
 * Serializable bean that holds both the person's basic-data fields and a treatment log's fields,
 * with accessors that store and return values unchanged. The caller decides which group it fills.
 * The other group stays at its defaults: null text, sex 0, married false. Dates stay strings in
 * the form they were given.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * One entry of the medical-record preview: the basic data, or one treatment log under its layer title.
 */
public class SetPreviewDossierInfo implements Serializable {

    private String realName;
    private int sex;
    private String birthday;
    private String cityName;
    /**
     * Because the field name starts with "is", its accessors come out as isIsMarried and
     * setIsMarried. Any code or mapping that looks them up by name must use these exact names.
     */
    private boolean isMarried;
    private String homeAddress;
    private String phone;
    private String diseases;
    /**
     * diseases and diseaseHistory are separate strings with no link between them. The singular
     * disease field further down belongs to the treatment-log group.
     */
    private String diseaseHistory;
    /**
     * From here on the fields copy a treatment log's contents without its logId or department ID,
     * so an entry cannot be traced back to its log from this bean alone.
     */
    private String layerTitle;
    private String seeDactorDate;
    private String hospitalName;
    private String departmentName;
    private String doctorName;
    private String disease;
    private String doctorAdvice;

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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isIsMarried() {
        return isMarried;
    }

    public void setIsMarried(boolean isMarried) {
        this.isMarried = isMarried;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDiseases() {
        return diseases;
    }

    public void setDiseases(String diseases) {
        this.diseases = diseases;
    }

    public String getDiseaseHistory() {
        return diseaseHistory;
    }

    public void setDiseaseHistory(String diseaseHistory) {
        this.diseaseHistory = diseaseHistory;
    }

    public String getLayerTitle() {
        return layerTitle;
    }

    public void setLayerTitle(String layerTitle) {
        this.layerTitle = layerTitle;
    }

    public String getSeeDactorDate() {
        return seeDactorDate;
    }

    public void setSeeDactorDate(String seeDactorDate) {
        this.seeDactorDate = seeDactorDate;
    }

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

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }
}
