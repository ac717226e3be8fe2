/*
 * Stand-in for com.base.common.network.util.IoUtils from a vendor base library that Maven
 * Central does not serve. Only the member EventRecorder calls: a short description of the
 * current network, read from Android's ConnectivityManager.
 */
package com.base.common.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IoUtils {

    public static String getNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            String sub = info.getSubtypeName();
            return info.getTypeName() + (sub == null || sub.length() == 0 ? "" : "-" + sub);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
}
