package com.hk515.patient.utils;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.entity.UserInfo;

/**
 * The signed-in user as the middle-version screens ask for it; hands on to the main version's
 * LoginManager.
 */
public class SessionManager {
    /**
     * One shared instance with no state of its own; each call asks LoginManager afresh.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    public boolean isRealNameVerified() {
        // No signed-in user counts as not verified.
        UserInfo user = getUserInfo();
        return user != null && user.isRealNameAuth();
    }

    public UserInfo getUserInfo() {
        return LoginManager.getInstance().getUserInfo();
    }

    public UserInfo getUser() {
        return getUserInfo();
    }
}
