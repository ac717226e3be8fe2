/*
 * Holds a companion doctor's contact data: user, chat and dialog ids, name, two photo URLs and a
 * state code, each with a plain getter and setter.
 */
package com.hk515.patient.entity;

/**
 * 陪诊医生信息
 */
public class GuideDoctor {

	/**
	 * 用户ID
	 */
	private String userId = "";

	/**
	 * 即时通讯ID
	 */
	private String chatId = "";

	/**
	 * 医生姓名
	 */
	private String doctorName = "";

	/**
	 * 头像缩略图URL
	 */
	private String minPhotoUrl = "";

	/**
	 * 头像原图URL
	 */
	private String maxPhotoUrl = "";

	/**
	 * 对话ID
	 */
	private String dialogId = "";
	
	/**
	 * Every string field starts as "" so its getter returns empty text rather than null until set.
	 * state starts at 0, and the class defines no constants for its values, so setState accepts
	 * any int.
	 */
	private int state = 0;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getMinPhotoUrl() {
		return minPhotoUrl;
	}

	public void setMinPhotoUrl(String minPhotoUrl) {
		this.minPhotoUrl = minPhotoUrl;
	}

	public String getMaxPhotoUrl() {
		return maxPhotoUrl;
	}

	public void setMaxPhotoUrl(String maxPhotoUrl) {
		this.maxPhotoUrl = maxPhotoUrl;
	}

	public String getDialogId() {
		return dialogId;
	}

	public void setDialogId(String dialogId) {
		this.dialogId = dialogId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
