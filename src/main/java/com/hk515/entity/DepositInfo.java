/*
 * Serializable deposit record whose ten fields are all Strings, amounts and dates included.
 * GetEntity.getDepositList fills every field except titleName from one element of the reply's
 * ReturnData array, so titleName stays null unless a caller sets it.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * 
 * 押金查询
 * 
 *
 */
public class DepositInfo implements Serializable {
    
    private String hospitalId;

    private String patientCardNumber;
    private String admissionNumber;
    private String inHospitalNumber;
    private String recordId;
    private String paymentDate;
    /**
     * The amount is kept as text; parse it before any arithmetic.
     */
    private String totalAmount;
    private String paymentStatus;
    private String hospitalOrderNumber;
    private String titleName;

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

    public String getHospitalId(){
        return hospitalId;
    }
    
    public void setHospitalId(String paramHospitalId){
        hospitalId = paramHospitalId;
    }
    
    public String getHospitalOrderNumber(){
        return hospitalOrderNumber;
    }
    
    /**
     * Whatever the parameter is called, the argument is stored as hospitalOrderNumber; the same
     * holds for the setters of admissionNumber, paymentStatus and totalAmount below.
     */
    public void setHospitalOrderNumber(String paramResultPrescriptionList){
        hospitalOrderNumber = paramResultPrescriptionList;
    }
    
    public String getPaymentDate(){
        return paymentDate;
    }
    
    /**
     * Dates are stored as received, with no parsing or validation.
     */
    public void setPaymentDate(String paramPaymentDate){
        paymentDate = paramPaymentDate;
    }
    
    
    public String getAdmissionNumber(){
        return admissionNumber;
    }
    
    public void setAdmissionNumber(String paramPatientName){
        admissionNumber = paramPatientName;
    }
    
    public String getPatientCardNumber(){
        return patientCardNumber;
    }
    
    public void setPatientCardNumber(String paramPatientCardNumber){
        patientCardNumber = paramPatientCardNumber;
    }
    
    public String getPaymentStatus(){
        return paymentStatus;
    }
    
    public void setPaymentStatus(String paramPatientAge){
        paymentStatus = paramPatientAge;
    }
    
    public String getRecordId(){
        return recordId;
    }
    
    public void setRecordId(String paramRecordId){
        recordId = paramRecordId;
    }
    
    public String getTotalAmount(){
        return totalAmount;
    }
    
    public void setTotalAmount(String paramDoctorTitle){
        totalAmount = paramDoctorTitle;
    }
    
}
