/*
 * Carries a hospital notice push message. It adds time, title, content, a numeric message type, a
 * detail id and city, treatment-card and patient-relation ids to whatever PushMessage holds. Each
 * field is stored and returned exactly as given, with no validation.
 */
package com.hk515.patient.entity;

/**
 * 医院通知推送消息
 */
public class HospitalMessage extends PushMessage {
    private String time;
    private String title;
    private String content;
    /**
     * A primitive int, so an unset type reads as 0; this class does not define what each number
     * means.
     */
    private int hospatalMessageType; // 消息类型
    /**
     * Kept as text like the other ids here, so ids are compared as strings, not numbers.
     */
    private String eventId; // 详情ID
    private String cityId;
    private String treatmentCardId;
    private String ofPatientRelationId;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reflection-based mapping sees this property as hospatalMessageType exactly as written, so
     * any source data must use that same name to fill it.
     */
    public int getHospatalMessageType() {
        return hospatalMessageType;
    }

    public void setHospatalMessageType(int hospatalMessageType) {
        this.hospatalMessageType = hospatalMessageType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTreatmentCardId() {
        return treatmentCardId;
    }

    public void setTreatmentCardId(String treatmentCardId) {
        this.treatmentCardId = treatmentCardId;
    }

    public String getOfPatientRelationId() {
        return ofPatientRelationId;
    }

    public void setOfPatientRelationId(String ofPatientRelationId) {
        this.ofPatientRelationId = ofPatientRelationId;
    }
}
