package com.hk515.patient.common.utils;

/**
 * 日志入口的另一个名字：LogUtils.xxx 与 LogUtils.AppLogger.xxx 都是
 * {@link com.hk515.patient.common.utils.log.AppLogger} 的方法。
 */
public class LogUtils extends com.hk515.patient.common.utils.log.AppLogger {

    /**
     * Lets callers write LogUtils.AppLogger.xxx; it adds no members of its own.
     */
    public static class AppLogger extends com.hk515.patient.common.utils.log.AppLogger {
    }
}
