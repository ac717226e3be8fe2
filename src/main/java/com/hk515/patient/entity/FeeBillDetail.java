/*
 * Holds one line of an inpatient fee list as a serializable bean. Its numbers are primitives, so
 * an unset amount or price reads 0 rather than null.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 住院费用清单明细项
 */
public class FeeBillDetail implements Serializable {
    private int amount; // 数量
    /**
     * A double, so summing many prices can pick up binary rounding error; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double price;
    private String projectName;
    /**
     * Stored as set, not computed here, so it need not equal amount times price. For example,
     * amount 2 and price 3.5 leave this at 0 until setProjectTotalAmount(7.0) runs.
     */
    private double projectTotalAmount;
    private String projectType;
    private String specification;
    private String unit;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public double getProjectTotalAmount() {
        return projectTotalAmount;
    }

    public void setProjectTotalAmount(double projectTotalAmount) {
        this.projectTotalAmount = projectTotalAmount;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
