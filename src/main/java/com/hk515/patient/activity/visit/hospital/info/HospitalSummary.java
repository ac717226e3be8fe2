/*
 * Holds the name, ids, address and telephone of one branch hospital;
 * HospitalInfoParser.parseHospitalBranches fills each field with optString, so a missing key gives
 * an empty string, not null.
 */
package com.hk515.patient.activity.visit.hospital.info;

/**
 * 描    述：医院精简信息
 */
public class HospitalSummary {
	private String name;
	private String hospitalId;
	/**
	 * Read from the "virtualBranchHospitalId" key of each branch entry, separately from
	 * hospitalId.
	 */
	private String virtualBranchHospitalId;
	private String address;
	private String telephone;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getVirtualBranchHospitalId() {
		return virtualBranchHospitalId;
	}
	public void setVirtualBranchHospitalId(String virtualBranchHospitalId) {
		this.virtualBranchHospitalId = virtualBranchHospitalId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
