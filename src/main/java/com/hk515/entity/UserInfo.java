/*
 * Holds a user's account and profile data (login name, password fields, id, login state, phone,
 * location, identity certificate, family id and real-name and medical-record flags) as a
 * Serializable bean. Every instance field is a primitive or a String, both serializable, so a
 * whole instance can be written with Java object serialization. Accessors store and return values
 * unchanged with no validation, and no field is derived from another.
 */
package com.hk515.entity;

public class UserInfo implements java.io.Serializable {
	
	/**
	 * Names the int values 0 and 1 for gender; constants in a nested interface are implicitly
	 * public static final, read as UserInfo.GenderType.BOY or GIRL.
	 */
	public interface GenderType {
		int BOY = 0;
		int GIRL = 1;

	}

	/**
	 * Stored separately from birthDate; setAge does not derive anything from it, so the two can
	 * disagree.
	 */
	private int age;
	private String birthDate;
	/**
	 * Ids and names for province and city are set independently; changing an id does not update
	 * its name.
	 */
	private long provincesId;
	private long cityID;
	private String cityName;
	private String provinceName;
	private String appointmentReminderInfo;
	
	
	private long certificateID;
	private String certificateName;
	private String certificateNum;

	private String loginName;
	/**
	 * Independent of passwordDecrypt below: setting one leaves the other untouched, so callers
	 * must keep them consistent.
	 */
	private String password;
	private long userID;
	private int loginState;
	private String phone;

	private String passwordDecrypt;
	
	/**
	 * Plain int with no check against GenderType, so any value is accepted.
	 */
	private int sex;
	private int patientCount; //总就诊数
	private long familyId;
	/**
	 * Boolean accessors drop the is prefix in their setters, so bean properties are medicalRecords
	 * and realNameAuth.
	 */
	private boolean isMedicalRecords;
	private boolean isRealNameAuth;//true 已实名制  false 未实名制

    private String realUserName ;

	
	public boolean isRealNameAuth() {
		return isRealNameAuth;
	}

	public void setRealNameAuth(boolean isRealNameAuth) {
		this.isRealNameAuth = isRealNameAuth;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public int getLoginState() {
		return loginState;
	}

	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getPasswordDecrypt() {
		return passwordDecrypt;
	}

	public void setPasswordDecrypt(String passwordDecrypt) {
		this.passwordDecrypt = passwordDecrypt;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAppointmentReminderInfo() {
		return appointmentReminderInfo;
	}

	public void setAppointmentReminderInfo(String appointmentReminderInfo) {
		this.appointmentReminderInfo = appointmentReminderInfo;
	}

	public long getFamilyId() {
		return familyId;
	}

	public void setFamilyId(long familyId) {
		this.familyId = familyId;
	}

	public boolean isMedicalRecords() {
		return isMedicalRecords;
	}

	public void setMedicalRecords(boolean isMedicalRecords) {
		this.isMedicalRecords = isMedicalRecords;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	/**
	 * Returns null until setRealUserName is called, since the field has no initializer.
	 */
	public String getRealUserName() {
		return realUserName;
	}

	public void setRealUserName(String realUserName) {
		this.realUserName = realUserName;
	}

	public String getCertificateNum() {
		return certificateNum;
	}

	public void setCertificateNum(String certificateNum) {
		this.certificateNum = certificateNum;
	}

	public long getProvincesId() {
		return provincesId;
	}

	public void setProvincesId(long provincesId) {
		this.provincesId = provincesId;
	}

	public long getCityID() {
		return cityID;
	}

	public void setCityID(long cityID) {
		this.cityID = cityID;
	}

	public String getCertificateName() {
		return certificateName;
	}

	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}


	public int getPatientCount() {
		return patientCount;
	}

	public void setPatientCount(int patientCount) {
		this.patientCount = patientCount;
	}

	public long getCertificateID() {
		return certificateID;
	}

	public void setCertificateID(long certificateID) {
		this.certificateID = certificateID;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
