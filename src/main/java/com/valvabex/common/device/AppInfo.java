/*
 * Collects device information as JSON from the library utility. getDevInfo and getDeviceInfo both
 * return the same string form of that JSON.
 */
package com.valvabex.common.device;

import android.content.Context;

import com.jallelia.sdk.common.utils.PADeviceInfoUtil;

import org.json.JSONObject;

/**
 * 设备信息（机型、系统、网络、是否root等，见 PADeviceInfoUtil），供插件和服务端请求使用
 */
public class AppInfo {

    /** 设备信息 JSON（每次新建，调用方可以再加字段） */
    public static JSONObject getCommonInfo(Context context) {
        JSONObject info = PADeviceInfoUtil.getDataCollectionInfo(context);
        // A null result from the utility is replaced by an empty object, so callers can always add
        // fields to it.
        return info == null ? new JSONObject() : info;
    }

    /** 设备信息 JSON 字符串 */
    public static String getDevInfo(Context context) {
        return getCommonInfo(context).toString();
    }

    public static String getDeviceInfo(Context context) {
        return getDevInfo(context);
    }
}
