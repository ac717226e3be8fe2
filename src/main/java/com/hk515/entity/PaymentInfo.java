/*
 * Holds one payment record: the record's id and name, three amounts, patient details, the visit's
 * department, doctor and title, several hospital-side numbers, a status and a guide text. Every
 * field is a String starting null and no setter checks its input, so the class neither totals
 * amounts nor validates ids. It implements Serializable, so instances can go through Java object
 * serialization, and every field is a String, which is serializable too.
 */
package com.hk515.entity;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	private String recordId;
	private String recordName;
	/**
	 * Amounts are Strings, so arithmetic needs parsing first, and no relation among the three
	 * amounts is checked here.
	 */
	private String totalAmount;
	private String medicareAmount;
	private String ownExpenseAmount;
	private String patientName;
	private String patientSex;
	private String patientAge;
	/**
	 * Payment date is kept as the given text; no format is parsed or enforced.
	 */
	private String paymentDate;
	private String departmentName;
	private String doctorName;
	private String titleName;
	/**
	 * Order, card, in-hospital and identifier numbers are Strings, so leading zeros and letters
	 * are kept as sent.
	 */
	private String hospitalOrderNumber;
	private String patientCardNumber;
	private String inHospitalNumber;
	private String patientIdentifierNumber;
	/**
	 * Status is free text too; this class defines no set of allowed values.
	 */
	private String paymentStatus;
	private String guideDescription;
	
	/**
	 * Accessors are not in field order. Each one only reads or replaces its own field.
	 */
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getInHospitalNumber() {
		return inHospitalNumber;
	}
	public void setInHospitalNumber(String inHospitalNumber) {
		this.inHospitalNumber = inHospitalNumber;
	}
	public String getGuideDescription() {
		return guideDescription;
	}
	public void setGuideDescription(String guideDescription) {
		this.guideDescription = guideDescription;
	}
	public String getPaymentDate() {
		return paymentDate;
	}
	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getHospitalOrderNumber() {
		return hospitalOrderNumber;
	}
	public void setHospitalOrderNumber(String hospitalOrderNumber) {
		this.hospitalOrderNumber = hospitalOrderNumber;
	}
	public String getMedicareAmount() {
		return medicareAmount;
	}
	public void setMedicareAmount(String medicareAmount) {
		this.medicareAmount = medicareAmount;
	}
	public String getOwnExpenseAmount() {
		return ownExpenseAmount;
	}
	public void setOwnExpenseAmount(String ownExpenseAmount) {
		this.ownExpenseAmount = ownExpenseAmount;
	}
	public String getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}
	public String getPatientCardNumber() {
		return patientCardNumber;
	}
	public void setPatientCardNumber(String patientCardNumber) {
		this.patientCardNumber = patientCardNumber;
	}
	public String getPatientIdentifierNumber() {
		return patientIdentifierNumber;
	}
	public void setPatientIdentifierNumber(String patientIdentifierNumber) {
		this.patientIdentifierNumber = patientIdentifierNumber;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getPatientSex() {
		return patientSex;
	}
	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}
	public String getPaymentStatus() {
		return paymentStatus;
	}
	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
}
