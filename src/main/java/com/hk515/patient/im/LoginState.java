package com.hk515.patient.im;

/**
 * 登录状态：最近一次 XMPP 登录成功的时间
 */
public class LoginState {
    /**
     * Milliseconds from System.currentTimeMillis(); 0 until a successful login sets it.
     */
    public static long lastLoginTime;
}
