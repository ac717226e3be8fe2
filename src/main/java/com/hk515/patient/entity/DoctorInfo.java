/*
 * Holds one doctor's profile as a serializable bean: identity, hospital and department, scores,
 * bind and collection state, offered services, latest comments, schedule and next ticket-release
 * times. Most members are plain getters and setters over private fields. A few derive their
 * result: the three score getters round stored text, isServiceOpen and isOnService search
 * servicesList, and the bind and type checks compare int fields with the constants declared here.
 * The accessors near the end read and write many of the same fields under other names and types,
 * so a value set through one name is seen through the other.
 */
package com.hk515.patient.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 医生信息类
 */
public class DoctorInfo implements Serializable {

    private String professionalDepartmentName;
    private String professionalDepartmentId;
    private String cityId;
    /**
     * Text, but getDoctorDepartmentID parses it as a long, so a non-numeric value makes that
     * getter throw.
     */
    private String departmentId;
    private String ticketPoolName;
    /**
     * Only isHKDoctor reads this, and only the value 1 counts there; 2, any other number and the
     * default 0 all read as not an HK doctor.
     */
    private int doctorType;// 1：HK医生 2：注册医生
    private boolean openBind; //是否开通绑定医生的功能
    /**
     * Also read as a number by getDoctorUserId and overwritten by setDoctorUserId; both accessors
     * share this one field.
     */
    private String doctorId; //医生ID
    private String doctorCode;//医生编码
    /**
     * Counts are kept as text and nothing in this class does arithmetic on them.
     */
    private String patientCount;//他帮到的患者数
    private String praiseCount;//被点赞总数
    private String doctorName;//医生姓名
    private String job; //医生职称
    private String department;//医生科室
    /**
     * Text, but getDoctorHospitalID parses it as a long, so it must hold digits or be null or
     * empty.
     */
    private String hospitalId; //医院ID
    private String hospitalName;//医院名称
    private String goodAt;  //擅长描述
    private String iconUrl; // 头像地址
    private String availableRegNum;
    /**
     * These three scores are stored as the raw text given and rounded only on read, so the getter
     * can differ from what was set, e.g. set "4.6" and read "5".
     */
    private String recommendScore;  //推荐指数
    private String professionScore;	 //专业度分数
    private String doctorServiceScore; //服务态度
    private boolean isInCollection;  //是否已收藏
    /**
     * Kept beside isInCollection so a collected doctor can later be removed from the collection by
     * this id.
     */
    private String collectedId;//收藏id---取消收藏时用到
    private boolean canLiked;  //是否可点赞

    private String infoDetail;
    /**
     * Must be non-null before isServiceOpen or isOnService is called; both call size() on it
     * without a null check.
     */
    private List<DoctorInfoService> servicesList; //开通服务的状况
    private List<DoctorComment> commentList;//最新评论
    /**
     * Capitalised field name; its setter assigns it without "this." since the parameter name
     * differs in case.
     */
    private String ChatId;
    private String hospitalLevel;
    private boolean isUnlimitedFreeConsultant;//该医生是否有无限期的免费咨询
    private String evaluationSum;//总共的评分
    /**
     * Only stored and returned here; any check for free tickets in the schedule happens outside
     * this class.
     */
    private List<SchedulingInfo> schedulingInfoList;//显示当日排班列表，判断是否有号源
    private String nextRegNumReleaseTime;//下一次放号的时间
    private String nextHaoYuanDateTime; //下一波号源的时间

    private String nearestNumberDate;//最近一次有号源的日期
    private boolean isPriceGoDown;//是否为降价
    private boolean showNextHaoYuan;//显示下一波号源的时间
    private String appointmentId;//预约服务Id

    private boolean hasAppointmentService; //是否有预约服务

    private List<DoctorDepartment> departmentList;//点击查看他所在的科室

    /**
     * Set directly, not computed from schedulingInfoList or availableRegNum.
     */
    private boolean hasNumber;//指定的医生是否有号源
    /**
     * Compared with BOUND, WAITING and NOT_BIND; the default 0 matches none of them, so all three
     * bind checks return false until a status is set.
     */
    private int bindStatus;

    private boolean showRecommend;//是否显示推荐

    public String getProfessionalDepartmentName() {
        return professionalDepartmentName;
    }

    public void setProfessionalDepartmentName(String professionalDepartmentName) {
        this.professionalDepartmentName = professionalDepartmentName;
    }

    public String getProfessionalDepartmentId() {
        return professionalDepartmentId;
    }

    public void setProfessionalDepartmentId(String professionalDepartmentId) {
        this.professionalDepartmentId = professionalDepartmentId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getTicketPoolName() {
        return ticketPoolName;
    }

    public void setTicketPoolName(String ticketPoolName) {
        this.ticketPoolName = ticketPoolName;
    }

    public int getDoctorType() {
        return doctorType;
    }

    public void setDoctorType(int doctorType) {
        this.doctorType = doctorType;
    }

    public boolean isOpenBind() {
        return openBind;
    }

    public void setOpenBind(boolean openBind) {
        this.openBind = openBind;
    }

    public boolean isInCollection() {
        return isInCollection;
    }

    public void setIsInCollection(boolean isInCollection) {
        this.isInCollection = isInCollection;
    }

    public String getInfoDetail() {
        return infoDetail;
    }

    public void setInfoDetail(String infoDetail) {
        this.infoDetail = infoDetail;
    }

    public boolean isCanLiked() {
        return canLiked;
    }

    public void setCanLiked(boolean canLiked) {
        this.canLiked = canLiked;
    }


    public String getCollectedId() {
        return collectedId;
    }

    public void setCollectedId(String collectedId) {
        this.collectedId = collectedId;
    }

    public List<DoctorComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<DoctorComment> commentList) {
        this.commentList = commentList;
    }

    public List<DoctorInfoService> getServicesList() {
        return servicesList;
    }

    public void setServicesList(List<DoctorInfoService> servicesList) {
        this.servicesList = servicesList;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getPatientCount() {
        return patientCount;
    }

    public void setPatientCount(String patientCount) {
        this.patientCount = patientCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAvailableRegNum() {
        return availableRegNum;
    }

    public void setAvailableRegNum(String availableRegNum) {
        this.availableRegNum = availableRegNum;
    }

    public String getRecommendScore() {
        // Parses the stored text and rounds to a whole number, e.g. "4.6" gives "5"; a missing or
        // empty value gives "" and non-numeric text throws NumberFormatException. The default
        // locale decides the digit format.
        return recommendScore == null || recommendScore.isEmpty() ? "" : String.format("%.0f", Double.valueOf(recommendScore));
    }

    /**
     * Stores the text unchanged, so a non-numeric value is accepted here and only fails later when
     * getRecommendScore parses it.
     */
    public void setRecommendScore(String recommendScore) {
        this.recommendScore = recommendScore;
    }

    public String getProfessionScore() {
        // Same rounding as getRecommendScore, e.g. "89.4" gives "89"; null or empty gives "" and
        // non-numeric text throws.
        return professionScore == null || professionScore.isEmpty() ? "" : String.format("%.0f", Double.valueOf(professionScore));
    }

    public void setProfessionScore(String professionScore) {
        this.professionScore = professionScore;
    }

    public String getDoctorServiceScore() {
        // Same rounding as getRecommendScore; null or empty gives "" and non-numeric text throws.
        return doctorServiceScore == null || doctorServiceScore.isEmpty() ? "" : String.format("%.0f", Double.valueOf(doctorServiceScore));
    }

    public void setDoctorServiceScore(String doctorServiceScore) {
        this.doctorServiceScore = doctorServiceScore;
    }

    /**
     * 指定类型的服务是否可开通（取列表中最后一个匹配的服务）
     */
    public boolean isServiceOpen(int serviceId) {
        // Stays null when no entry has the asked type, which makes the method return false.
        DoctorInfoService infoService = null;
        // The loop never breaks, so the last matching entry wins: with service types [3, 5, 3] and
        // serviceId 3 the entry at index 2 is used.
        for (int i = 0; i < servicesList.size(); i++)
            infoService = serviceId == servicesList.get(i).getServiceType() ? servicesList.get(i) : infoService;
        // True only when a matching entry exists and its isProvide() is true; an empty list gives
        // false.
        return infoService != null && infoService.isProvide() ? true : false;
    }

    /**
     * 指定类型的服务是否已开启（取列表中最后一个匹配的服务）
     */
    public boolean isOnService(int serviceId) {
        // Same search as isServiceOpen, but the result depends on isOnService() instead of
        // isProvide().
        DoctorInfoService infoService = null;
        for (int i = 0; i < servicesList.size(); i++)
            infoService = serviceId == servicesList.get(i).getServiceType() ? servicesList.get(i) : infoService;
        // False when nothing matches, including on an empty list, or when the last matching entry
        // reports it is not on service.
        return infoService != null && infoService.isOnService() ? true : false;
    }

    public void setIsUnlimitedFreeConsultant(boolean isUnlimitedFreeConsultant) {
        this.isUnlimitedFreeConsultant = isUnlimitedFreeConsultant;
    }

    /**
     * Getter named after the field; the matching setter is setIsUnlimitedFreeConsultant.
     */
    public boolean isUnlimitedFreeConsultant() {
        return isUnlimitedFreeConsultant;
    }

    public String getChatId() {
        return ChatId;
    }

    public void setChatId(String chatId) {
        ChatId = chatId;
    }

    public String getEvaluationSum() {
        return evaluationSum;
    }

    public void setEvaluationSum(String evaluationSum) {
        this.evaluationSum = evaluationSum;
    }


    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    // 已经绑定
    public static final int BOUND = 1;
    // 待确认
    public static final int WAITING = 2;
    // 未绑定
    public static final int NOT_BIND = 3;

    //是否绑定名医
    public boolean isDoctorBoundWithPatient() {
        // Only status 1 is bound; WAITING, NOT_BIND and the default 0 all return false.
        return bindStatus == BOUND;
    }

    //是否绑定名医 待确认状态
    public boolean isWaitDoctorConfirm() {
        // True only for status 2.
        return bindStatus == WAITING;
    }

    //是否绑定名医 未绑定状态
    public boolean isDoctorNotBindWithPatient() {
        // True only for status 3, so an unset status of 0 is neither bound nor unbound.
        return bindStatus == NOT_BIND;
    }

    // HK医生
    public static final int TYPE_HK_DOCTOR = 1;
    // 注册医生
    public static final int TYPE_REG_DOCTOR = 2;


    //是否是HK的医生（注册医生 doctorType=2）
    public boolean isHKDoctor() {
        // TYPE_REG_DOCTOR is never checked here; this returns true only when doctorType equals
        // TYPE_HK_DOCTOR.
        return doctorType == TYPE_HK_DOCTOR;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public List<SchedulingInfo> getSchedulingInfoList() {
        return schedulingInfoList;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public void setSchedulingInfoList(List<SchedulingInfo> schedulingInfoList) {
        this.schedulingInfoList = schedulingInfoList;
    }

    public String getNextRegNumReleaseTime() {
        return nextRegNumReleaseTime;
    }

    public void setNextRegNumReleaseTime(String nextRegNumReleaseTime) {
        this.nextRegNumReleaseTime = nextRegNumReleaseTime;
    }

    public String getNextHaoYuanDateTime() {
        return nextHaoYuanDateTime;
    }

    public boolean isHasNumber() {
        return hasNumber;
    }

    public void setHasNumber(boolean hasNumber) {
        this.hasNumber = hasNumber;
    }

    public void setNextHaoYuanDateTime(String nextHaoYuanDateTime) {
        this.nextHaoYuanDateTime = nextHaoYuanDateTime;
    }

    public boolean isShowNextHaoYuan() {
        return showNextHaoYuan;
    }

    public void setShowNextHaoYuan(boolean showNextHaoYuan) {
        this.showNextHaoYuan = showNextHaoYuan;
    }

    public String getNearestNumberDate() {
        return nearestNumberDate;
    }

    public void setNearestNumberDate(String nearestNumberDate) {
        this.nearestNumberDate = nearestNumberDate;
    }

    public boolean isPriceGoDown() {
        return isPriceGoDown;
    }

    /**
     * The setter drops the "is" prefix of the field while the getter keeps it.
     */
    public void setPriceGoDown(boolean isPriceGoDown) {
        this.isPriceGoDown = isPriceGoDown;
    }

    public boolean isHasAppointmentService() {
        return hasAppointmentService;
    }

    public void setHasAppointmentService(boolean hasAppointmentService) {
        this.hasAppointmentService = hasAppointmentService;
    }

    public List<DoctorDepartment> getDepartmentList() {
        return departmentList;
    }

    public void setDepartmentList(List<DoctorDepartment> departmentList) {
        this.departmentList = departmentList;
    }

    public boolean isShowRecommend() {
        return showRecommend;
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    // The oldest version's service order with the doctor (OrderDetailActivity): its price, the date
    // it was bought and the score the patient gave ("" or "0" when none yet).
    private String servicePrice;
    private String serviceDate;
    /**
     * Stored as text, so "" and "0" are separate values that callers must both treat as no score
     * yet.
     */
    private String myScore;

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getMyScore() {
        return myScore;
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    // The oldest version's doctor lists read the same doctor under these names: the id as a number,
    // the icon, title, hospital and department; sourceCount is the tickets still free (registration),
    // doctorScore the grade out of 10 and doctorServicePrice the remote-doctor service fee.
    private int sourceCount;
    /**
     * A separate field, not tied to recommendScore, professionScore or doctorServiceScore, and not
     * rounded on read.
     */
    private String doctorScore;
    private String doctorServicePrice;

    /**
     * Reads doctorId as a number instead of a separate field, so it tracks whatever setDoctorId
     * stored.
     */
    public long getDoctorUserId() {
        try {
            // Long.parseLong throws NumberFormatException for null, empty, non-digit or
            // out-of-range text, e.g. "123" gives 123 while "abc" gives 0.
            return Long.parseLong(doctorId);
        } catch (NumberFormatException e) {
            // Zero stands for any doctorId that is not a valid long; callers cannot tell it apart
            // from a real id of 0.
            return 0;
        }
    }

    public void setDoctorUserId(long doctorUserId) {
        // Replaces doctorId with the decimal text of the number, e.g. 42 becomes "42".
        this.doctorId = String.valueOf(doctorUserId);
    }

    /**
     * Shares iconUrl with getIconUrl, so either setter changes what both getters return.
     */
    public String getDoctorIconUrl() {
        return iconUrl;
    }

    public void setDoctorIconUrl(String doctorIconUrl) {
        this.iconUrl = doctorIconUrl;
    }

    /**
     * Another name for job, the doctor's title.
     */
    public String getDoctorTitleName() {
        return job;
    }

    public void setDoctorTitleName(String doctorTitleName) {
        this.job = doctorTitleName;
    }

    /**
     * Another name for hospitalName.
     */
    public String getDoctorHospital() {
        return hospitalName;
    }

    public void setDoctorHospital(String doctorHospital) {
        this.hospitalName = doctorHospital;
    }

    /**
     * Another name for department, the department name text, not departmentId.
     */
    public String getDoctorDepartment() {
        return department;
    }

    public void setDoctorDepartment(String doctorDepartment) {
        this.department = doctorDepartment;
    }

    /**
     * A separate int, not derived from the availableRegNum text or from schedulingInfoList.
     */
    public int getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }

    public String getDoctorScore() {
        return doctorScore;
    }

    public void setDoctorScore(String doctorScore) {
        this.doctorScore = doctorScore;
    }

    public String getDoctorServicePrice() {
        return doctorServicePrice;
    }

    public void setDoctorServicePrice(String doctorServicePrice) {
        this.doctorServicePrice = doctorServicePrice;
    }

    // The oldest version's names: the registration system's doctor id, and the hospital, department
    // and speciality that hospitalId, departmentId and goodAt hold.
    private long yyghDoctorId;

    /**
     * Its own long field, not linked to doctorId or getDoctorUserId.
     */
    public long getYyghDoctorId() {
        return yyghDoctorId;
    }

    public void setYyghDoctorId(long yyghDoctorId) {
        this.yyghDoctorId = yyghDoctorId;
    }

    public long getDoctorHospitalID() {
        // Null or empty gives 0 and "12" gives 12, but unlike getDoctorUserId nothing catches the
        // exception, so "abc" throws NumberFormatException here.
        return hospitalId == null || hospitalId.isEmpty() ? 0 : Long.parseLong(hospitalId);
    }

    public void setDoctorHospitalID(long doctorHospitalID) {
        // Always writes digits, so setDoctorHospitalID(0) stores "0" rather than an empty value;
        // getHospitalId then returns "0".
        this.hospitalId = String.valueOf(doctorHospitalID);
    }

    public long getDoctorDepartmentID() {
        // Same rule as getDoctorHospitalID: null or empty gives 0 and non-numeric text throws.
        return departmentId == null || departmentId.isEmpty() ? 0 : Long.parseLong(departmentId);
    }

    public void setDoctorDepartmentID(long doctorDepartmentID) {
        // Overwrites departmentId with the number's decimal text, which getDepartmentId then
        // returns.
        this.departmentId = String.valueOf(doctorDepartmentID);
    }

    /**
     * Another name for goodAt, the text describing what the doctor is good at.
     */
    public String getDoctorGoodAtDisease() {
        return goodAt;
    }

    public void setDoctorGoodAtDisease(String doctorGoodAtDisease) {
        this.goodAt = doctorGoodAtDisease;
    }
}
