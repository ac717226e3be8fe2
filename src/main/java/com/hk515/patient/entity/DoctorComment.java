/*
 * Holds one review of a doctor as a serializable bean of string fields with paired accessors and
 * no logic. Each value, the score included, stays as the string it was set with.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 医生评价
 */
public class DoctorComment implements Serializable {
    private String commentId;
    /**
     * Stored exactly as given, because this class does no masking or formatting of the number.
     */
    private String commentPhone; // 评价人手机
    private String commentDate;
    /**
     * A String, not a number, and nothing here parses it, so sorting or averaging needs the caller
     * to convert it and handle non-numeric text.
     */
    private String score; // 综合评分
    /**
     * Kept alongside score, and this class derives neither one from the other.
     */
    private String totalScoreContent;
    private String commentContent;
    private String commentType; // 服务类型名称

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentPhone() {
        return commentPhone;
    }

    public void setCommentPhone(String commentPhone) {
        this.commentPhone = commentPhone;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTotalScoreContent() {
        return totalScoreContent;
    }

    public void setTotalScoreContent(String totalScoreContent) {
        this.totalScoreContent = totalScoreContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }
}
