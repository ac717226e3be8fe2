/*
 * Keeps one shared trace of the logged-in user and session start and end times, created on first
 * call to currentLifeCycle; stopLife stamps the end, getModelJson adds the device ID and returns
 * JSON, and destroy drops the instance so the next call starts a fresh trace.
 */
package com.hk515.patient.entity;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LifeCycleTrace implements Serializable {
    private String startTime;
    private String endTime;
    private String userId = "";

    /**
     * The user ID stays empty when nobody is logged in, and the start time is taken when the
     * instance is created.
     */
    private LifeCycleTrace() {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        if (user != null) {
            userId = user.getUserID();
        }
        this.startTime = DateUtils.getCurrentTime();
    }

    public void stopLife() {
        this.endTime = DateUtils.getCurrentTime();
    }

    /**
     * volatile lets the double-checked creation below publish a fully built instance to other
     * threads.
     */
    public static volatile LifeCycleTrace mlifeCycle;

    public void destroy() {
        mlifeCycle = null;
    }

    public static LifeCycleTrace currentLifeCycle() {
        if (mlifeCycle == null) {
            synchronized (LifeCycleTrace.class) {
                if (mlifeCycle == null) {
                    mlifeCycle = new LifeCycleTrace();
                }
            }
        }
        return mlifeCycle;
    }

    public JSONObject getModelJson() {
        Map<String, String> model = new HashMap<String, String>();
        model.put("UserId", userId);
        model.put("StartTime", startTime);
        // endTime stays null until stopLife has run.
        model.put("FinishTime", endTime);
        model.put("MachineId", AppUtil.getDeviceId(BaseApplication.getInstance()));
        return new JSONObject(model);
    }
}
