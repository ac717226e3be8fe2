/*
 * Holds one order comment: the condition, a service score and a professional score as ints, the
 * comment text and its time as a string. It is a Serializable bean with no checks, so score ranges
 * are up to the caller.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

public class OrderComment implements Serializable {
    private String clinicDisease;//病症
    private int serviceScore;
    private int professionalScore;
    private String commentContent;
    /**
     * Starts with a capital, so the setter assigns it without this.
     */
    private String OrderCommentTime;

    public String getClinicDisease() {
        return clinicDisease;
    }

    public void setClinicDisease(String clinicDisease) {
        this.clinicDisease = clinicDisease;
    }

    public int getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(int serviceScore) {
        this.serviceScore = serviceScore;
    }

    public int getProfessionalScore() {
        return professionalScore;
    }

    public void setProfessionalScore(int professionalScore) {
        this.professionalScore = professionalScore;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getOrderCommentTime() {
        return OrderCommentTime;
    }

    public void setOrderCommentTime(String orderCommentTime) {
        OrderCommentTime = orderCommentTime;
    }
}
