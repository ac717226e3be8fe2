/*
 * Holds one patient profile tied to a user account: name, sex, phone, birth date, identity
 * document, guardian details, province, city and district, account flags and a card count. Apart
 * from getSexDisplay, which turns the numeric sex into a display label, every method just stores
 * or returns a field. Ids and dates are strings and type codes are ints, so unset values read as
 * null or 0.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 就诊人
 */
public class Patient implements Serializable {
    private String patientId; // 就诊人关系ID
    private String userId;
    private String patientName;
    /**
     * Numeric code only; getSexDisplay decides how it is shown.
     */
    private int sex;
    private String phoneNum;
    /**
     * Stored as text with no date check, so its format is whatever the setter received.
     */
    private String birthDate;
    /**
     * The numeric type code and identityCardTypeName are separate fields; setting one does not
     * update the other.
     */
    private int identityCardType;
    private String identityCardTypeName;
    private String identityCardNumber;
    private boolean isJuveniles; // 是否未成年
    private String guardianName; // 监护人
    /**
     * Same code-plus-name pairing as identityCardType, again with no link kept between the two.
     */
    private int guardianCardType;
    private String guardianCardTypeName;
    private String guardianCardNumber;
    /**
     * Each region level is stored as an id and a name side by side; changing an id does not
     * refresh its name.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private boolean isPrimaryAccount; // 是否主账户本人
    private boolean isBindAccount;
    /**
     * An int that defaults to 0; nothing in this class ties it to an actual list of cards.
     */
    private int patientCardCount; // 就诊卡数

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** 0 male, 1 female. */
    public String getSexDisplay() {
        // Only the value 1 yields 女; 0 and any other value, such as 2 or -1, fall through to 男.
        // Example: sex = 1 gives 女, sex = 0 gives 男.
        return sex == 1 ? "女" : "男";
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public int getIdentityCardType() {
        return identityCardType;
    }

    public void setIdentityCardType(int identityCardType) {
        this.identityCardType = identityCardType;
    }

    public String getIdentityCardTypeName() {
        return identityCardTypeName;
    }

    public void setIdentityCardTypeName(String identityCardTypeName) {
        this.identityCardTypeName = identityCardTypeName;
    }

    public String getIdentityCardNumber() {
        return identityCardNumber;
    }

    public void setIdentityCardNumber(String identityCardNumber) {
        this.identityCardNumber = identityCardNumber;
    }

    public boolean isJuveniles() {
        return isJuveniles;
    }

    /**
     * The setter keeps the is prefix of the field while the getter isJuveniles drops it. The same
     * pattern holds for isPrimaryAccount and isBindAccount, so tools that pair accessors by
     * JavaBeans property name treat each getter and setter as different properties.
     */
    public void setIsJuveniles(boolean isJuveniles) {
        this.isJuveniles = isJuveniles;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public int getGuardianCardType() {
        return guardianCardType;
    }

    public void setGuardianCardType(int guardianCardType) {
        this.guardianCardType = guardianCardType;
    }

    public String getGuardianCardTypeName() {
        return guardianCardTypeName;
    }

    public void setGuardianCardTypeName(String guardianCardTypeName) {
        this.guardianCardTypeName = guardianCardTypeName;
    }

    public String getGuardianCardNumber() {
        return guardianCardNumber;
    }

    public void setGuardianCardNumber(String guardianCardNumber) {
        this.guardianCardNumber = guardianCardNumber;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public boolean isPrimaryAccount() {
        return isPrimaryAccount;
    }

    public void setIsPrimaryAccount(boolean isPrimaryAccount) {
        this.isPrimaryAccount = isPrimaryAccount;
    }

    public boolean isBindAccount() {
        return isBindAccount;
    }

    public void setIsBindAccount(boolean isBindAccount) {
        this.isBindAccount = isBindAccount;
    }

    public int getPatientCardCount() {
        return patientCardCount;
    }

    public void setPatientCardCount(int patientCardCount) {
        this.patientCardCount = patientCardCount;
    }
}
