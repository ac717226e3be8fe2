/*
 * Holds one delivery address as a plain serializable bean. Each field is set and read only through
 * its own accessor, with no validation, so any field, the id included, stays null until its setter
 * runs.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
    private String addressId;
    private String receiverName; // 收货人
    private String area; // 省市区，以逗号分隔
    private String detailAddress;
    private String phoneNum;
    /**
     * A new instance starts with this false, since a boolean field defaults to false, and only
     * setDefault changes it. The accessor pair is isDefault/setDefault, not getIsDefault.
     */
    private boolean isDefault; // 是否默认地址

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
