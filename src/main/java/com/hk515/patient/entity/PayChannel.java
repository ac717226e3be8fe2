/*
 * Describes one payment channel for display: its numeric id, name, icon, subtitle and offer text,
 * set through the five-argument constructor or the setters. The CHANNEL_ constants give the ids 1,
 * 2, 4 and 6 that channelId can be compared against.
 */
package com.hk515.patient.entity;

public class PayChannel {

    /**
     * ChannelId：银联：1；Paf：2;支付宝：4;微信：6
     */
    public static final int CHANNEL_UNION = 1;
    public static final int CHANNEL_PAF = 2;
    public static final int CHANNEL_ALI = 4;
    public static final int CHANNEL_WXCHAT = 6;

    /**
     * Leaves channelId at 0, which equals none of the CHANNEL_ constants, and the strings null
     * until set.
     */
    public PayChannel() {
    }

    /**
     * Copies the five values as given, with no check that channelId is one of the constants.
     */
    public PayChannel(int channelId, String channelName, String channelIcon, String channelSubTitle, String specialOffer) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelIcon = channelIcon;
        this.channelSubTitle = channelSubTitle;
        this.specialOffer = specialOffer;
    }

    private int channelId;
    private String channelName;
    private String channelIcon;
    private String channelSubTitle;
    private String specialOffer;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }

    public String getChannelSubTitle() {
        return channelSubTitle;
    }

    public void setChannelSubTitle(String channelSubTitle) {
        this.channelSubTitle = channelSubTitle;
    }

    public String getSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(String specialOffer) {
        this.specialOffer = specialOffer;
    }


}
