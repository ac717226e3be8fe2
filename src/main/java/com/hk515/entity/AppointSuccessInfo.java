/*
 * Serializable holder for the details of one booked appointment, so it can be passed between
 * screens as a Serializable extra. Identifiers, names, dates, times, price and notice text are
 * kept as Strings and three flags as ints. Every getter returns its field unchanged and every
 * setter stores its argument without checks or conversion.
 */
package com.hk515.entity;

import java.io.Serializable;

public class AppointSuccessInfo implements Serializable {
    /**
     * Card and family identifiers are kept as text, not numbers, so leading zeros and non-digit
     * ids survive as given.
     */
    private String cardId;

    private String familyId;

    private String departmentName;

    private String doctorName;

    /**
     * The getter and setter share this spelling (getHispitalOrderNo), so renaming the field means
     * renaming callers of both.
     */
    private String hispitalOrderNo;

    private String hospitalId;

    private String hospitalName;

    private String locationAttributeID;

    /**
     * Dates and times here and below are stored exactly as received; no format is parsed or
     * enforced, so callers must parse them before comparing.
     */
    private String payTime;

    /**
     * The price is text; convert it before any arithmetic, and expect null if it was never set.
     */
    private String regPrice;

    private String seeDoctorDate;

    /**
     * treatmentId and treatmentCode are separate values; neither is derived from the other here.
     */
    private String treatmentId;

    private String treatmentCode;

    private String seeDoctorNotice;

    private String seeTime;

    private String realName;

    /**
     * The three int fields default to 0, so an unset flag reads the same as an explicit 0.
     */
    private int showFlag;

    private int supportPayType;

    private int timeType;

    private String remindDay;

    /**
     * Returns null until setRemindDay is called, like every String getter in this class.
     */
    public String getRemindDay() {
        return remindDay;
    }

    public void setRemindDay(String remindDay) {
        this.remindDay = remindDay;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getSeeTime() {
        return seeTime;
    }

    public void setSeeTime(String seeTime) {
        this.seeTime = seeTime;
    }


    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSeeDoctorNotice() {
        return seeDoctorNotice;
    }

    public void setSeeDoctorNotice(String seeDoctorNotice) {
        this.seeDoctorNotice = seeDoctorNotice;
    }

    public int getShowFlag() {
        return showFlag;
    }

    public void setShowFlag(int showFlag) {
        this.showFlag = showFlag;
    }



    public String getDepartmentName(){
        return departmentName;
    }

    public void setDepartmentName(String departmentName){
        this.departmentName = departmentName;
    }

    public String getDoctorName(){
        return doctorName;
    }

    public void setDoctorName(String doctorName){
        this.doctorName = doctorName;
    }

    public String getHispitalOrderNo(){
        return hispitalOrderNo;
    }

    public void setHispitalOrderNo(String hispitalOrderNo){
        this.hispitalOrderNo = hispitalOrderNo;
    }

    public String getHospitalId(){
        return hospitalId;
    }

    public void setHospitalId(String hospitalId){
        this.hospitalId = hospitalId;
    }

    public String getHospitalName(){
        return hospitalName;
    }

    public void setHospitalName(String hospitalName){
        this.hospitalName = hospitalName;
    }

    public String getLocationAttributeID(){
        return locationAttributeID;
    }

    public void setLocationAttributeID(String locationAttributeID){
        this.locationAttributeID = locationAttributeID;
    }

    public String getPayTime(){
        return payTime;
    }

    public void setPayTime(String payTime){
        this.payTime = payTime;
    }

    public String getRegPrice(){
        return regPrice;
    }

    public void setRegPrice(String regPrice){
        this.regPrice = regPrice;
    }

    public String getSeeDoctorDate(){
        return seeDoctorDate;
    }

    public void setSeeDoctorDate(String seeDoctorDate){
        this.seeDoctorDate = seeDoctorDate;
    }

    public int getSupportPayType(){
        return supportPayType;
    }

    public void setSupportPayType(int supportPayType){
        this.supportPayType = supportPayType;
    }

    public String getTreatmentCode(){
        return treatmentCode;
    }

    public void setTreatmentCode(String treatmentCode){
        this.treatmentCode = treatmentCode;
    }

    public String getTreatmentId(){
        return treatmentId;
    }

    public void setTreatmentId(String treatmentId){
        this.treatmentId = treatmentId;
    }
}
