/*
 * Holds one queue entry for a patient, as a bean with plain getters and setters. Two field groups
 * exist side by side: LineUpType with its three int constants plus generic fields such as
 * department, item, serial number, place, expected time and people ahead; and a string type with
 * currentState and separate blocks for seeing a doctor, inspection and taking medicine. Nothing
 * here fills one group from the other or checks a value against a constant, so readers must use
 * the group their data source filled.
 */
package com.hk515.patient.entity;

/**
 * 排队详情
 */
public class LineupInfo {
    /**
     * The leading zeros make these octal literals; they evaluate to 0, 1 and 2, so LineUpType
     * compares against plain small ints and a fresh object, with LineUpType 0, already equals
     * CHECK_LINEUP.
     */
    public final static int CHECK_LINEUP = 0000;
    public final static int SEEDOCTOR_LINEUP = 0001;
    public final static int TAKEMEDICINE_LINEUP = 0002;
    private int LineUpType;//0000检查预约，0001就诊排队，0002取药排队

    private String departmentName;//科别
    private String checkName;//检查项目名称
    private String serialNumber;//排队序号
    private String location;//位置地点
    private String expectTime;//预约时间
    private String doctorName;//医生姓名
    private String lineUpName;// 排队项目名称
    /**
     * A string, not a count; callers must parse it before any arithmetic.
     */
    private String frontPeopleNumber;
    private String pharmacyName;

    public String getExpectTime() {
        return expectTime;
    }

    public void setExpectTime(String expectTime) {
        this.expectTime = expectTime;
    }

    /**
     * pharmacyName here and pharmacyLocation in the pharmacy block are separate fields; setting
     * one leaves the other unchanged.
     */
    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    public int getLineUpType() {
        return LineUpType;
    }

    /**
     * The parameter is lowerCamel while the field starts with a capital, so the assignment needs
     * no this; any int is stored unchanged.
     */
    public void setLineUpType(int lineUpType) {
        LineUpType = lineUpType;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getLineUpName() {
        return lineUpName;
    }

    public void setLineUpName(String lineUpName) {
        this.lineUpName = lineUpName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getFrontPeopleNumber() {
        return frontPeopleNumber;
    }

    public void setFrontPeopleNumber(String frontPeopleNumber) {
        this.frontPeopleNumber = frontPeopleNumber;
    }

    // The oldest version's queue row (LineupActivity): Type "1" consultation, "2" inspection, "3" pharmacy;
    // CurrentState picks the row's view type.
    private String type;
    /**
     * currentState is an int defaulting to 0, while currentStateDesc holds its text separately;
     * nothing here keeps the two consistent.
     */
    private int currentState;
    private String currentStateDesc;
    /**
     * Doctor code and title are plain strings outside the three blocks below.
     */
    private String doctorCode;
    private String doctorTitle;
    /**
     * The four vis fields plus seeDoctorLocation and seeDoctorNumber form one block; all are
     * strings, including the people count, so nothing here validates dates or numbers.
     */
    private String visDepartmentCode;
    private String visDepartmentName;
    private String visExpectedSeeDoctorDate;
    private String visCurrentLineUpPeopleCounts;
    private String seeDoctorLocation;
    private String seeDoctorNumber;
    /**
     * The inspection block: location, name, item code and number, followed by the ins department,
     * its expected date and its people count.
     */
    private String inspectionLocation;
    private String inspectionName;
    private String inspectionItemCode;
    private String inspectionNumber;
    private String insDepartmentCode;
    private String insDepartmentName;
    private String insExpectedTakeMedicineDate;
    private String insCurrentLineUpPeopleCounts;
    /**
     * The pharmacy block: location, take-medicine number, and the med expected date and people
     * count, all strings.
     */
    private String pharmacyLocation;
    private String takeMedicineNumber;
    private String medExpectedTakeMedicineDate;
    private String medCurrentLineUpPeopleCounts;

    /**
     * Type is a String, so compare it with equals against "1", "2" or "3" rather than with ==.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Stores any int without range checks; an object never given a state reports 0.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public String getCurrentStateDesc() {
        return currentStateDesc;
    }

    public void setCurrentStateDesc(String currentStateDesc) {
        this.currentStateDesc = currentStateDesc;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(String doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public String getVisDepartmentCode() {
        return visDepartmentCode;
    }

    public void setVisDepartmentCode(String visDepartmentCode) {
        this.visDepartmentCode = visDepartmentCode;
    }

    public String getVisDepartmentName() {
        return visDepartmentName;
    }

    public void setVisDepartmentName(String visDepartmentName) {
        this.visDepartmentName = visDepartmentName;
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

    public String getSeeDoctorLocation() {
        return seeDoctorLocation;
    }

    public void setSeeDoctorLocation(String seeDoctorLocation) {
        this.seeDoctorLocation = seeDoctorLocation;
    }

    public String getSeeDoctorNumber() {
        return seeDoctorNumber;
    }

    public void setSeeDoctorNumber(String seeDoctorNumber) {
        this.seeDoctorNumber = seeDoctorNumber;
    }

    public String getInspectionLocation() {
        return inspectionLocation;
    }

    public void setInspectionLocation(String inspectionLocation) {
        this.inspectionLocation = inspectionLocation;
    }

    public String getInspectionName() {
        return inspectionName;
    }

    public void setInspectionName(String inspectionName) {
        this.inspectionName = inspectionName;
    }

    public String getInspectionItemCode() {
        return inspectionItemCode;
    }

    public void setInspectionItemCode(String inspectionItemCode) {
        this.inspectionItemCode = inspectionItemCode;
    }

    public String getInspectionNumber() {
        return inspectionNumber;
    }

    public void setInspectionNumber(String inspectionNumber) {
        this.inspectionNumber = inspectionNumber;
    }

    public String getInsDepartmentCode() {
        return insDepartmentCode;
    }

    public void setInsDepartmentCode(String insDepartmentCode) {
        this.insDepartmentCode = insDepartmentCode;
    }

    public String getInsDepartmentName() {
        return insDepartmentName;
    }

    public void setInsDepartmentName(String insDepartmentName) {
        this.insDepartmentName = insDepartmentName;
    }

    public String getInsExpectedTakeMedicineDate() {
        return insExpectedTakeMedicineDate;
    }

    public void setInsExpectedTakeMedicineDate(String insExpectedTakeMedicineDate) {
        this.insExpectedTakeMedicineDate = insExpectedTakeMedicineDate;
    }

    public String getInsCurrentLineUpPeopleCounts() {
        return insCurrentLineUpPeopleCounts;
    }

    public void setInsCurrentLineUpPeopleCounts(String insCurrentLineUpPeopleCounts) {
        this.insCurrentLineUpPeopleCounts = insCurrentLineUpPeopleCounts;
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

    public String getMedExpectedTakeMedicineDate() {
        return medExpectedTakeMedicineDate;
    }

    public void setMedExpectedTakeMedicineDate(String medExpectedTakeMedicineDate) {
        this.medExpectedTakeMedicineDate = medExpectedTakeMedicineDate;
    }

    public String getMedCurrentLineUpPeopleCounts() {
        return medCurrentLineUpPeopleCounts;
    }

    public void setMedCurrentLineUpPeopleCounts(String medCurrentLineUpPeopleCounts) {
        this.medCurrentLineUpPeopleCounts = medCurrentLineUpPeopleCounts;
    }
}
