/*
 * Builds and forwards analytics events, and init must run first. init picks the report endpoint
 * from the environment name and passes it, with the app and channel IDs, to a_2.a. It then fills
 * static fields with the build time and SDK version read from resources and with a device ID.
 * setProtocolInfo and setMerchantInfo store order and merchant IDs in more static fields.
 * customizeEvent merges all of these, plus device details, into the caller's parameters before
 * handing the event to a_2.a.
 */
package com.valvabex.hybridframe.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velvolix.sdk.b.a_2;
import com.valvabex.spileboard.R;
import com.jallelia.sdk.common.utils.PAUDIDUtil;

import java.util.HashMap;
import java.util.Map;

public class DataCollector {

    private static final boolean NEED_INIT = true; // 是否需要初始化
    private static final String APP_ID = "YOUR_APP_ID"; // 应用ID
    private static final String CHANNEL_ID_ANDROID = "YOUR_CHANNEL_ID"; // 渠道ID

    public static final String GROUP_ID_CASHIER = "sdk_cashier";// 支付SDK项目的groupId
    public static final String GROUP_ID_SPILEBOARD = "sdk_spileboard";// 财智点滴SDK项目的groupId
    public static final String GROUP_ID_FRAME = "sdk_frame"; // 框架项目的groupId
    public static final String GROUP_ID_UNIONCASHIER = "sdk_unioncashier"; // 统一收银台项目的groupId
    public static final String GROUP_ID_BINDCARD = "sdk_bindcard"; // 绑卡项目的groupId

    /**
     * Shared static state read by each customizeEvent call; order, trade and merchant values stay
     * in effect for later events until the setters overwrite them.
     */
    static String mOrderId, mTradeId, mMerchantNo, mMerchantAppId, mFrameWorkVersion, mSdkVersion,
            mDeviceId, mBuildTime;


    public static void init(Context context, String env) {
        // 初始化换洛优平台，非生产环境使用测试上报地址
        String envUrl = null;
        // Any env other than prd or plugin_prd, compared ignoring case, counts as non-production,
        // null included; production leaves envUrl null.
        if (!("prd".equalsIgnoreCase(env) || "plugin_prd".equalsIgnoreCase(env))) {
            envUrl = "http://192.168.1.87:40011";
        }
        a_2.a(context, APP_ID, CHANNEL_ID_ANDROID, envUrl, false);

        mFrameWorkVersion = String.valueOf(20150630L);
        mBuildTime = context.getString(R.string.paf_build_time);
        mSdkVersion = context.getString(R.string.paf_build_sdkverson);
        mDeviceId = PAUDIDUtil.uuid(context);
    }

    public static void customizeEvent(String event, long startTime, long endTime,
                                      Map<String, String> params, String score) {
        // A null map is replaced; a non-null map is changed in place, so the caller sees the added
        // keys afterwards.
        if (params == null) {
            params = new HashMap<>();
        }
        // pkgDate is put unconditionally, so before init it carries null; the keys below are
        // skipped while their values are null or empty.
        params.put("pkgDate", mBuildTime);

        if (!TextUtils.isEmpty(mOrderId)) {
            params.put("orderId", mOrderId);
        }
        if (!TextUtils.isEmpty(mTradeId)) {
            params.put("tradeId", mTradeId);
        }
        if (!TextUtils.isEmpty(mMerchantNo)) {
            params.put("merchantNo", mMerchantNo);
        }
        if (!TextUtils.isEmpty(mMerchantAppId)) {
            params.put("merchantAppId", mMerchantAppId);
        }

        if (!TextUtils.isEmpty(mFrameWorkVersion)) {
            params.put("frameworkVersion", mFrameWorkVersion);
        }
        if (!TextUtils.isEmpty(mSdkVersion)) {
            params.put("sdkVersion", mSdkVersion);
        }
        if (!TextUtils.isEmpty(mDeviceId)) {
            params.put("deviceId", mDeviceId);
        }
        // Joined with hyphens, e.g. maker X and model Y on API level 30 give X-Y-30.
        params.put("deviceInfo", Build.MANUFACTURER + "-" + Build.MODEL + "-"
                + android.os.Build.VERSION.SDK_INT);


        a_2.a(event, startTime, endTime, params, score);
    }

    public static void setProtocolInfo(String orderId, String tradeId) {
        mOrderId = orderId;
        mTradeId = tradeId;
    }

    public static void setMerchantInfo(String merchantId, String merchantAppId) {
        mMerchantNo = merchantId;
        mMerchantAppId = merchantAppId;
    }

}
