/*
 * Holds one inspection report: hospital, patient, the submitting and executing department and
 * doctor, the report id, and a list of per-item results held as CheckOutProjectInfo objects. Every
 * field is a String or a List and starts null, so each getter returns null until its setter runs.
 * Nothing here parses the date or the age text. setList keeps the caller's list object itself, so
 * later changes a caller makes to that list show through getList.
 */
package com.hk515.entity;

import java.util.List;

public class InspectionDetail {
	private String hospitalName;
	private String checkoutName;
	private String checkOutDate;
	private String executeDepartmentName;
	private String hospitalId;
	private String patientAge;
	private String patientName;
	private String patientSex;
	private String submitDepartmentName;
	private String submitDoctorName;
	private String userId;
	/**
	 * Result items of this report. A report whose list was never set returns null here, not an
	 * empty list.
	 */
	private List<CheckOutProjectInfo> list;
	private String checkoutReportId;
	
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getCheckoutName() {
		return checkoutName;
	}
	public void setCheckoutName(String checkoutName) {
		this.checkoutName = checkoutName;
	}
	public String getCheckOutDate() {
		return checkOutDate;
	}
	public void setCheckOutDate(String checkOutDate) {
		this.checkOutDate = checkOutDate;
	}
	public String getExecuteDepartmentName() {
		return executeDepartmentName;
	}
	public void setExecuteDepartmentName(String executeDepartmentName) {
		this.executeDepartmentName = executeDepartmentName;
	}
	public String getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getPatientAge() {
		return patientAge;
	}
	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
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
	public String getSubmitDepartmentName() {
		return submitDepartmentName;
	}
	public void setSubmitDepartmentName(String submitDepartmentName) {
		this.submitDepartmentName = submitDepartmentName;
	}
	public String getSubmitDoctorName() {
		return submitDoctorName;
	}
	public void setSubmitDoctorName(String submitDoctorName) {
		this.submitDoctorName = submitDoctorName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Replaces the whole list rather than adding items to it.
	 */
	public void setList(List<CheckOutProjectInfo> list) {
		this.list = list;
	}
	public List<CheckOutProjectInfo> getList() {
		return list;
	}
	public String getCheckoutReportId() {
		return checkoutReportId;
	}
	public void setCheckoutReportId(String checkoutReportId) {
		this.checkoutReportId = checkoutReportId;
	}
	/**
	 * This is an inner class, not a static one, so each item needs an enclosing InspectionDetail
	 * to be created, as in detail.new CheckOutProjectInfo(). Each item holds a project name, its
	 * reference range text, the result and a tip, all as plain strings that start null.
	 */
	public class CheckOutProjectInfo{
		private String projectName;
		private String referenceRanges;
		private String result;
		private String resultTip;
		
		public String getProjectName() {
			return projectName;
		}
		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}
		public String getReferenceRanges() {
			return referenceRanges;
		}
		public void setReferenceRanges(String referenceRanges) {
			this.referenceRanges = referenceRanges;
		}
		public String getResult() {
			return result;
		}
		public void setResult(String result) {
			this.result = result;
		}
		public String getResultTip() {
			return resultTip;
		}
		public void setResultTip(String resultTip) {
			this.resultTip = resultTip;
		}
		
	}
}
