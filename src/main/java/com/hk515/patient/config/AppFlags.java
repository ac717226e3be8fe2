package com.hk515.patient.config;

/**
 * Flags the middle-version classes read (missing from the tree).
 */
public class AppFlags {
    /** true: the inner (test) server; AlarmService pings its XMPP domain (R.string.lf, else lg). */
    public static boolean serverSwitch = AppConfig.isInnerNetwork;
}
