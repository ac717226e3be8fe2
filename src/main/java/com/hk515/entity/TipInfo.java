/*
 * Holds one tip: an int item number plus department, address, item type name and other description
 * strings. The int starts at 0, each String starts null, and setters store values without checks.
 */
package com.hk515.entity;

public class TipInfo {
	private int tipItem;
	private String deptName;
	private String exeAddress;
	private String itemTypName;
	private String otherDesc;
	
	public int getTipItem() {
		return tipItem;
	}
	public void setTipItem(int tipItem) {
		this.tipItem = tipItem;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getExeAddress() {
		return exeAddress;
	}
	public void setExeAddress(String exeAddress) {
		this.exeAddress = exeAddress;
	}
	public String getItemTypName() {
		return itemTypName;
	}
	public void setItemTypName(String itemTypName) {
		this.itemTypName = itemTypName;
	}
	public String getOtherDesc() {
		return otherDesc;
	}
	public void setOtherDesc(String otherDesc) {
		this.otherDesc = otherDesc;
	}
	
}
