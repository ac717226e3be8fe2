/*
 * Holds one person's dossier data with a plain getter and setter per field and no checks, so each
 * field returns exactly what was set, and unset fields read as 0, false or null. It is
 * Serializable with no declared serialVersionUID, so adding, removing or retyping a field changes
 * the computed id and older serialized copies then fail to read.
 */
package com.hk515.entity;

/**
 * The basic data of a user's medical record (dossier): person, home city, illness.
 */
public class PatientDossierInfo implements java.io.Serializable {

    private String realName;
    /**
     * A bare int: this class gives its values no meaning.
     */
    private int sex;
    /**
     * Plain text with no format check.
     */
    private String birthDate;
    private String mobilePhone;
    /**
     * Province and city each keep an id and a name in separate fields; setting one never changes
     * the other, so keeping them in step is up to the caller.
     */
    private long provinceId;
    private String provinceName;
    private long cityId;
    private String cityName;
    /**
     * A primitive boolean, so an unset or unknown state reads as false.
     */
    private boolean married;
    private String homeAddress;
    private String disease;
    private String diseaseHistory;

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

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isMarried() {
        return married;
    }

    public void setMarried(boolean married) {
        this.married = married;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDiseaseHistory() {
        return diseaseHistory;
    }

    public void setDiseaseHistory(String diseaseHistory) {
        this.diseaseHistory = diseaseHistory;
    }
}
