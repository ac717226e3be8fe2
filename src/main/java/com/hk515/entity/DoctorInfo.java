/*
 * Mutable doctor record that bundles profile text (name, title, hospital, department, icon,
 * description, scores), booking counts, order and renewal flags, service and relationship codes
 * and a prompt message. Every accessor only stores or returns its own field; nothing is derived,
 * validated or shared between instances. Nested interfaces hold the int codes for request type,
 * validation source, payment method, relationship, list type and location attribute. The same
 * names carry different numbers across groups, for example DOC_REGISTER is 0 in RequestDoctorType
 * but 1 in DoctorType, while 2 is DOC_SMART in both RequestDoctorType and Relationship, so a code
 * must be read against the interface it came from.
 */
package com.hk515.entity;

/**
 * 描述：医生信息
 */
public class DoctorInfo {

    /**
     * 医生ID
     */
    private long doctorUserId;
    /**
     * 医生签约费用
     */
    private String SupplieNumber;
    /**
     * 医生姓名
     */
    private String doctorName;

    /**
     * 预约挂号医生ID
     */
    private long yyghDoctorId;
    /**
     * 医生头像
     */
    private String doctorIconUrl;

    /**
     * 医生职务
     */
    private String doctorTitleName;
    /**
     * 医生医院
     */
    private String doctorHospital;
    /**
     * 剩余可约号数
     */
    private int remainPlaces;
    /**
     * 医生科室
     */
    private String doctorDepartment;
    /**
     * 医生介绍
     */
    private String doctorDescription;
    /**
     * 医生擅长
     */
    private String doctorGoodAtDisease;
    /**
     * 评分
     */
    private String doctorScore;

    /**
     * 科室外键
     */
    private long doctorDepartmentID;

    /**
     * 医院外键
     */
    private long doctorHospitalID;

    /**
     * 服务价格
     */
    private String doctorServicePrice;

    /**
     * 号源数
     */
    private int sourceCount;

    /**
     * 患者管理数量
     */
    private int patientMangeCount;

    /**
     * 服务日期
     */
    private String serviceDate;
    /**
     * 是否已下单
     */
    private boolean isHasOrdered;

    /**
     * 下单界面是否显示问答按钮
     */
    private boolean isShowQuestionBtn;
    /**
     * 是否可以续费
     */
    private boolean isRenew;

    /** 剩余服务时间(天) */
    private int remainServiceDay;
    /** 我的评分 */
    private String myScore;

    /** 服务类型 */
    private int doctorServiceType;

    /** 医患关系 */
    private int doctorPatientRelationship;

    /** 最近一次购买服务的类型 */
    private int lastBoughtServiceType;

    /** 提示的内容 */
    private String promptMessage;

    /** 续费按钮是否变红 */
    private boolean renewButtonIsRed;
    /**
     * 医生类型，取值见 {@link DoctorType}
     */
    private int doctorType;

    /**
     * 
     * 描述：续费按钮是否变红
     */
    public boolean isRenewButtonIsRed() {
        // Defaults to false for a new instance.
        return renewButtonIsRed;
    }

    /**
     * 
     * 描述： 续费按钮是否变红
     */
    public void setRenewButtonIsRed(boolean renewButtonIsRed) {
        this.renewButtonIsRed = renewButtonIsRed;
    }

    /**
     * 描述：获取提示的内容
     */
    public String getPromptMessage() {
        // No initializer here, so this is null until set, unlike the same-named field in
        // ChatReturnDataInfo, which starts from a default text.
        return promptMessage;
    }

    /**
     * 描述：设置提示的内容
     */
    public void setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    /**
     * 描述：获取最近一次购买服务的类型
     */
    public int getLastBoughtServiceType() {
        // Int code with no range check; 0 until set.
        return lastBoughtServiceType;
    }

    /**
     * 描述：设置最近一次购买服务的类型
     */
    public void setLastBoughtServiceType(int lastBoughtServiceType) {
        this.lastBoughtServiceType = lastBoughtServiceType;
    }

    /**
     * 描述：请求的医生类型
     */
    public interface RequestDoctorType {
        /** 问诊 */
        public final static int DOC_REGISTER = 0;
        /** 远程 */
        public final static int DOC_REMOTE = 1;
        /** 智能 */
        public final static int DOC_SMART = 2;
    }

    /**
     * 描述：获取签约费用
     */
    public String getSupplieNumber() {
        // The fee is held as a String, so it is returned exactly as set and is never parsed or
        // checked as a number.
        return SupplieNumber;
    }

    /**
     * 描述：设置签约费用
     */
    public void setSupplieNumber(String supplieNumber) {
        // No trim or null check; an empty or null string is stored as given.
        this.SupplieNumber = supplieNumber;
    }

    /**
     * 描述：发送验证信息的来源
     */
    public interface SendValidateSource {
        /** 普通发送 */
        public final static int COMMON = 1;
        /** 二维码请求 */
        public final static int QRCODE = 2;
    }

    /**
     * 描述：第三方支付方式
     */
    public interface ThirdPartyPaymentType {
        /** WAP支付方式-支付宝 */
        public final static int Alipay_WAP = 0;
        /** WAP支付方式-银联 */
        public final static int UnionPay_WAP = 1;

        /** APP支付方式-支付宝 */
        public final static int Alipay_APP = 4;
    }

    /**
     * 描述：剩余可约号数
     */
    public int getRemainPlaces() {
        // Any int is kept, including zero and negative numbers; the count is not tied to
        // sourceCount.
        return remainPlaces;
    }

    /**
     * 描述：设置剩余可约号数
     */
    public void setRemainPlaces(int remainPlaces) {
        this.remainPlaces = remainPlaces;
    }

    public long getDoctorDepartmentID() {
        return doctorDepartmentID;
    }

    public void setDoctorDepartmentID(long doctorDepartmentID) {
        // Hospital and department are each stored twice, as a name and as an id; every setter
        // changes only its own field, so a caller that updates one must update the other to keep
        // them matching.
        this.doctorDepartmentID = doctorDepartmentID;
    }

    public long getDoctorHospitalID() {
        return doctorHospitalID;
    }

    public void setDoctorHospitalID(long doctorHospitalID) {
        this.doctorHospitalID = doctorHospitalID;
    }

    public String getDoctorServicePrice() {
        // Price is text like the fee and score fields, so its formatting is whatever the caller
        // supplied.
        return doctorServicePrice;
    }

    public void setDoctorServicePrice(String doctorServicePrice) {
        this.doctorServicePrice = doctorServicePrice;
    }

    public int getSourceCount() {
        // Default 0; separate from remainPlaces and patientMangeCount, each set on its own.
        return sourceCount;
    }

    public void setSourceCount(int sourceCount) {
        this.sourceCount = sourceCount;
    }

    public long getDoctorUserId() {
        // doctorUserId and yyghDoctorId are separate longs; neither is derived from the other and
        // both start at 0.
        return doctorUserId;
    }

    public void setDoctorUserId(long doctorUserId) {
        this.doctorUserId = doctorUserId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorIconUrl() {
        return doctorIconUrl;
    }

    public void setDoctorIconUrl(String doctorIconUrl) {
        this.doctorIconUrl = doctorIconUrl;
    }

    public String getDoctorTitleName() {
        return doctorTitleName;
    }

    public void setDoctorTitleName(String doctorTitleName) {
        this.doctorTitleName = doctorTitleName;
    }

    public String getDoctorHospital() {
        return doctorHospital;
    }

    public void setDoctorHospital(String doctorHospital) {
        this.doctorHospital = doctorHospital;
    }

    public String getDoctorDepartment() {
        return doctorDepartment;
    }

    public void setDoctorDepartment(String doctorDepartment) {
        this.doctorDepartment = doctorDepartment;
    }

    public String getDoctorGoodAtDisease() {
        return doctorGoodAtDisease;
    }

    public void setDoctorGoodAtDisease(String doctorGoodAtDisease) {
        this.doctorGoodAtDisease = doctorGoodAtDisease;
    }

    public String getDoctorScore() {
        return doctorScore;
    }

    public void setDoctorScore(String doctorScore) {
        this.doctorScore = doctorScore;
    }
    
    public String getDoctorDescription() {
        return doctorDescription;
    }

    public void setDoctorDescription(String doctorDescription) {
        this.doctorDescription = doctorDescription;
    }

    /**
     * @return the patientMangeCount
     */
    public int getPatientMangeCount() {
        return patientMangeCount;
    }

    /**
     * @param patientMangeCount the patientMangeCount to set
     */
    public void setPatientMangeCount(int patientMangeCount) {
        this.patientMangeCount = patientMangeCount;
    }

    /**
     * @return the isHasOrdered
     */
    public boolean isHasOrdered() {
        // Field isHasOrdered maps to the bean property hasOrdered through isHasOrdered and
        // setHasOrdered.
        return isHasOrdered;
    }

    /**
     * @param isHasOrdered the isHasOrdered to set
     */
    public void setHasOrdered(boolean isHasOrdered) {
        this.isHasOrdered = isHasOrdered;
    }

    /**
     * @return the isShowQuestionBtn
     */
    public boolean isShowQuestionBtn() {
        // Same naming pattern: the bean property is showQuestionBtn, read by isShowQuestionBtn.
        return isShowQuestionBtn;
    }

    /**
     * @param isShowQuestionBtn the isShowQuestionBtn to set
     */
    public void setShowQuestionBtn(boolean isShowQuestionBtn) {
        this.isShowQuestionBtn = isShowQuestionBtn;
    }

    /**
     * @return the yyghDoctorId
     */
    public long getYyghDoctorId() {
        return yyghDoctorId;
    }

    /**
     * @param yyghDoctorId the yyghDoctorId to set
     */
    public void setYyghDoctorId(long yyghDoctorId) {
        // Plain setter; setting it does not change doctorUserId.
        this.yyghDoctorId = yyghDoctorId;
    }

    /**
     * @return the serviceDate
     */
    public String getServiceDate() {
        // The date is held as a String in whatever format the caller uses; no parsing happens
        // here.
        return serviceDate;
    }

    /**
     * @param serviceDate the serviceDate to set
     */
    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    /**
     * @return the isRenew
     */
    public boolean isRenew() {
        // Bean property renew, from isRenew and setRenew; false until set.
        return isRenew;
    }

    /**
     * @param isRenew the isRenew to set
     */
    public void setRenew(boolean isRenew) {
        this.isRenew = isRenew;
    }

    /**
     * @return the remainServiceDay
     */
    public int getRemainServiceDay() {
        // A count of days; 0 for a new instance, and the class does not count it down.
        return remainServiceDay;
    }

    /**
     * @param remainServiceDay the remainServiceDay to set
     */
    public void setRemainServiceDay(int remainServiceDay) {
        this.remainServiceDay = remainServiceDay;
    }

    /**
     * @return the myScore
     */
    public String getMyScore() {
        // Score is text like doctorScore; the two are independent fields.
        return myScore;
    }

    /**
     * @param myScore the myScore to set
     */
    public void setMyScore(String myScore) {
        this.myScore = myScore;
    }

    /**
     * @return the doctorServiceType
     */
    public int getDoctorServiceType() {
        // Int code; DoctorServiceType in this package lists 0 to 4 with 0 as no service, matching
        // this field's default, but nothing here rejects other values.
        return doctorServiceType;
    }

    /**
     * @param doctorServiceType the doctorServiceType to set
     */
    public void setDoctorServiceType(int doctorServiceType) {
        this.doctorServiceType = doctorServiceType;
    }

    /**
     * @return the doctorPatientRelationship
     */
    public int getDoctorPatientRelationship() {
        // The Relationship interface below gives codes 0 to 4 under the same label; the default 0
        // equals Relationship.NONE.
        return doctorPatientRelationship;
    }

    /**
     * @param doctorPatientRelationship the doctorPatientRelationship to set
     */
    public void setDoctorPatientRelationship(int doctorPatientRelationship) {
        this.doctorPatientRelationship = doctorPatientRelationship;
    }

    /**
     * 描述：医患关系
     */
    public interface Relationship {
        /** 未建立关系 */
        public final static int NONE = 0;
        /** 远程 */
        public final static int DOC_REMOTE = 1;
        /** 云问诊 */
        public final static int DOC_SMART = 2;
        /** 过号 */
        public final static int PATIENT_PASS = 3;
        /** 门诊 */
        public final static int DOC_ONDUTY = 4;
    }

    /**
     * 描述：推荐列表对应类型
     */
    public interface DoctorType {
        /** 问诊 */
        public static final int DOC_REGISTER = 1;
        /** 远程和云问诊 */
        public static final int DOC_REMOTEANDSMART = 2;
        /** 问诊和云问诊 */
        public static final int DOC_REGISTERANDSMART = 3;
    }
    /**
     * 描述：根据定位ID提供对应服务
     */
    public interface LocationAttributeID {
        /** 远程服务 */
        public static final int RECOMMEND_REMOTE = 7;
        /** 云问诊服务 */
        public static final int RECOMMEND_SMART = 9;
    }

    /**
     * 获取doctorType
     */
    public int getDoctorType() {
        // By the field's link the codes are DoctorType's 1 to 3; a new instance holds 0, which is
        // none of them.
        return doctorType;
    }

    /**
     * 描述：设置doctorType
     */
    public void setDoctorType(int doctorType) {
        // Stores any int, including values outside DoctorType.
        this.doctorType = doctorType;
    }

    /** 预约挂号记录ID */
    private long recordID;

    /**
     * @return the recordID
     */
    public long getRecordID() {
        // Declared after the nested interfaces but an ordinary field like the rest; 0 until set.
        return recordID;
    }

    /**
     * @param recordID the recordID to set
     */
    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }
}
