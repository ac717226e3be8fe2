/*
 * Represents one service a patient has bought from a doctor: the treating doctor as an
 * OrderDoctor, the type code, name, start time, remaining uses, whether it has been rated, the
 * per-use fee and two ids. Unlike DoctorInfo it does not implement Serializable. Its type
 * constants are its own, separate from those in DoctorInfoService.
 */
package com.hk515.patient.entity;

/**
 * 医生服务类
 */

public class DoctorService {

    /**
     * Meant for comparison with serviceType, but no method here does that comparison, and
     * setServiceType accepts any int.
     */
    public static final int SERVICE_TIME = 2;//服务一次---次数服务

    public static final int SERVICE_MONTH = 3; //私人服务

    private OrderDoctor doctor;//主治医生信息

    private int serviceType;//服务类型代码

    private String serviceName;//服务名称

    private String startTime;//开始时间

    /**
     * Kept as text; nothing here parses or changes it.
     */
    private String leftTime;//剩余次数

    private boolean hasCommented;//是否已评价

    private String fee;//服务一次的金额

    private String patientOrderServiceId;

    private String orderId;//订单ID

    public OrderDoctor getDoctor() {
        return doctor;
    }

    public void setDoctor(OrderDoctor doctor) {
        this.doctor = doctor;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isHasCommented() {
        return hasCommented;
    }

    public void setHasCommented(boolean hasCommented) {
        this.hasCommented = hasCommented;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPatientOrderServiceId() {
        return patientOrderServiceId;
    }

    public void setPatientOrderServiceId(String patientOrderServiceId) {
        this.patientOrderServiceId = patientOrderServiceId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
