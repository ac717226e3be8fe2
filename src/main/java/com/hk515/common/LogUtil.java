package com.hk515.common;

import com.hk515.patient.common.utils.log.AppLogger;

/**
 * The oldest version's debug log (the main version's AppLogger).
 */
public class LogUtil {

    public static void log(String msg) {
        // The tag is always "LogUtil", and a null msg is logged as "null".
        AppLogger.debug("LogUtil", String.valueOf(msg));
    }
}
