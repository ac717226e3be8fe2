/*
 * Describes one service a doctor offers: a type code, name, price, patient count and two
 * independent flags, whether it can be provided and whether it is currently on. DoctorInfo picks
 * an entry by serviceType; its isServiceOpen reads isProvide and its isOnService reads
 * isOnService. The price is stored as given and only formatted when read.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 医生服务内容类
 */
public class DoctorInfoService implements Serializable {

    /**
     * Codes for serviceType; the class does not check that serviceType is one of them.
     */
    public static final int PRIVATE_DOCTOR_SERVICE = 1;
    public static final int SERVICE_ONCE_SERVICE = 2;
    public static final int APPOINTMENT_SERVICE = 3;
    public static final int OUTPATIENT_PAY = 4;
    public static final int HOSPITALIZATION_DEPOSIT_PAY = 5;
    public static final int H5_ACTIVITY_SERVICE = 6;
    public static final int H5_WITH_DIAGNOSIS = 8;
    private int serviceType;        //服务类型代码
    private String serviceName;     //服务名称
    private String servicePrice;    //服务价格
    private String servicePatientCount; //服务总人数
    // 是否已开启对应服务
    private boolean isOnService;
    // 是否可以开启对应服务
    private boolean isProvide;

    /**
     * Leaves servicePrice null, so getServicePrice throws until setServicePrice is given numeric
     * text.
     */
    public DoctorInfoService() {
    }

    public DoctorInfoService(int serviceType, String serviceName, String servicePrice, String servicePatientCount, boolean isOnService, boolean isProvide) {
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.servicePrice = servicePrice;
        this.servicePatientCount = servicePatientCount;
        this.isOnService = isOnService;
        this.isProvide = isProvide;
    }

    public boolean isProvide() {
        return isProvide;
    }

    public void setIsProvide(boolean isProvide) {
        this.isProvide = isProvide;
    }

    public boolean isOnService() {
        return isOnService;
    }

    public void setIsOnService(boolean isOnService) {
        this.isOnService = isOnService;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServicePrice() {
        // Parses the stored text and formats it with two decimals, rounding half up, so "12"
        // becomes "12.00" and "9.999" becomes "10.00"; null or non-numeric text throws.
        return String.format("%.2f", Double.valueOf(servicePrice));
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getServicePatientCount() {
        return this.servicePatientCount;
    }

    public void setServicePatientCount(String servicePatientCount) {
        this.servicePatientCount = servicePatientCount;
    }

    @Override
    public String toString() {
        // Prints the raw servicePrice text, not the formatted value that getServicePrice returns.
        return "DoctorInfoService{" +
                "serviceType='" + serviceType + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", servicePrice='" + servicePrice + '\'' +
                ", servicePatientCount='" + servicePatientCount + '\'' +
                ", isOnService=" + isOnService +
                ", isProvide=" + isProvide +
                '}';
    }
}
