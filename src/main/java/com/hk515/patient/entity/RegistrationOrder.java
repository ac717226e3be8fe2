/*
 * Holds one registration order as a serializable record: order identifiers, doctor and patient
 * details, fees, payment and refund flags, the texts of a first and a second status step, reminder
 * text, scan code and queue data. Nearly every member is a getter and setter pair with no checks,
 * so whatever a caller stores is returned unchanged, and unset fields keep Java defaults (null, 0,
 * false). The only derived value is getEndTimeMillis, which turns the payment deadline string into
 * epoch milliseconds. The nested Status interface lists the integer order states.
 */
package com.hk515.patient.entity;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.DateUtils;

import java.io.Serializable;

public class RegistrationOrder implements Serializable {
    private String orderId;
    private String reservationNum;
    /**
     * Java serialization of an order also writes the nested doctorInfo, orderComment and scanCode
     * objects, so each non-null one must itself be serializable; ScanCode is.
     */
    private OrderDoctor doctorInfo;
    /**
     * The Status constants run from 1 to 21, so a newly built order with orderStatus 0 matches
     * none of them until a setter stores a code.
     */
    private int orderStatus;
    /**
     * Kept as text; getEndTimeMillis is the only member that turns it into a number, and it falls
     * back to the current time when it is empty.
     */
    private String orderPayEndTime;
    private String createTime;
    /**
     * Paired with statusTitle and statusDetail, while isSecondStatusChanged pairs with its own
     * time, title and detail, so two status steps can be held at once; the booleans default to
     * false until set.
     */
    private boolean isStatusChanged;
    private String statusTitle;
    private String statusDetail;
    private boolean isSecondStatusChanged;
    private String secondStatusTime;
    private String secondStatusTitle;
    private String secondStatusDetail;
    private String orderStatusName;
    private boolean isSupportRefund;
    private boolean hasPayed;
    private boolean hasCommented;
    private OrderComment orderComment;
    private String seeDoctorNeedKnowUrl;
    private boolean isHavaDoctorRemind;
    private String doctorRemindTitle;
    private String doctorRemindContent;
    private boolean isNeedCountdown;
    private String doctorRemindLocation;
    private String patientName;
    private String patientCard;
    private String patientCardType;
    private String patientTime;
    /**
     * The fee is held twice: patientFee as display text and patientFeePay as a number, and nothing
     * here keeps the two in step.
     */
    private String patientFee;
    /**
     * Boxed Double, so it stays null until set, unlike the primitive fields; unboxing a null
     * result into a double throws NullPointerException.
     */
    private Double patientFeePay;
    /**
     * A null scanCode and one whose type is zero are different states; only the second can answer
     * isNotExsits.
     */
    private ScanCode scanCode;
    private String offerNumPassword;
    private String payedWay;
    private String treatmentAddress;
    private boolean isPayToOfferNumber;
    private String queueNumber;
    private String patientId;
    private String treatmentGuidelines;
    private String invoiceNumber;
    // 是否使用了医保支付（false：表示未使用医保支付）
    private boolean IsMedicalInsurancePay;

    /**
     * Separate from orderStatusName; both are free text set by callers, and neither is derived
     * from orderStatus here.
     */
    private String realStatusName;
    /**
     * Stored as a string with no parsing, unlike orderPayEndTime, which getEndTimeMillis converts.
     */
    private String statusChangeTime;

    public String getRealStatusName() {
        return realStatusName;
    }

    public void setRealStatusName(String realStatusName) {
        this.realStatusName = realStatusName;
    }

    public OrderDoctor getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(OrderDoctor doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public String getPatientTime() {
        return patientTime;
    }

    public void setPatientTime(String patientTime) {
        this.patientTime = patientTime;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientCard() {
        return patientCard;
    }

    public void setPatientCard(String patientCard) {
        this.patientCard = patientCard;
    }

    public String getPatientCardType() {
        return patientCardType;
    }

    public void setPatientCardType(String patientCardType) {
        this.patientCardType = patientCardType;
    }

    public String getReservationNum() {
        return reservationNum;
    }

    public void setReservationNum(String reservationNum) {
        this.reservationNum = reservationNum;
    }

    public String getPatientFee() {
        return patientFee;
    }

    public void setPatientFee(String patientFee) {
        this.patientFee = patientFee;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isNeedCountdown() {
        return isNeedCountdown;
    }

    /**
     * Setters for the boolean flags use the setIsX form while their readers are isX(), so any tool
     * that matches accessors by name has to accept that pairing.
     */
    public void setIsNeedCountdown(boolean isNeedCountdown) {
        this.isNeedCountdown = isNeedCountdown;
    }

    public String getOrderPayEndTime() {
        return orderPayEndTime;
    }

    public void setOrderPayEndTime(String orderPayEndTime) {
        this.orderPayEndTime = orderPayEndTime;
    }

    /**
     * Accepts null, which clears the numeric fee again.
     */
    public void setPatientFeePay(Double patientFeePay) {
        this.patientFeePay = patientFeePay;
    }

    public Double getPatientFeePay() {
        return patientFeePay;
    }

    /**
     * The reader for this flag, isSupportRefund, sits further down with the other readers.
     */
    public void setIsSupportRefund(boolean isSupportRefund) {
        this.isSupportRefund = isSupportRefund;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatusChangeTime() {
        return statusChangeTime;
    }

    public void setStatusChangeTime(String statusChangeTime) {
        this.statusChangeTime = statusChangeTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isStatusChanged() {
        return isStatusChanged;
    }

    public void setIsStatusChanged(boolean isStatusChanged) {
        this.isStatusChanged = isStatusChanged;
    }

    public String getStatusTitle() {
        return statusTitle;
    }

    public void setStatusTitle(String statusTitle) {
        this.statusTitle = statusTitle;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public boolean isSecondStatusChanged() {
        return isSecondStatusChanged;
    }

    public void setIsSecondStatusChanged(boolean isSecondStatusChanged) {
        this.isSecondStatusChanged = isSecondStatusChanged;
    }

    public String getSecondStatusTime() {
        return secondStatusTime;
    }

    public void setSecondStatusTime(String secondStatusTime) {
        this.secondStatusTime = secondStatusTime;
    }

    public String getSecondStatusTitle() {
        return secondStatusTitle;
    }

    public void setSecondStatusTitle(String secondStatusTitle) {
        this.secondStatusTitle = secondStatusTitle;
    }

    public String getSecondStatusDetail() {
        return secondStatusDetail;
    }

    public void setSecondStatusDetail(String secondStatusDetail) {
        this.secondStatusDetail = secondStatusDetail;
    }

    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    public boolean isSupportRefund() {
        return isSupportRefund;
    }

    public boolean isHasPayed() {
        return hasPayed;
    }

    public void setHasPayed(boolean hasPayed) {
        this.hasPayed = hasPayed;
    }

    public boolean isHasCommented() {
        return hasCommented;
    }

    public void setHasCommented(boolean hasCommented) {
        this.hasCommented = hasCommented;
    }

    public OrderComment getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(OrderComment orderComment) {
        this.orderComment = orderComment;
    }

    public String getSeeDoctorNeedKnowUrl() {
        return seeDoctorNeedKnowUrl;
    }

    public void setSeeDoctorNeedKnowUrl(String seeDoctorNeedKnowUrl) {
        this.seeDoctorNeedKnowUrl = seeDoctorNeedKnowUrl;
    }

    public boolean isHavaDoctorRemind() {
        return isHavaDoctorRemind;
    }

    public void setIsHavaDoctorRemind(boolean isHavaDoctorRemind) {
        this.isHavaDoctorRemind = isHavaDoctorRemind;
    }

    public String getDoctorRemindTitle() {
        return doctorRemindTitle;
    }

    public void setDoctorRemindTitle(String doctorRemindTitle) {
        this.doctorRemindTitle = doctorRemindTitle;
    }

    public String getDoctorRemindContent() {
        return doctorRemindContent;
    }

    public void setDoctorRemindContent(String doctorRemindContent) {
        this.doctorRemindContent = doctorRemindContent;
    }

    public String getDoctorRemindLocation() {
        return doctorRemindLocation;
    }

    public void setDoctorRemindLocation(String doctorRemindLocation) {
        this.doctorRemindLocation = doctorRemindLocation;
    }

    /**
     * When StringUtils.isEmpty reports orderPayEndTime empty, the current clock time is returned,
     * so a caller that subtracts System.currentTimeMillis() gets about 0 ms left; otherwise
     * DateUtils.parseToMillis converts the string, so it must be in a format that method accepts.
     * Each call reads the clock again, so two calls on an order with no deadline give different
     * values.
     */
    public long getEndTimeMillis() {
        return StringUtils.isEmpty(orderPayEndTime) ? System.currentTimeMillis() : DateUtils.parseToMillis(orderPayEndTime);
    }

    public ScanCode getScanCode() {
        return scanCode;
    }

    public void setScanCode(ScanCode scanCode) {
        this.scanCode = scanCode;
    }

    public String getOfferNumPassword() {
        return offerNumPassword;
    }

    public void setOfferNumPassword(String offerNumPassword) {
        this.offerNumPassword = offerNumPassword;
    }

    public String getPayedWay() {
        return payedWay;
    }

    public void setPayedWay(String payedWay) {
        this.payedWay = payedWay;
    }

    public String getTreatmentAddress() {
        return treatmentAddress;
    }

    public void setTreatmentAddress(String treatmentAddress) {
        this.treatmentAddress = treatmentAddress;
    }

    public boolean isPayToOfferNumber() {
        return isPayToOfferNumber;
    }

    public void setIsPayToOfferNumber(boolean isPayToOfferNumber) {
        this.isPayToOfferNumber = isPayToOfferNumber;
    }

    public String getQueueNumber() {
        return queueNumber;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public String getTreatmentGuidelines() {
        return treatmentGuidelines;
    }

    public void setTreatmentGuidelines(String treatmentGuidelines) {
        this.treatmentGuidelines = treatmentGuidelines;
    }

    public boolean isMedicalInsurancePay() {
        return IsMedicalInsurancePay;
    }

    public void setIsMedicalInsurancePay(boolean medicalInsurancePay) {
        IsMedicalInsurancePay = medicalInsurancePay;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * 挂号订单状态码
     */
    public interface Status {
        int appointmentIn = 1;
        int failure = 2;
        int sucWaitPay = 3;
        int sucWaitRec = 4;
        int sucWaitSeeDoc = 5;
        int waitSeeDocIn = 6;
        int waitSeeDocPayFailAndNotCancel = 7;
        int waitSeeDocPaySuc = 8;
        int waitSeeDocRefundSuc = 9;
        int waitSeeDocRefundFail = 10;
        int cancelledPayFailAuCancelAndRefund = 11;
        int cancel = 12;
        int cancelAndRefundIn = 13;
        int cancelAndRefundSuc = 14;
        int cancelAndRefundFail = 15;
        int stopScheduleNotRefund = 16;
        int stopScheduleRefundIn = 17;
        int stopScheduleRefundSuc = 18;
        int stopScheduleRefundFail = 19;
        int alreadySeeDoctor = 20;
        int breakPromise = 21;
    }
}
