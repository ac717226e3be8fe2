/*
 * Serializable hospital record with two ids, icons, name, doctor and source counts, a list of
 * opened service codes, booking status text with its color and icon values, a display flag and
 * contact details. Every accessor stores or returns one field directly; hospitalId and
 * guahaoHospitalId are kept independently, and nothing here derives, validates or links any value.
 */
package com.hk515.entity;

import java.io.Serializable;
import java.util.List;

public class HospitalInfo implements Serializable {
    /**
     * Fixed stream version; changing it makes earlier serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    // 医院Id
    private long hospitalId;
    // 既往医院对应的医院ID
    private long guahaoHospitalId;
    // 医院小头像
    private String smallHospitalIcon;
    // 医院大头像
    private String largeHospitalIcon;
    // 医院名称
    private String hospitalName;
    // 医院签约生效医生数量
    private int hosDoctorCount;
    // 医院签约生效号源数量
    private int hosSourceCount;
    // 医院开通业务
    private List<Integer> openServices;
    // 医院挂号状态描述
    private String openType;
    // 医院挂号描述
    private String openHint;
    // 医院等级
    private String hospitalLevel;
    // 医院开通业务状态icon

    private int openImg;
    // 医院公交线路
    private String busLine;
    // 医院电话
    private String hosTel;
    // 医院地址
    private String hosAddress;
    // 是否显示医院信息
    private boolean isShow;
    // 医院描述
    private String hosDescription;

    /**
     * Plain int with no comment; the class neither reads nor interprets it beyond its accessors.
     */
    private int falg;
    // 医院挂号状态颜色
    private int openType_color;

    /**
     * @return the guahaoHospitalId
     */
    public long getGuahaoHospitalId() {
        // A separate id from hospitalId; 0 until set, and setting one never changes the other.
        return guahaoHospitalId;
    }

    /**
     * @param guahaoHospitalId the guahaoHospitalId to set
     */
    public void setGuahaoHospitalId(long guahaoHospitalId) {
        this.guahaoHospitalId = guahaoHospitalId;
    }

    /**
     * @return the openType_color
     */
    public int getOpenType_color() {
        // Stored as a plain int; nothing here checks that it is a usable color value.
        return openType_color;
    }

    /**
     * @param openType_color
     *            the openType_color to set
     */
    public void setOpenType_color(int openType_color) {
        this.openType_color = openType_color;
    }

    /**
     * @return the falg
     */
    public int getFalg() {
        return falg;
    }

    /**
     * @param falg
     *            the falg to set
     */
    public void setFalg(int falg) {
        this.falg = falg;
    }

    public boolean isShow() {
        // Bean property show, from isShow and setShow; false for a new instance.
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public int getOpenImg() {
        return openImg;
    }

    public void setOpenImg(int openImg) {
        // Any int is stored; the icon value is not checked.
        this.openImg = openImg;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getOpenHint() {
        return openHint;
    }

    public void setOpenHint(String openHint) {
        this.openHint = openHint;
    }

    public List<Integer> getOpenServices() {
        // Returns the stored reference, so a caller that edits the list changes this record too;
        // null until set.
        return openServices;
    }

    public void setOpenServices(List<Integer> openServices) {
        // Keeps the caller's list reference; serializing this object also serializes that list, so
        // it must be a Serializable List such as ArrayList or writeObject fails.
        this.openServices = openServices;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public String getSmallHospitalIcon() {
        return smallHospitalIcon;
    }

    public void setSmallHospitalIcon(String smallHospitalIcon) {
        this.smallHospitalIcon = smallHospitalIcon;
    }

    public String getLargeHospitalIcon() {
        return largeHospitalIcon;
    }

    public void setLargeHospitalIcon(String largeHospitalIcon) {
        this.largeHospitalIcon = largeHospitalIcon;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getHosDoctorCount() {
        // Counts start at 0 and accept any int, including negatives.
        return hosDoctorCount;
    }

    public void setHosDoctorCount(int hosDoctorCount) {
        this.hosDoctorCount = hosDoctorCount;
    }

    public int getHosSourceCount() {
        return hosSourceCount;
    }

    public void setHosSourceCount(int hosSourceCount) {
        this.hosSourceCount = hosSourceCount;
    }

    public String getBusLine() {
        return busLine;
    }

    public void setBusLine(String busLine) {
        this.busLine = busLine;
    }

    public String getHosTel() {
        // Phone, address and bus line are free text with no format checks.
        return hosTel;
    }

    public void setHosTel(String hosTel) {
        this.hosTel = hosTel;
    }

    public String getHosAddress() {
        return hosAddress;
    }

    public void setHosAddress(String hosAddress) {
        this.hosAddress = hosAddress;
    }

    public String getHosDescription() {
        return hosDescription;
    }

    public void setHosDescription(String hosDescription) {
        // Stored as given, including null or empty text.
        this.hosDescription = hosDescription;
    }
}
