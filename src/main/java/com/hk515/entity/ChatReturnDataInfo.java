/*
 * Mutable result of a chat check telling the screen whether sending is allowed, which prompt type
 * and text to show, whether the grade dialog and order link appear, and the doctor's service type,
 * relationship and last bought service. Field initializers give each new instance its starting
 * state: sending off, dialog and link hidden, prompt type 1 and the default prompt text from
 * ErrorMessages; each setter then overwrites one field with no checks.
 */
package com.hk515.entity;

import com.hk515.util.ErrorMessages;

/**
 * No constructor is declared, so the implicit one leaves the field initializers below as the only
 * defaults.
 */
public class ChatReturnDataInfo {

    /**
     * 是否可以发送信息
     */
    private boolean canSendMessage = false;
    /**
     * 提示消息类型
     */
    private int promptMessageType = 1;
    /**
     * 是否显示评分对话框
     */
    private boolean showGradeDialog = false;

    /** popwindow类型 */
    public interface ToastType {
        /** 普通提示框 */
        public final static int COMMOM_FRAME = 1;
        /** 下单提示框 */
        public final static int ORDER_FRAME = 2;
    }

    /** 进入类型 */
    public interface EnterType {
        /** 大咨询列表 */
        public final static int QUESTIONANDASK_LIST = 0;
        /** 远程 */
        public final static int REMOTE_LIST = 1;
        /** 智能 */
        public final static int SMART_LIST = 2;
        /** 门诊 */
        public final static int ONDUTY_LIST = 3;
    }

    /**
     * 是否显示下单的链接
     */
    private boolean showOrderLink = false;
    /**
     * 提示消息内容
     */
    private String promptMessage = ErrorMessages.DEFAULT_PROMPT_MESSAGE;

    /**
     * 医生类型
     */
    private int doctorServiceType;
    /**
     * 医患关系
     */
    private int doctorPatientRelationship;
    /**
     * 已购服务类型
     */
    private int lastBoughtServiceType;

    /**
     * 描述：获取已购买的服务
     */
    public int getLastBoughtServiceType() {
        // Defaults to 0 until the setter runs.
        return lastBoughtServiceType;
    }

    /**
     * 描述：设置已购服务类型
     */
    public void setLastBoughtServiceType(int lastBoughtServiceType) {
        this.lastBoughtServiceType = lastBoughtServiceType;
    }

    /**
     * 描述：获取提示消息内容
     */
    public String getPromptMessage() {
        return promptMessage;
    }

    /**
     * 描述：设置提示消息内容
     */
    public void setPromptMessage(String promptMessage) {
        // Null is accepted and replaces the default text; nothing here restores the ErrorMessages
        // default afterwards.
        this.promptMessage = promptMessage;
    }

    /**
     * 描述：获取是否可以发送
     */
    public boolean isCanSendMessage() {
        return canSendMessage;
    }

    /**
     * 描述：设置是否可以发送
     */
    public void setCanSendMessage(boolean canSendMessage) {
        this.canSendMessage = canSendMessage;
    }

    /**
     * 描述：获取提示消息类型
     */
    public int getPromptMessageType() {
        // Starts at 1, the same number as ToastType.COMMOM_FRAME; any int passed to the setter is
        // kept.
        return promptMessageType;
    }

    /**
     * 描述：设置提示消息类型
     */
    public void setPromptMessageType(int promptMessageType) {
        this.promptMessageType = promptMessageType;
    }

    /**
     * 描述：获取是否显示评分对话框
     */
    public boolean isShowGradeDialog() {
        return showGradeDialog;
    }

    /**
     * 描述：设置是否显示评分对话框
     */
    public void setShowGradeDialog(boolean showGradeDialog) {
        this.showGradeDialog = showGradeDialog;
    }

    /**
     * 描述：获取是否显示下单链接
     */
    public boolean isShowOrderLink() {
        return showOrderLink;
    }

    /**
     * 描述：设置否显示下单链接
     */
    public void setShowOrderLink(boolean showOrderLink) {
        this.showOrderLink = showOrderLink;
    }

    public int getDoctorServiceType() {
        // Int fields without an initializer start at 0, which is the number
        // DoctorServiceType.DOC_NULL uses.
        return doctorServiceType;
    }

    public void setDoctorServiceType(int doctorServiceType) {
        this.doctorServiceType = doctorServiceType;
    }

    public int getDoctorPatientRelationship() {
        // Defaults to 0, the number DoctorInfo.Relationship.NONE uses.
        return doctorPatientRelationship;
    }

    public void setDoctorPatientRelationship(int doctorPatientRelationship) {
        this.doctorPatientRelationship = doctorPatientRelationship;
    }

}
