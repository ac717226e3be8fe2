/*
 * Gathers the signed-in user's identity, login and IM credentials, verification flags and summary
 * counts into one Serializable object. The accessors only copy values in and out, with no checks
 * or derived values, so keeping the object in step with the server is left to its users.
 * ReconnectTask, for example, reads patientChatId and imToken from the session's copy to log in to
 * XMPP again.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 当前登录用户的信息
 */
public class UserInfo implements Serializable {
    private String userID;
    private String loginName;
    private String loginToken; // 登录令牌
    private String mobileNumber;
    /**
     * The boolean accessors keep the is prefix in the setter name as well: isPhoneValidate with
     * setIsPhoneValidate, isRealNameAuth with setIsRealNameAuth, and isBindAccount with
     * setIsBindAccount.
     */
    private boolean isPhoneValidate; // 手机号是否已验证
    private String realUserName;
    /**
     * Stored as an int code and never interpreted inside this class.
     */
    private int sex;
    private int age;
    private String avatarUrl;
    private boolean isRealNameAuth; // 是否已实名认证
    private String certificateType; // 证件类型
    private String certificateNumber; // 证件号码
    private String accid; // IM账号
    private String imToken; // IM令牌
    /**
     * ReconnectTask passes this id as the XMPP user name, imToken as the password and the device
     * UUID as the resource.
     */
    private String patientChatId;
    private String pafAccountToken; // 钱包账户令牌
    private boolean isBindAccount;
    /**
     * The four counts start at 0 and change only through their setters; nothing here derives them
     * from any list.
     */
    private int patientMemberCount; // 就诊人数
    private int treatmentCardCount; // 就诊卡数
    private int collectDoctorCount; // 收藏医生数
    private int collectHospitalCount; // 收藏医院数

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public boolean isPhoneValidate() {
        return isPhoneValidate;
    }

    public void setIsPhoneValidate(boolean isPhoneValidate) {
        this.isPhoneValidate = isPhoneValidate;
    }

    public String getRealUserName() {
        return realUserName;
    }

    public void setRealUserName(String realUserName) {
        this.realUserName = realUserName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isRealNameAuth() {
        return isRealNameAuth;
    }

    public void setIsRealNameAuth(boolean isRealNameAuth) {
        this.isRealNameAuth = isRealNameAuth;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getPatientChatId() {
        return patientChatId;
    }

    public void setPatientChatId(String patientChatId) {
        this.patientChatId = patientChatId;
    }

    public String getPafAccountToken() {
        return pafAccountToken;
    }

    public void setPafAccountToken(String pafAccountToken) {
        this.pafAccountToken = pafAccountToken;
    }

    public boolean isBindAccount() {
        return isBindAccount;
    }

    public void setIsBindAccount(boolean isBindAccount) {
        this.isBindAccount = isBindAccount;
    }

    public int getPatientMemberCount() {
        return patientMemberCount;
    }

    public void setPatientMemberCount(int patientMemberCount) {
        this.patientMemberCount = patientMemberCount;
    }

    public int getTreatmentCardCount() {
        return treatmentCardCount;
    }

    public void setTreatmentCardCount(int treatmentCardCount) {
        this.treatmentCardCount = treatmentCardCount;
    }

    public int getCollectDoctorCount() {
        return collectDoctorCount;
    }

    public void setCollectDoctorCount(int collectDoctorCount) {
        this.collectDoctorCount = collectDoctorCount;
    }

    public int getCollectHospitalCount() {
        return collectHospitalCount;
    }

    public void setCollectHospitalCount(int collectHospitalCount) {
        this.collectHospitalCount = collectHospitalCount;
    }
}
