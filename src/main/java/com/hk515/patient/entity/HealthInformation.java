/*
 * Carries one health-news push message, adding its time, title, summary, image, link and share
 * text to what PushMessage holds. Each field is a string with paired accessors and no logic.
 */
package com.hk515.patient.entity;

/**
 * 健康资讯推送消息
 */
public class HealthInformation extends PushMessage {
    /**
     * Kept as the raw string from the setter, since nothing here parses or formats it.
     */
    private String time;
    private String title;
    private String content; // 摘要
    private String imageUrl;
    /**
     * Kept separate from the share fields below. shareTitle, shareSummary and shareImage are set
     * on their own and stay null if unset, and this class does not reuse title or imageUrl for
     * sharing.
     */
    private String linkUrl;
    private String shareTitle;
    private String shareSummary;
    private String shareImage;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public void setShareSummary(String shareSummary) {
        this.shareSummary = shareSummary;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }
}
