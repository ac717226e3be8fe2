/*
 * Serializable bean for one treatment log whose getters and setters store and return each value
 * unchanged, with no validation or formatting. Numeric IDs read 0 and text fields read null until
 * set, so readers must handle a null date, hospital, doctor, disease or advice. The visit date is
 * kept as a string in whatever form the setter receives.
 */
package com.hk515.entity;

/**
 * One treatment log of a user's medical record (dossier); layerTitle is its line in the record's list.
 */
public class SetDossierInfo implements java.io.Serializable {

    /**
     * logId identifies the log itself and userId names the owning account, so both are needed to
     * tie a log back to its user.
     */
    private long logId;
    private long userId;
    private String layerTitle;
    private String seeDactorDate;
    private String hospitalName;
    /**
     * The department is carried both as an ID and as a name. The setters do not keep the two in
     * step, so a caller that changes one must set the other as well.
     */
    private long departmentId;
    private String departmentName;
    private String doctorName;
    private String disease;
    private String doctorAdvice;

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getLayerTitle() {
        return layerTitle;
    }

    public void setLayerTitle(String layerTitle) {
        this.layerTitle = layerTitle;
    }

    public String getSeeDactorDate() {
        return seeDactorDate;
    }

    public void setSeeDactorDate(String seeDactorDate) {
        this.seeDactorDate = seeDactorDate;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }
}
