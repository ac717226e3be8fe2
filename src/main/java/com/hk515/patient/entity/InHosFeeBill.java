/*
 * Holds one inpatient fee bill: the department, bed and hospital it belongs to, days in hospital,
 * a listing id, the total and how it was settled, two date strings and an optional list of line
 * items. It is a Serializable bean whose getters and setters only store and return values; the
 * ifContainDetails flag and hosFeeBillList are kept separately, so nothing here ties the flag to
 * whether the list is filled.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

public class InHosFeeBill implements Serializable {
    private String departmentName;
    private String hospitalBedNumber;
    private String hospitalName;
    private int hospitalizedDays;
    private String hospitalizedExpensesListingId;
    /**
     * A double that is not summed from hosFeeBillList here, so the total and the items can
     * disagree unless the caller keeps them in step.
     */
    private double totalFees;
    private String settlementType;
    private String createDateTime;
    private String titleDate;
    private boolean ifContainDetails;
    /**
     * No initializer, so the list is null until setHosFeeBillList is called.
     */
    private List<FeeBillDetail> hosFeeBillList;

    public List<FeeBillDetail> getHosFeeBillList() {
        return hosFeeBillList;
    }

    public void setHosFeeBillList(List<FeeBillDetail> hosFeeBillList) {
        this.hosFeeBillList = hosFeeBillList;
    }

    /**
     * The getter name drops the "if" of the field and of setIfContainDetails; both still read and
     * write ifContainDetails.
     */
    public boolean isContainDetails() {
        return ifContainDetails;
    }

    public void setIfContainDetails(boolean ifContainDetails) {
        this.ifContainDetails = ifContainDetails;
    }

    public String getTitleDate() {
        return titleDate;
    }

    public void setTitleDate(String titleDate) {
        this.titleDate = titleDate;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getHospitalBedNumber() {
        return hospitalBedNumber;
    }

    public void setHospitalBedNumber(String hospitalBedNumber) {
        this.hospitalBedNumber = hospitalBedNumber;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public int getHospitalizedDays() {
        return hospitalizedDays;
    }

    public void setHospitalizedDays(int hospitalizedDays) {
        this.hospitalizedDays = hospitalizedDays;
    }

    public String getHospitalizedExpensesListingId() {
        return hospitalizedExpensesListingId;
    }

    public void setHospitalizedExpensesListingId(String hospitalizedExpensesListingId) {
        this.hospitalizedExpensesListingId = hospitalizedExpensesListingId;
    }

    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public double getTotalFees() {
        return totalFees;
    }

    public void setTotalFees(double totalFees) {
        this.totalFees = totalFees;
    }
}
