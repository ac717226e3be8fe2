/*
 * Carries one banner or pop-up advert: the image to show, the button label and the jump target, as
 * plain fields with paired accessors and no logic.
 */
package com.hk515.patient.entity;

/**
 * 轮播/弹窗广告项：图片、按钮文字和点击后的跳转信息
 */
public class AdvInfo {
    private String advId;
    private String imgUrl;
    private String btnText; // 弹窗广告的按钮文字
    /**
     * Null until setSwichInfo runs, because this class never builds one itself.
     */
    private SwitchInfo swichInfo; // 点击跳转信息

    public String getAdvId() {
        return advId;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public SwitchInfo getSwichInfo() {
        return swichInfo;
    }

    public void setSwichInfo(SwitchInfo swichInfo) {
        this.swichInfo = swichInfo;
    }
}
