/*
 * Gathers what one share action needs into a Serializable holder with no checks: title,
 * description, link, an image URL with an optional size, the share source and the target channels.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareInfo implements Serializable {
    private String shareTitle;
    private String shareDesc;
    private String shareLink;
    private String imgUrl;
    /**
     * Width and height are boxed Float, so an unset size stays null rather than 0, and unboxing it
     * without a null check throws.
     */
    private Float imgWidth;
    private Float imgHeight;
    private String shareSrc; // 分享来源
    /**
     * The array is stored and returned by reference, so changing it after setShareTo or getShareTo
     * also changes this object's channels.
     */
    private int[] shareTo; // 分享渠道

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Float getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(Float imgWidth) {
        this.imgWidth = imgWidth;
    }

    public Float getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(Float imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getShareSrc() {
        return shareSrc;
    }

    public void setShareSrc(String shareSrc) {
        this.shareSrc = shareSrc;
    }

    public int[] getShareTo() {
        return shareTo;
    }

    public void setShareTo(int[] shareTo) {
        this.shareTo = shareTo;
    }
}
