/*
 * Reads the active network from ConnectivityManager and reduces it to either a connected flag or a
 * coarse type code. Both public methods share one lookup helper, which yields null for a null
 * context or a missing service. Either method then answers "no network" instead of throwing.
 */
package com.hk515.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 0 无网络或未知，1 WIFI，2 2G，3 3G，4 4G
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, also reports
        // TYPE_NONE, so callers cannot tell it apart from having no connection.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            // Every mobile subtype not listed, including unknown ones, counts as 3G. For example,
            // a connected mobile network with subtype NETWORK_TYPE_UMTS returns 3.
            default:
                return TYPE_3G;
        }
    }
}
