/*
 * Holds one prescription entry: an id and date, a line-condition flag, and two optional blocks.
 * One block is prefixed getRemind, the other prescriptionOrder, and each has its own have-flag.
 * Every field starts with a default ("" for strings, 0 for ints, false for flags), so no getter
 * returns null unless a setter was given null. The flags are separate fields: setting
 * isHaveGetRemind or isHavePrescriptionOrder neither fills nor clears the block it names, so
 * callers must set both the flag and the block.
 */
package com.hk515.entity;

public class PrescriptionInfo {

	private String id = "";
	private String date = "";
	private boolean isHaveLineCondition = false;
	
	private boolean isHaveGetRemind = false;
	/**
	 * Fields prefixed get produce accessors such as getGetRemindTip; the bean property is
	 * getRemindTip.
	 */
	private String getRemindTip = "";
	private String getRemindPatientName = "";
	private String getRemindPayTime = "";
	/**
	 * Pay amount is an int, unlike the String amounts in the other entities, so it holds whole
	 * numbers only and a value such as 12.50 cannot be stored.
	 */
	private int getRemindPayAmount = 0;
	private String getRemindGetPosition = "";
	
	private boolean isHavePrescriptionOrder = false;
	/**
	 * Int condition starting at 0; no values are defined or checked here.
	 */
	private int prescriptionOrderCondition = 0;
	private String prescriptionOrderCardNumber = "";
	private String prescriptionOrderPatientName = "";
	private String prescriptionOrderProjectName = "";
	/**
	 * Order total is an int kept as given and is not summed from any item list.
	 */
	private int prescriptionOrderPayTotal = 0;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isHaveLineCondition() {
		return isHaveLineCondition;
	}
	public void setHaveLineCondition(boolean isHaveLineCondition) {
		this.isHaveLineCondition = isHaveLineCondition;
	}
	public boolean isHaveGetRemind() {
		return isHaveGetRemind;
	}
	public void setHaveGetRemind(boolean isHaveGetRemind) {
		this.isHaveGetRemind = isHaveGetRemind;
	}
	public String getGetRemindTip() {
		return getRemindTip;
	}
	public void setGetRemindTip(String getRemindTip) {
		this.getRemindTip = getRemindTip;
	}
	public String getGetRemindPatientName() {
		return getRemindPatientName;
	}
	public void setGetRemindPatientName(String getRemindPatientName) {
		this.getRemindPatientName = getRemindPatientName;
	}
	public String getGetRemindPayTime() {
		return getRemindPayTime;
	}
	public void setGetRemindPayTime(String getRemindPayTime) {
		this.getRemindPayTime = getRemindPayTime;
	}
	public int getGetRemindPayAmount() {
		return getRemindPayAmount;
	}
	public void setGetRemindPayAmount(int getRemindPayAmount) {
		this.getRemindPayAmount = getRemindPayAmount;
	}
	public String getGetRemindGetPosition() {
		return getRemindGetPosition;
	}
	public void setGetRemindGetPosition(String getRemindGetPosition) {
		this.getRemindGetPosition = getRemindGetPosition;
	}
	public boolean isHavePrescriptionOrder() {
		return isHavePrescriptionOrder;
	}
	public void setHavePrescriptionOrder(boolean isHavePrescriptionOrder) {
		this.isHavePrescriptionOrder = isHavePrescriptionOrder;
	}
	public int getPrescriptionOrderCondition() {
		return prescriptionOrderCondition;
	}
	public void setPrescriptionOrderCondition(int prescriptionOrderCondition) {
		this.prescriptionOrderCondition = prescriptionOrderCondition;
	}
	public String getPrescriptionOrderCardNumber() {
		return prescriptionOrderCardNumber;
	}
	public void setPrescriptionOrderCardNumber(String prescriptionOrderCardNumber) {
		this.prescriptionOrderCardNumber = prescriptionOrderCardNumber;
	}
	public String getPrescriptionOrderPatientName() {
		return prescriptionOrderPatientName;
	}
	public void setPrescriptionOrderPatientName(String prescriptionOrderPatientName) {
		this.prescriptionOrderPatientName = prescriptionOrderPatientName;
	}
	public String getPrescriptionOrderProjectName() {
		return prescriptionOrderProjectName;
	}
	public void setPrescriptionOrderProjectName(String prescriptionOrderProjectName) {
		this.prescriptionOrderProjectName = prescriptionOrderProjectName;
	}
	public int getPrescriptionOrderPayTotal() {
		return prescriptionOrderPayTotal;
	}
	public void setPrescriptionOrderPayTotal(int prescriptionOrderPayTotal) {
		this.prescriptionOrderPayTotal = prescriptionOrderPayTotal;
	}
	
}
