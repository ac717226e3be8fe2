package com.hk515.entity;

/**
 * Plain holder with no validation; IDs default to 0 and strings to null until set.
 */
public class ComplainInfo {

    /**
     * 投诉建议ID
     */
    private long complaintID;
    /**
     * 用户名
     */
    private String realName;
    /**
     * 用户ID
     */
    private long userID;
    /**
     * 投诉建议内容
     */
    private String complaintsContent;
    /**
     * 投诉建议类型
     */
    private int sendType;
    /**
     * 投诉建议日期
     */
    private String createDate;

    /**
     * @return the complaintID
     */
    public long getComplaintID() {
        // 0 until set, so 0 cannot be told apart from an unset ID here.
        return complaintID;
    }

    /**
     * @param complaintID the complaintID to set
     */
    public void setComplaintID(long complaintID) {
        this.complaintID = complaintID;
    }

    /**
     * @return the complaintsContent
     */
    public String getComplaintsContent() {
        return complaintsContent;
    }

    /**
     * @param complaintsContent the complaintsContent to set
     */
    public void setComplaintsContent(String complaintsContent) {
        this.complaintsContent = complaintsContent;
    }

    /**
     * @return the createDate
     */
    public String getCreateDate() {
        // Kept as text; no date format is parsed or checked.
        return createDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * @return the realName
     */
    public String getRealName() {
        return realName;
    }

    /**
     * @param realName the realName to set
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * @return sendType
     */
    public int getSendType() {
        // Any int is accepted; no constants for complaint types are defined in this class.
        return sendType;
    }

    /**
     * @param sendType the sendType to set
     */
    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    /**
     * @return the userID
     */
    public long getUserID() {
        return userID;
    }

    /**
     * @param userID the userID to set
     */
    public void setUserID(long userID) {
        this.userID = userID;
    }

}
