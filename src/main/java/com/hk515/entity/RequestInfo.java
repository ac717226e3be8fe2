/*
 * Gathers the parameters a single request may carry (login credentials, hospital, department, city
 * and doctor filters, patient and doctor ids, service and payment types, paging indexes, card and
 * scheduling values) in one mutable bean. Some fields start at explicit values such as empty
 * strings, 0, 2 or false; the rest keep Java defaults, so strings may be either "" or null.
 * Accessors store and return values as given, with no checks, so a request carries only what the
 * caller set plus these starting values.
 */
package com.hk515.entity;

/**
 * 请求时带的参数实体
 */
public class RequestInfo {
	/**
	 * Public as well as exposed through getLoginName/setLoginName, so callers can bypass the
	 * accessors; both credentials start as empty strings, never null.
	 */
	public String loginName = "";
	public String password = "";
	/**
	 * The underscore carries into the accessors, getHandler_flag and setHandler_flag, so the bean
	 * property name is handler_flag.
	 */
	private int handler_flag;
	private String viewUICode = "";
	
	/**
	 * All id filters start at 0, so an id never set and one explicitly set to 0 look the same to
	 * anything reading this object.
	 */
	private long hospitalID = 0;
	private long departmentID = 0;
	private String departmentName = "";
	private long cityID = 0;
	private String doctorName = "";
	/**
	 * Exposed as isRecommendDoctor()/setRecommendDoctor(), giving the bean property
	 * recommendDoctor.
	 */
	private boolean isRecommendDoctor = false;
	
	private long patientUserID = 0;
	private long doctorUserID = 0;
	private String doctorIconUrl = "";
	private long registerDoctorID = 0;
	/**
	 * Starts at 2, not 0, so a request that never calls setDoctorType still carries 2.
	 */
	private int doctorType = 2;
	/**
	 * Capitalised field name; the accessors getLocationAttributeID/setLocationAttributeID give the
	 * bean property locationAttributeID.
	 */
	private int LocationAttributeID = 0;
	
	private int doctorServiceType;
	private int payType;//支付类型
	/**
	 * No initial value, so unlike doctorIconUrl above this is null until set.
	 */
	private String messageContent;
	
	private int enterType;
	private String myGrade;
	
	/**
	 * Both bounds start at 0 and are set independently; no check keeps startIndex at or below
	 * endIndex.
	 */
	private int startIndex = 0;
	private int endIndex = 0;
	
	private int deletePosition;
	
	/**
	 * Exposed as isValid()/setValid(), so the bean property is valid.
	 */
	private boolean isValid;
	private long recordID;
	
	private String timeString;
	
	//某些操作需要发送短信的标志
	private int sendValidateSource = 1;
	
	//点击"挂号"是否显示医生列表
	private boolean showGuahaoDoctors = false;
	
	/**
	 * Exposed as isRenew()/setRenew(), giving the bean property renew; it defaults to false.
	 */
	private boolean isRenew;
	
	/**
	 * These card, family and scheduling strings have no initializer and stay null until their
	 * setters run.
	 */
	private String cardNumber;
	/**
	 * Because the field name starts with get, its getter is getGetCodeNumber and the bean property
	 * is getCodeNumber.
	 */
	private String getCodeNumber;
	private int cardTypeID;
	private String familyId;
	private String familyTime;
	private int timeType;
	private String pbDate;
	private String pbId;

	
	public String getPbId() {
		return pbId;
	}
    public void setPbId(String pbId) {
		this.pbId = pbId;
	}
	
    public String getPbDate() {
		return pbDate;
	}
    public void setPbDate(String pbDate) {
		this.pbDate = pbDate;
	}
	
	public int getTimeType() {
		return timeType;
	}
	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}
	
	public String getFamilyId() {
		return familyId;
	}
	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}
	
	public String getFamilyTime() {
		return familyTime;
	}
	public void setFamilyTime(String familyTime) {
		this.familyTime = familyTime;
	}
	
	public int getCardTypeID() {
		return cardTypeID;
	}
	public void setCardTypeID(int cardTypeID) {
		this.cardTypeID = cardTypeID;
	}
	
	/**
	 * Doubled prefix: this returns the getCodeNumber field, not a code computed on the fly.
	 */
	public String getGetCodeNumber() {
		return getCodeNumber;
	}
	public void setGetCodeNumber(String getCodeNumber) {
		this.getCodeNumber = getCodeNumber;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	public boolean isShowGuahaoDoctors() {
		return showGuahaoDoctors;
	}
	public void setShowGuahaoDoctors(boolean showGuahaoDoctors) {
		this.showGuahaoDoctors = showGuahaoDoctors;
	}
	public boolean isRenew() {
		return isRenew;
	}
	public void setRenew(boolean isRenew) {
		this.isRenew = isRenew;
	}
	public int getSendValidateSource() {
		return sendValidateSource;
	}
	public void setSendValidateSource(int sendValidateSource) {
		this.sendValidateSource = sendValidateSource;
	}
	public String getTimeString() {
		return timeString;
	}
	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	public long getRecordID() {
		return recordID;
	}
	public void setRecordID(long recordID) {
		this.recordID = recordID;
	}
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	public String getMyGrade() {
		return myGrade;
	}
	public void setMyGrade(String myGrade) {
		this.myGrade = myGrade;
	}
	public int getEnterType() {
		return enterType;
	}
	public void setEnterType(int enterType) {
		this.enterType = enterType;
	}
	public int getDeletePosition() {
		return deletePosition;
	}
	public void setDeletePosition(int deletePosition) {
		this.deletePosition = deletePosition;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public String getDoctorIconUrl() {
		return doctorIconUrl;
	}
	public void setDoctorIconUrl(String doctorIconUrl) {
		this.doctorIconUrl = doctorIconUrl;
	}
	public long getPatientUserID() {
		return patientUserID;
	}
	public void setPatientUserID(long patientUserID) {
		this.patientUserID = patientUserID;
	}
	public int getHandler_flag() {
		return handler_flag;
	}
	public void setHandler_flag(int handler_flag) {
		this.handler_flag = handler_flag;
	}
	public String getViewUICode() {
		return viewUICode;
	}
	public void setViewUICode(String viewUICode) {
		this.viewUICode = viewUICode;
	}
	public int getLocationAttributeID() {
		return LocationAttributeID;
	}
	public void setLocationAttributeID(int locationAttributeID) {
		// The parameter differs from the field only in case, so the plain assignment writes the
		// field without needing this.
		LocationAttributeID = locationAttributeID;
	}
	public long getDoctorUserID() {
		return doctorUserID;
	}
	public void setDoctorUserID(long doctorUserID) {
		this.doctorUserID = doctorUserID;
	}
	public long getRegisterDoctorID() {
		return registerDoctorID;
	}
	public void setRegisterDoctorID(long registerDoctorID) {
		this.registerDoctorID = registerDoctorID;
	}
	public int getDoctorType() {
		return doctorType;
	}
	public void setDoctorType(int doctorType) {
		this.doctorType = doctorType;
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
	public long getHospitalID() {
		return hospitalID;
	}
	public void setHospitalID(long hospitalID) {
		this.hospitalID = hospitalID;
	}
	public long getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public long getCityID() {
		return cityID;
	}
	public void setCityID(long cityID) {
		this.cityID = cityID;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public boolean isRecommendDoctor() {
		return isRecommendDoctor;
	}
	public void setRecommendDoctor(boolean isRecommendDoctor) {
		this.isRecommendDoctor = isRecommendDoctor;
	}
	public int getDoctorServiceType() {
		return doctorServiceType;
	}
	public void setDoctorServiceType(int doctorServiceType) {
		this.doctorServiceType = doctorServiceType;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	
}
