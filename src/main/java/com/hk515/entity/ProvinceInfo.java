/*
 * Serializable holder of a province's numeric ID and display name, written and read through plain
 * getters and setters with no checks. An unset ID reads 0 and an unset name reads null.
 */
package com.hk515.entity;

import java.io.Serializable;

/**
 * A province as the oldest version's province picker lists it.
 */
public class ProvinceInfo implements Serializable {

    private long provinceID;
    private String provinceName;

    public long getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(long provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
