/*
 * Groups the data for one queue entry, with three sets of fields side by side. Fields prefixed med
 * go with the pharmacy ones, fields prefixed ins go with the inspection ones, and fields prefixed
 * vis go with the doctor ones. Which set a caller fills is not enforced here, and nothing in the
 * class branches on type or currentState. Queue counts, expected times and numbers are all kept as
 * Strings, so any arithmetic or ordering must parse them first. Only lineupId and currentState are
 * ints and start at 0; every other field starts null.
 */
package com.hk515.entity;

public class LineupInfo {
	/**
	 * Starts at 0, so an entry never given an id cannot be told apart from one whose id really is
	 * 0.
	 */
	private int lineupId;
	
	private String medDepartmentName;
	private String type;
	/**
	 * People counts are Strings, so comparing them as text puts "9" after "12" unless they are
	 * parsed first.
	 */
	private String medCurrentLineUpPeopleCounts;
	private String inspectionLocation;
	private String insCurrentLineUpPeopleCounts;
	private String seeDoctorLocation;
	private String medExpectedTakeMedicineDate;
	private String insExpectedTakeMedicineDate;
	private String visExpectedSeeDoctorDate;
	private String visCurrentLineUpPeopleCounts;
	
	/**
	 * Pharmacy name, location and number belong with the med fields above. Each is a separate
	 * String, and nothing checks that they are filled together.
	 */
	private String pharmacyName;
	private String pharmacyLocation;
	private String takeMedicineNumber;
	
	/**
	 * Inspection name, department and number pair with the ins fields. The number is a String, so
	 * leading zeros such as "007" survive.
	 */
	private String inspectionName;
	private String insDepartmentName;
	private String inspectionNumber;
	
	/**
	 * Doctor name, title, department and number pair with the vis fields.
	 */
	private String doctorName;
	private String doctorTitle;
	private String visDepartmentName;
	private String seeDoctorNumber;
	
	/**
	 * Int state starting at 0; no value is checked or mapped to a meaning in this class.
	 */
	private int currentState;
	
	public int getLineupId() {
		return lineupId;
	}
	public String getMedDepartmentName() {
		return medDepartmentName;
	}
	public void setMedDepartmentName(String medDepartmentName) {
		this.medDepartmentName = medDepartmentName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMedCurrentLineUpPeopleCounts() {
		return medCurrentLineUpPeopleCounts;
	}
	public void setMedCurrentLineUpPeopleCounts(String medCurrentLineUpPeopleCounts) {
		this.medCurrentLineUpPeopleCounts = medCurrentLineUpPeopleCounts;
	}
	public String getInspectionLocation() {
		return inspectionLocation;
	}
	public void setInspectionLocation(String inspectionLocation) {
		this.inspectionLocation = inspectionLocation;
	}
	public String getInsCurrentLineUpPeopleCounts() {
		return insCurrentLineUpPeopleCounts;
	}
	public void setInsCurrentLineUpPeopleCounts(String insCurrentLineUpPeopleCounts) {
		this.insCurrentLineUpPeopleCounts = insCurrentLineUpPeopleCounts;
	}
	public String getSeeDoctorLocation() {
		return seeDoctorLocation;
	}
	public void setSeeDoctorLocation(String seeDoctorLocation) {
		this.seeDoctorLocation = seeDoctorLocation;
	}
	public String getMedExpectedTakeMedicineDate() {
		return medExpectedTakeMedicineDate;
	}
	public void setMedExpectedTakeMedicineDate(String medExpectedTakeMedicineDate) {
		this.medExpectedTakeMedicineDate = medExpectedTakeMedicineDate;
	}
	public String getInsExpectedTakeMedicineDate() {
		return insExpectedTakeMedicineDate;
	}
	public void setInsExpectedTakeMedicineDate(String insExpectedTakeMedicineDate) {
		this.insExpectedTakeMedicineDate = insExpectedTakeMedicineDate;
	}
	public String getVisExpectedSeeDoctorDate() {
		return visExpectedSeeDoctorDate;
	}
	public void setVisExpectedSeeDoctorDate(String visExpectedSeeDoctorDate) {
		this.visExpectedSeeDoctorDate = visExpectedSeeDoctorDate;
	}
	public String getVisCurrentLineUpPeopleCounts() {
		return visCurrentLineUpPeopleCounts;
	}
	public void setVisCurrentLineUpPeopleCounts(String visCurrentLineUpPeopleCounts) {
		this.visCurrentLineUpPeopleCounts = visCurrentLineUpPeopleCounts;
	}
	public void setLineupId(int lineupId) {
		this.lineupId = lineupId;
	}
	public String getPharmacyName() {
		return pharmacyName;
	}
	public void setPharmacyName(String pharmacyName) {
		this.pharmacyName = pharmacyName;
	}
	public String getPharmacyLocation() {
		return pharmacyLocation;
	}
	public void setPharmacyLocation(String pharmacyLocation) {
		this.pharmacyLocation = pharmacyLocation;
	}
	public String getTakeMedicineNumber() {
		return takeMedicineNumber;
	}
	public void setTakeMedicineNumber(String takeMedicineNumber) {
		this.takeMedicineNumber = takeMedicineNumber;
	}
	public String getInspectionName() {
		return inspectionName;
	}
	public void setInspectionName(String inspectionName) {
		this.inspectionName = inspectionName;
	}
	public String getInsDepartmentName() {
		return insDepartmentName;
	}
	public void setInsDepartmentName(String insDepartmentName) {
		this.insDepartmentName = insDepartmentName;
	}
	public String getInspectionNumber() {
		return inspectionNumber;
	}
	public void setInspectionNumber(String inspectionNumber) {
		this.inspectionNumber = inspectionNumber;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDoctorTitle() {
		return doctorTitle;
	}
	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}
	public String getVisDepartmentName() {
		return visDepartmentName;
	}
	public void setVisDepartmentName(String visDepartmentName) {
		this.visDepartmentName = visDepartmentName;
	}
	public String getSeeDoctorNumber() {
		return seeDoctorNumber;
	}
	public void setSeeDoctorNumber(String seeDoctorNumber) {
		this.seeDoctorNumber = seeDoctorNumber;
	}
	public int getCurrentState() {
		return currentState;
	}
	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}
	
}
