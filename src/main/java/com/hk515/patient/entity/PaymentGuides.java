/*
 * Holds one guidance step shown after an outpatient payment: its number, an item type name, a
 * department name and location, and a description, each stored and returned unchanged.
 */
package com.hk515.patient.entity;

/**
 * 门诊缴费后的就诊指引
 */
public class PaymentGuides {
    /**
     * An int that reads 0 when unset, which is below the numbering start noted here; this class
     * does not enforce that lower bound.
     */
    private int tipItem; // 序号，从1开始
    private String itemTypeName;
    private String departmentName;
    private String departmentLocation;
    private String description;

    public int getTipItem() {
        return tipItem;
    }

    public void setTipItem(int tipItem) {
        this.tipItem = tipItem;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentLocation() {
        return departmentLocation;
    }

    public void setDepartmentLocation(String departmentLocation) {
        this.departmentLocation = departmentLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
