package com.hk515.patient.config;

/**
 * App-wide switches the middle-version classes read (missing from the tree).
 */
public class AppConfig {
    /** true: the company's inner (test) network; the XMPP host and service name follow it. */
    public static boolean isInnerNetwork = false;
}
