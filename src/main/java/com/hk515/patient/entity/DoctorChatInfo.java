/*
 * Carries the state of a patient's chat with a doctor as flags, ids and counters, each with a
 * getter and setter. It covers whether service is active and whether a doctor is bound, the order
 * service id, service types, free consults left, content, patientAccid, register id, uesTime, the
 * register service flag and pending appraisal details.
 */
package com.hk515.patient.entity;

import java.util.List;

public class DoctorChatInfo{

    //医生聊天实体

    private boolean IsHasRight = false;//是否在服务中
    private boolean IsBindDoctor = false;//是否绑定医生
    private String PatientOrderServiceId = "";//患者订单服务编码
    /**
     * Unlike most fields, this list has no initializer, so it is null until set and callers must
     * check before iterating.
     */
    private List<Integer> serviceTypeList;//服务类型
    /**
     * A single type kept beside serviceTypeList; nothing here keeps the two in step.
     */
    private int ServiceType = 0;//服务类型
    /**
     * Starts at 0, and the setter accepts any int, negatives included, with no bounds check.
     */
    private int RemainFreeConsultTimes = 0;//免费问诊次数
    private String Content = "";
    /**
     * The only String field without an initializer, so it is null until setPatientAccid runs,
     * while the other strings start empty.
     */
    private String patientAccid;
    private String registerId = "";
    private int uesTime = 0;
    private boolean isOpenRegisterService=false;
    private boolean isUnAppraiseConsultant=false;
    /**
     * Empty by default; isUnAppraiseConsultant is a separate flag and nothing ties the two
     * together.
     */
    private String unAppraiseConsultantServiceId="";
    private String ticketPoolName="";

    public String getPatientAccid() {
        return patientAccid;
    }
    public void setPatientAccid(String patientAccid) {
        this.patientAccid = patientAccid;
    }

    public boolean isHasRight() {
        return IsHasRight;
    }

    public void setIsHasRight(boolean isHasRight) {
        this.IsHasRight = isHasRight;
    }


    public boolean isBindDoctor() {
        return IsBindDoctor;
    }

    public void setIsBindDoctor(boolean isBindDoctor) {
        this.IsBindDoctor = isBindDoctor;
    }

    public String getPatientOrderServiceId() {
        return PatientOrderServiceId;
    }

    public void setPatientOrderServiceId(String patientOrderServiceId) {
        PatientOrderServiceId = patientOrderServiceId;
    }

    public List<Integer> getServiceTypeList() {
        return serviceTypeList;
    }

    public void setServiceTypeList(List<Integer> serviceTypeList) {
        this.serviceTypeList = serviceTypeList;
    }

    public int getServiceType() {
        return ServiceType;
    }

    public void setServiceType(int serviceType) {
        ServiceType = serviceType;
    }

    public int getRemainFreeConsultTimes() {
        return RemainFreeConsultTimes;
    }

    public void setRemainFreeConsultTimes(int remainFreeConsultTimes) {
        RemainFreeConsultTimes = remainFreeConsultTimes;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public int getUesTime() {
        return uesTime;
    }

    public void setUesTime(int uesTime) {
        this.uesTime = uesTime;
    }

    public boolean isUnAppraiseConsultant() {
        return isUnAppraiseConsultant;
    }

    public void setIsUnAppraiseConsultant(boolean isUnAppraiseConsultant) {
        this.isUnAppraiseConsultant = isUnAppraiseConsultant;
    }

    public String getUnAppraiseConsultantServiceId() {
        return unAppraiseConsultantServiceId;
    }

    public void setUnAppraiseConsultantServiceId(String unAppraiseConsultantServiceId) {
        this.unAppraiseConsultantServiceId = unAppraiseConsultantServiceId;
    }

    public String getTicketPoolName() {
        return ticketPoolName;
    }

    public void setTicketPoolName(String ticketPoolName) {
        this.ticketPoolName = ticketPoolName;
    }

    public boolean isOpenRegisterService() {
        return isOpenRegisterService;
    }

    /**
     * The parameter name drops the "is" prefix but still sets isOpenRegisterService.
     */
    public void setIsOpenRegisterService(boolean openRegisterService) {
        isOpenRegisterService = openRegisterService;
    }
}
