/*
 * Delegates to NetworkUtils.isWifiConnected, so both report Wi-Fi the same way, including false
 * for a null context.
 */
package com.valvabex.hybridframe_support.tools;

import android.content.Context;

import com.valvabex.hybridframe_support.network.NetworkUtils;

/**
 * 旧版（HF-Support）用的网络判断
 */
public class NetCheckTools {

    /** 当前是否连着 WiFi */
    public static boolean isWifiActive(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }
}
