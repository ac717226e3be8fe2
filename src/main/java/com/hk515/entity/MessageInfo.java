/*
 * Holds one chat message together with the sender's profile and the doctor-service state shown
 * beside it, as a mutable bean. Every field is private and reached only through a getter and
 * setter that store or return the value unchanged, with no validation, defaults or derived values.
 * Fields never set keep Java defaults: null for strings, 0 for numbers, false for booleans.
 */
package com.hk515.entity;

/**
 * 存储用户的消息信息类
 *
 */
public class MessageInfo {
	/**
	 * Audio, image and text content share one object; nothing here ties a field to messageType, so
	 * a reader has to choose which fields to use.
	 */
	private String audioFilePath;
	private int audioLengthTime;
	private String largeImageUrl;
	private String smallImageUrl;
	/**
	 * Read through isSend() and written through setSend(), so JavaBeans introspection reports a
	 * property named send; isQuestion works the same way as question.
	 */
	private boolean isSend;
	private String content;
	private String largeUserIconUrl;
	private String userIconUrl;
	private String userName;
	private long userId;
	/**
	 * Kept as a String and never parsed here, so its format is whatever the caller passed to
	 * setCreateDate.
	 */
	private String createDate;
	private boolean isQuestion;
	/**
	 * The setter accepts any int, negatives included; no range is enforced in this class.
	 */
	private int unReadCount;//未读消息数
	/**
	 * UserInfo.GenderType declares the same two values, 0 and 1, as named constants.
	 */
	private int sex;//用户性别 0男 1女
	private int displayPosition;
	private long recordId;
	private int userTypeID;
	
	private String sequence;
	private int messageType;

	/**
	 * Separate from displayPosition: each setter writes only its own field, and nothing keeps the
	 * two in step.
	 */
	private int mposition;
	
	/**
	 * Plain flag with no link to doctorCurrentServiceType or doctorPatientRelationship; all three
	 * are set independently.
	 */
	private boolean privateDoctorServiceExpire;
	private int doctorCurrentServiceType;
	private int doctorPatientRelationship;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserIconUrl() {
		return userIconUrl;
	}
	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}
	public String getLargeUserIconUrl() {
		return largeUserIconUrl;
	}
	public void setLargeUserIconUrl(String largeUserIconUrl) {
		this.largeUserIconUrl = largeUserIconUrl;
	}
	public String getLargeImageUrl() {
		return largeImageUrl;
	}
	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}
	public String getSmallImageUrl() {
		return smallImageUrl;
	}
	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}
	public String getAudioFilePath() {
		return audioFilePath;
	}
	public void setAudioFilePath(String audioFilePath) {
		this.audioFilePath = audioFilePath;
	}
	public int getAudioLengthTime() {
		return audioLengthTime;
	}
	public void setAudioLengthTime(int audioLengthTime) {
		this.audioLengthTime = audioLengthTime;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getUserTypeID() {
		return userTypeID;
	}
	public void setUserTypeID(int userTypeID) {
		this.userTypeID = userTypeID;
	}
	
	public boolean isSend() {
		return isSend;
	}
	/**
	 * Parameter is named isSend but the bean property is send, so reflection-based mapping must
	 * use that name.
	 */
	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	public boolean isQuestion() {
		return isQuestion;
	}
	public void setQuestion(boolean isQuestion) {
		this.isQuestion = isQuestion;
	}
	public int getDisplayPosition() {
		return displayPosition;
	}
	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}
	public long getRecordId() {
		return recordId;
	}
	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	public boolean isPrivateDoctorServiceExpire() {
		return privateDoctorServiceExpire;
	}
	public void setPrivateDoctorServiceExpire(boolean privateDoctorServiceExpire) {
		this.privateDoctorServiceExpire = privateDoctorServiceExpire;
	}
	
	public int getDoctorCurrentServiceType() {
		return doctorCurrentServiceType;
	}
	public void setDoctorCurrentServiceType(int doctorCurrentServiceType) {
		this.doctorCurrentServiceType = doctorCurrentServiceType;
	}
	public int getDoctorPatientRelationship() {
		return doctorPatientRelationship;
	}
	public void setDoctorPatientRelationship(int doctorPatientRelationship) {
		this.doctorPatientRelationship = doctorPatientRelationship;
	}
	/**
	 * Getter and setter use the lower-case prefix, so the bean property is mposition.
	 */
	public int getMposition() {
		return mposition;
	}
	public void setMposition(int mposition) {
		this.mposition = mposition;
	}
}
