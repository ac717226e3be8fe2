/*
 * Carries one hospital's data as a mutable bean whose getters and setters only store and return
 * values. The fields cover the hospital's identity, address and level, feature flags, coordinates
 * kept as strings, page links, counts, a service list and a notice, plus further field groups for
 * detail pages, list rows, a home screen and per-service cells, so one instance often fills only
 * some of them. getPatientCount and setPatientCount are the one exception to one-field-per-pair:
 * they read and write appointmentCount, the same field behind getAppointmentCount.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 医院信息
 */
public class HospitalInfo implements Serializable {
    private String hospitalName;
    /**
     * Textual id, separate from the numeric guahaoHospitalId further down; nothing here keeps the
     * two in step.
     */
    private String hospitalId;
    private String hospitalNumber;
    private String hospitalAddress;
    private String hospitalLevel;
    private boolean hasVirtualBranchHospital;
    /**
     * Read through isthreeGrade() and written through setIsthreeGrade(); defaults to false until
     * set.
     */
    private boolean isthreeGrade;
    /**
     * Both coordinates are kept as strings exactly as set and have no initializer, so any numeric
     * use must parse them first and cope with null.
     */
    private String xPoint;
    private String yPoint;
    /**
     * The three page links are stored as given; none is checked or normalised here.
     */
    private String hospitalDescriptionUrl;
    private String departmentDistributionUrl;
    private String trafficGuideUrl;
    /**
     * No initializer, so this stays null until setHospitalServices is called, unlike openServices,
     * which starts as an empty list.
     */
    private List<HospitalService> hospitalServices;//医院服务列表
    private boolean isCollect;//是否收藏
    /**
     * Stored independently of isCollect; changing the flag neither clears nor fills this id.
     */
    private String patientUserCollectId;
    private String label;
    private boolean isSmartHospital;
    private boolean isSupportThirdTakeNumber;
    /**
     * Defaults to 0 until setSort is called.
     */
    private int sort;
    /**
     * Null until setNotifyInfo is called.
     */
    private NotifyInfo notifyInfo; //通知信息

    private String departmentName;
    private int cityId;
    /**
     * Separate from hosDoctorCount below; neither is copied into the other here, so a reader must
     * pick the field its data source filled.
     */
    private int doctorCount;
    private int appointmentCount;//预约人数
    private boolean isSupportCreateTreatmentCard;
    private String telephone;//导诊电话
    private String doctorIconUrl;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorIconUrl() {
        return doctorIconUrl;
    }

    public void setDoctorIconUrl(String doctorIconUrl) {
        this.doctorIconUrl = doctorIconUrl;
    }

    /**
     * Getter and setter names differ in form (isSupportCreateTreatmentCard /
     * setIsSupportCreateTreatmentCard), but both touch the same field.
     */
    public boolean isSupportCreateTreatmentCard() {
        return isSupportCreateTreatmentCard;
    }

    public void setIsSupportCreateTreatmentCard(boolean isSupportCreateTreatmentCard) {
        this.isSupportCreateTreatmentCard = isSupportCreateTreatmentCard;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getHospitalNumber() {
        return hospitalNumber;
    }

    public void setHospitalNumber(String hospitalNumber) {
        this.hospitalNumber = hospitalNumber;
    }

    public int getAppointmentCount() {
        return appointmentCount;
    }

    public void setAppointmentCount(int appointmentCount) {
        this.appointmentCount = appointmentCount;
    }

    public List<HospitalService> getHospitalServices() {
        return hospitalServices;
    }

    public void setHospitalServices(List<HospitalService> hospitalServices) {
        this.hospitalServices = hospitalServices;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(String hospitalAddress) {
        this.hospitalAddress = hospitalAddress;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public String getxPoint() {
        return xPoint;
    }

    public void setxPoint(String xPoint) {
        this.xPoint = xPoint;
    }

    public String getyPoint() {
        return yPoint;
    }

    public void setyPoint(String yPoint) {
        this.yPoint = yPoint;
    }

    public String getHospitalDescriptionUrl() {
        return hospitalDescriptionUrl;
    }

    public void setHospitalDescriptionUrl(String hospitalDescriptionUrl) {
        this.hospitalDescriptionUrl = hospitalDescriptionUrl;
    }

    public String getDepartmentDistributionUrl() {
        return departmentDistributionUrl;
    }

    public void setDepartmentDistributionUrl(String departmentDistributionUrl) {
        this.departmentDistributionUrl = departmentDistributionUrl;
    }

    public String getTrafficGuideUrl() {
        return trafficGuideUrl;
    }

    public void setTrafficGuideUrl(String trafficGuideUrl) {
        this.trafficGuideUrl = trafficGuideUrl;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public int getDoctorCount() {
        return doctorCount;
    }

    public void setDoctorCount(int doctorCount) {
        this.doctorCount = doctorCount;
    }

    /**
     * Alias of getAppointmentCount: it reads appointmentCount, so after setAppointmentCount(12)
     * this returns 12; no separate patient count is stored.
     */
    public int getPatientCount() {
        return appointmentCount;
    }

    /**
     * Writes appointmentCount, overwriting whatever setAppointmentCount stored; whichever of the
     * two setters runs last decides the value.
     */
    public void setPatientCount(int appointmentCount) {
        this.appointmentCount = appointmentCount;
    }

    public boolean isthreeGrade() {
        return isthreeGrade;
    }

    public void setIsthreeGrade(boolean isthreeGrade) {
        this.isthreeGrade = isthreeGrade;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPatientUserCollectId() {
        return patientUserCollectId;
    }

    public void setPatientUserCollectId(String patientUserCollectId) {
        this.patientUserCollectId = patientUserCollectId;
    }


    /**
     * Paired with setIsCollect; both use the isCollect field, which defaults to false.
     */
    public boolean isCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSmartHospital() {
        return isSmartHospital;
    }

    /**
     * The parameter name differs from the field, so the plain assignment needs no this qualifier;
     * setSupportThirdTakeNumber below works the same way.
     */
    public void setSmartHospital(boolean smartHospital) {
        isSmartHospital = smartHospital;
    }

    public boolean isSupportThirdTakeNumber() {
        return isSupportThirdTakeNumber;
    }

    public void setSupportThirdTakeNumber(boolean supportThirdTakeNumber) {
        isSupportThirdTakeNumber = supportThirdTakeNumber;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public NotifyInfo getNotifyInfo() {
        return notifyInfo;
    }

    public void setNotifyInfo(NotifyInfo notifyInfo) {
        this.notifyInfo = notifyInfo;
    }

    public boolean isHasVirtualBranchHospital() {
        return hasVirtualBranchHospital;
    }

    public void setHasVirtualBranchHospital(boolean hasVirtualBranchHospital) {
        this.hasVirtualBranchHospital = hasVirtualBranchHospital;
    }

    // The oldest version's hospital pages: the big picture and the details page's texts.
    private String largeHospitalIcon;
    /**
     * busLine and hosDescription are free text stored as given, with no initializer, so both are
     * null until set.
     */
    private String busLine;
    private String hosDescription;

    public String getLargeHospitalIcon() {
        return largeHospitalIcon;
    }

    public void setLargeHospitalIcon(String largeHospitalIcon) {
        this.largeHospitalIcon = largeHospitalIcon;
    }

    public String getBusLine() {
        return busLine;
    }

    public void setBusLine(String busLine) {
        this.busLine = busLine;
    }

    public String getHosDescription() {
        return hosDescription;
    }

    public void setHosDescription(String hosDescription) {
        this.hosDescription = hosDescription;
    }

    // The oldest version's smart-hospital list: the small list icon and the hospital's doctor count.
    private String smallHospitalIcon;
    /**
     * Independent of doctorCount above; setting one leaves the other unchanged.
     */
    private int hosDoctorCount;

    public String getSmallHospitalIcon() {
        return smallHospitalIcon;
    }

    public void setSmallHospitalIcon(String smallHospitalIcon) {
        this.smallHospitalIcon = smallHospitalIcon;
    }

    public int getHosDoctorCount() {
        return hosDoctorCount;
    }

    public void setHosDoctorCount(int hosDoctorCount) {
        this.hosDoctorCount = hosDoctorCount;
    }

    // The oldest version's hospital home: the registration (guahao) id and the services it offers.
    private long guahaoHospitalId;
    /**
     * Starts as an empty ArrayList, so getOpenServices returns a non-null list unless
     * setOpenServices(null) is called.
     */
    private List<Integer> openServices = new java.util.ArrayList<Integer>();

    /**
     * Defaults to 0 when never set.
     */
    public long getGuahaoHospitalId() {
        return guahaoHospitalId;
    }

    public void setGuahaoHospitalId(long guahaoHospitalId) {
        this.guahaoHospitalId = guahaoHospitalId;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * object's services.
     */
    public List<Integer> getOpenServices() {
        return openServices;
    }

    /**
     * Replaces the reference; the caller's list becomes the one this object holds and later
     * changes to it show through getOpenServices.
     */
    public void setOpenServices(List<Integer> openServices) {
        this.openServices = openServices;
    }

    // The oldest version's hospital index uses HospitalInfo for its service cells: the service's
    // name, hint, icon and name colour, show (true: not open, greyed out) and falg (the service
    // number, 1..5).
    private String openType;
    private String openHint;
    /**
     * Icon and colour are ints, unlike the string icons elsewhere in this class; both are 0 when
     * unset.
     */
    private int openImg;
    private int openType_color;
    /**
     * Read through isShow() and written through setShow(); defaults to false.
     */
    private boolean isShow;
    /**
     * Defaults to 0, which lies outside the 1..5 numbering, so a cell never given a number carries
     * none.
     */
    private int falg;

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

    public int getOpenImg() {
        return openImg;
    }

    public void setOpenImg(int openImg) {
        this.openImg = openImg;
    }

    public int getOpenType_color() {
        return openType_color;
    }

    public void setOpenType_color(int openType_color) {
        this.openType_color = openType_color;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public int getFalg() {
        return falg;
    }

    public void setFalg(int falg) {
        this.falg = falg;
    }
}
