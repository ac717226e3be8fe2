/*
 * Holds one lab or examination report summary: its id, name, time and the hospital's name, all as
 * strings with plain accessors. It implements Serializable, and every field is a String, so the
 * object serializes without extra work.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 检验检查报告
 */
public class InspectionInfo implements Serializable {
    private String reportId;
    private String reportName;
    /**
     * Kept as the text given to the setter; no date parsing or ordering logic lives here.
     */
    private String reportTime;
    private String hospitalName;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }
}
