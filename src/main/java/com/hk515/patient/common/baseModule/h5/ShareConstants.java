/*
 * Constants for the H5 share flow: the channel codes reported back to pages, the local broadcast
 * action, and share-related key names.
 */
package com.hk515.patient.common.baseModule.h5;

public class ShareConstants {

    //分享类型
    /**
     * 微信会话
     */
    public static final int JS_SHARE_TYPE_WX_SESSION = 1;
    /**
     * 微信朋友圈
     */
    public static final int JS_SHARE_TYPE_WX_TIMELINE = 2;


    /**
     * Action of the local broadcast that hkJSCallToShareWithData sends with the ShareInfo.
     */
    public static final String ACTION_JS_SHARE = "ACTION_JS_SHARE";
    /**
     * 分享标题
     */
    public static final String SHARE_TITLE = "sharTitle";
    /**
     * 分享描述
     */
    public static final String SHARE_SUMMARY = "shareSummary";
    /**
     * H5分享图片地址
     */
    public static final String SHARE_IMAGE_URL = "shareImageUrl";
    /**
     * 是否显示分享图标
     */
    public static final String SHOW_SHARE_ICON = "showSharIcon";
}
