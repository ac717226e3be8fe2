/*
 * Holds one drug line of a prescription: name, unit, count, specs, price and total. All are
 * Strings starting as "", so getters for unset fields return "" rather than null.
 */
package com.hk515.entity;

public class PrescriptionOrder {
	private String drugName = "";
	private String drugUnit = "";
	private String drugCount = "";
	private String drugSpecs = "";
	private String drugPrice = "";
	/**
	 * Total is stored as given and never computed from count and price, so a count of "2" and a
	 * price of "3.00" leave it "" until it is set.
	 */
	private String payTotalAmount = "";
	
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public String getDrugUnit() {
		return drugUnit;
	}
	public void setDrugUnit(String drugUnit) {
		this.drugUnit = drugUnit;
	}
	public String getDrugCount() {
		return drugCount;
	}
	public void setDrugCount(String drugCount) {
		this.drugCount = drugCount;
	}
	public String getDrugSpecs() {
		return drugSpecs;
	}
	public void setDrugSpecs(String drugSpecs) {
		this.drugSpecs = drugSpecs;
	}
	public String getDrugPrice() {
		return drugPrice;
	}
	public void setDrugPrice(String drugPrice) {
		this.drugPrice = drugPrice;
	}
	public String getPayTotalAmount() {
		return payTotalAmount;
	}
	public void setPayTotalAmount(String payTotalAmount) {
		this.payTotalAmount = payTotalAmount;
	}
		
}
