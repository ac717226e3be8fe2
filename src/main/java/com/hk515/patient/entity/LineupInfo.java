package com.hk515.patient.entity;

/**
 * 排队详情
 */
public class LineupInfo {
    /**
     * Leading zeros make these octal literals, which gives the same values 0, 1 and 2 as decimal.
     */
    public final static int CHECK_LINEUP = 0000;
    public final static int SEEDOCTOR_LINEUP = 0001;
    public final static int TAKEMEDICINE_LINEUP = 0002;
    /**
     * Holds one of the three constants above; the setter does not check the value.
     */
    private int LineUpType;//0000检查预约，0001就诊排队，0002取药排队

    private String departmentName;//科别
    private String checkName;//检查项目名称
    private String serialNumber;//排队序号
    private String location;//位置地点
    private String expectTime;//预约时间
    private String doctorName;//医生姓名
    private String lineUpName;// 排队项目名称
    /**
     * Kept as a string, so any count arithmetic needs parsing first.
     */
    private String frontPeopleNumber;
    private String pharmacyName;

    public String getExpectTime() {
        return expectTime;
    }

    public void setExpectTime(String expectTime) {
        this.expectTime = expectTime;
    }

    public String getPharmacyName() {
        return pharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.pharmacyName = pharmacyName;
    }

    public int getLineUpType() {
        return LineUpType;
    }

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
}
