package com.hk515.util;

import android.content.Context;

import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DeviceUtil;

/**
 * The oldest version's grab-bag of helpers; each hands on to the main version's class that does
 * the same work.
 */
public class StringUtils {

    /**
     * Each helper passes its argument straight on, so null, empty and offline cases behave as in
     * the main classes.
     */
    public static boolean isNotEmpty(String s) {
        return com.hk515.patient.common.utils.tools.StringUtils.isNotEmpty(s);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return AppUtil.isNetworkUnavailable(context);
    }

    /** The XMPP resource of this device: its id, as the middle version's ImService logs in. */
    public static String getResourceName(Context context) {
        return DeviceUtil.getDeviceUuid(context);
    }
}
