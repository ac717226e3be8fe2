/*
 * Pairs a hospital notice title with the URL it links to; both strings are stored and returned
 * unchanged, and the class works with Java serialization.
 */
package com.hk515.patient.entity;

import java.io.Serializable;

/**
 * 医院通知
 */
public class NotifyInfo implements Serializable {
    private String title;
    private String linkUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
