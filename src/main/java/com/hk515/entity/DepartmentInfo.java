package com.hk515.entity;

/**
 * A department of a hospital in the oldest version's lists; sourceCount is the number of tickets
 * still free in it (registration lists).
 */
public class DepartmentInfo {

    private long departmentId;
    private String departmentName;
    /**
     * The count stays 0 until set, which reads the same as no free tickets, so an unset department
     * looks full.
     */
    private int sourceCount;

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

    public int getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }
}
