/*
 * Describes where a tap should lead: a type code from SwitchType, an extra id, a target URL and
 * free extra data, plus the fields needed to show a share action. Every member is a plain field
 * with a getter and setter, no checks and no link between them, so callers decide which fields
 * matter for each type. Unset strings stay null, switchType starts at 0, which is not one of the
 * SwitchType constants, and the share icon flag starts false.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 跳转字段
 * ExtraId 为跳转功能的数据Id或者其他数据
 * Url跳转的webView或者其他跳转的Url
 * SwitchType跳转类型
 */
public class SwitchInfo implements Serializable {
    /**
     * 跳转类型
     */
    private int switchType;
    /**
     * 跳转额外字段
     */
    private String switchExtraId;
    /**
     * 跳转Url
     */
    private String switchUrl;

    /*
    下面的字段是分享功能需要的。
     */
    private boolean isShowShareIcon;
    /**
     * Read together with shareSummary and shareTitle; none of them is checked against
     * isShowShareIcon.
     */
    private String shareImage;
    private String shareSummary;
    private String shareTitle;

    /**
     * Free text, separate from switchExtraId; nothing here parses it.
     */
    private String extraData;

    public boolean isShowShareIcon() {
        return isShowShareIcon;
    }

    /**
     * The field is named isShowShareIcon but the accessors drop the Is prefix, unlike the setIsX
     * setters in the other entities.
     */
    public void setShowShareIcon(boolean showShareIcon) {
        isShowShareIcon = showShareIcon;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public void setShareSummary(String shareSummary) {
        this.shareSummary = shareSummary;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public int getSwitchType() {
        return switchType;
    }

    public void setSwitchType(int switchType) {
        this.switchType = switchType;
    }

    public String getSwitchExtraId() {
        return switchExtraId;
    }

    public void setSwitchExtraId(String switchExtraId) {
        this.switchExtraId = switchExtraId;
    }

    public String getSwitchUrl() {
        return switchUrl;
    }

    public void setSwitchUrl(String switchUrl) {
        this.switchUrl = switchUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /*
    跳转类型
     */

    public interface SwitchType {
        /**
         * Codes are plain ints, mostly in the 200s, with SWITCH_WEB at 9999; any int can still be
         * stored in switchType, so a value not listed here matches no constant.
         */
        int SWITCH_WAP = 200;//跳WebView
        int SWITCH_DOCTOR_COMMUNICATION = 201;//医患沟通
        int SWITCH_TREATMENT_ASSISTANT = 203;//就诊助手
        int SWITCH_HEALTH_INFOMATION = 204;//健康资讯
        int SWITCH_SMART_HOSPITAL = 205;//智慧医院
        int SWITCH_DOCTOR_HOMEPAGE = 211; // 医生主页
        int SWITCH_HOSPITAL_HOMEPAGE = 212;//医院主页
        int SWITCH_REGISTRATION_ORDER = 213;//挂号订单
        int SWITCH_PAYMENT = 214; //门诊缴费
        int SWITCH_INSPECTION = 215; //检查/检验
        int SWITCH_IN_HOS = 216; //住院办理
        int SWITCH_LINE_UP = 217; //我的排队
        int SWITCH_HOMEPAGE_MINE = 217;//个人中心
        int SWITCH_VERSION_UPDATE = 299;//app版本升级
        int SWITCH_WEB = 9999;//打开浏览器
    }
}
