/*
 * Card record with public fields and no accessors; unset fields read 0, false or null.
 */
package com.hk515.entity;

public class SeeDoctorCardInfo {
	public long FamilyMemberId;
	public String CardNum;
	public int CardType;
	public String CardName;
	public String CardId;
	public String HospitalId;
	public String HospitalName;
	public String HospitalNumber;
	public boolean IsBind;
	public String UnbindId;
}
