/*
 * Carries one queued inspection line for display: order id, patient, inspection name, department,
 * position and time, plus a count and an overdue flag. Strings start as empty strings, the count
 * starts at 0 and the flag starts false. Getters therefore return "" rather than null for any
 * field never set, unless a caller passes null to a setter.
 */
package com.hk515.entity;

public class InspectionLineInfo {
	private String orderId = "";
	private String patientName = "";
	private String patientAge = "";
	private String patientSex = "";
	private String inspectionName = "";
	private String inspectionDepartment = "";
	private String inspectionPosition = "";
	private String inspectionTime = "";
	/**
	 * Plain int with no range check, so negative values are stored as given.
	 */
	private int fellNumber = 0;
	private boolean isOverdue = false;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}
	public String getPatientSex() {
		return patientSex;
	}
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}
	public String getInspectionName() {
		return inspectionName;
	}
	public void setInspectionName(String inspectionName) {
		this.inspectionName = inspectionName;
	}
	public String getInspectionDepartment() {
		return inspectionDepartment;
	}
	public void setInspectionDepartment(String inspectionDepartment) {
		this.inspectionDepartment = inspectionDepartment;
	}
	public String getInspectionPosition() {
		return inspectionPosition;
	}
	public void setInspectionPosition(String inspectionPosition) {
		this.inspectionPosition = inspectionPosition;
	}
	public String getInspectionTime() {
		return inspectionTime;
	}
	public void setInspectionTime(String inspectionTime) {
		this.inspectionTime = inspectionTime;
	}
	public int getFellNumber() {
		return fellNumber;
	}
	public void setFellNumber(int fellNumber) {
		this.fellNumber = fellNumber;
	}
	/**
	 * The getter and setter follow boolean bean naming, so the property is overdue, not isOverdue.
	 * It stays false until set.
	 */
	public boolean isOverdue() {
		return isOverdue;
	}
	public void setOverdue(boolean isOverdue) {
		this.isOverdue = isOverdue;
	}

}
