/*
 * Describes one advert in an ad slot as a serializable bean of plain fields with paired getters
 * and setters and no logic of its own. Beside the advert's title, image, link and expiry, it
 * carries share text and image. It also holds the department, hospital and doctor details, tags
 * and service list that an advert pointing at those may need. Nothing here checks which of these
 * groups are filled.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位下的一条广告
 */
public class AdvertList implements Serializable {
    /**
     * Like every other reference field here, this is null until its setter runs, because no
     * constructor fills anything.
     */
    private String advertId;
    private String advertTitle;
    private String advertImgUrl;
    private String linkUrl;
    private String advertIntro;
    /**
     * An int, so it reads 0 when never set; no value of it is interpreted in this class.
     */
    private int linkType;
    /**
     * Kept as the raw string it was set with. Nothing here parses it or compares it to the current
     * time, so this class does not filter out an advert past this time.
     */
    private String expiredTime; // 过期时间
    /**
     * Defaults to false. The share fields below are stored independently of it, so they may hold
     * values even when this is false.
     */
    private boolean isShare; // 是否可分享
    private String shareImgUrl;
    private String shareTitle;
    private String shareContent;
    private String departmentId;
    private String departmentName;
    private String hospitalId;
    private String hospitalName;
    /**
     * The accessors are getHospitalAdress and setHospitalAdress, matching this field name exactly,
     * so anything that matches by name must use this spelling.
     */
    private String hospitalAdress;
    private String hospitalLevel;
    private String doctorId;
    private String doctorName;
    private String doctorAvatarUrl;
    private String doctorProfessionalTitle;
    /**
     * A single tag name stored apart from tagNames; the two fields are independent, and neither is
     * derived from the other.
     */
    private String tagName;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * later changes to the list show through this object. It is null until set.
     */
    private List<String> tagNames;
    /**
     * An int, so it reads 0 when the count was never set.
     */
    private int appointmentCount; // 预约人数
    /**
     * Null until setHospitalServices runs. Like tagNames, this keeps the caller's list itself
     * rather than a copy.
     */
    private List<HospitalService> hospitalServices;

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getAdvertTitle() {
        return advertTitle;
    }

    public void setAdvertTitle(String advertTitle) {
        this.advertTitle = advertTitle;
    }

    public String getAdvertImgUrl() {
        return advertImgUrl;
    }

    public void setAdvertImgUrl(String advertImgUrl) {
        this.advertImgUrl = advertImgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAdvertIntro() {
        return advertIntro;
    }

    public void setAdvertIntro(String advertIntro) {
        this.advertIntro = advertIntro;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * The getter is isShare and the setter setShare, the boolean-property naming form, not
     * getIsShare.
     */
    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalAdress() {
        return hospitalAdress;
    }

    public void setHospitalAdress(String hospitalAdress) {
        this.hospitalAdress = hospitalAdress;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorAvatarUrl() {
        return doctorAvatarUrl;
    }

    public void setDoctorAvatarUrl(String doctorAvatarUrl) {
        this.doctorAvatarUrl = doctorAvatarUrl;
    }

    public String getDoctorProfessionalTitle() {
        return doctorProfessionalTitle;
    }

    public void setDoctorProfessionalTitle(String doctorProfessionalTitle) {
        this.doctorProfessionalTitle = doctorProfessionalTitle;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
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
}
