/*
 * Captures one click event at construction: the current time, the logged-in user's id, the app
 * version code, and the caller's event number, name and optional ad id, all final. getEventJson
 * puts these into a JSONObject, so a trace reflects the state when it was created, not when the
 * JSON is built.
 */
package com.hk515.patient.entity;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DeviceUtils;
import com.hk515.patient.common.utils.tools.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点击事件的实体
 */
public class ClickTrace implements Serializable {
    private final String operationTime;
    private final String userid;
    private final String adId;//广告代表的标示id。非广告可不填
    private final String eventNum;
    private final String eventName;
    private final String versionCode;

    private ClickTrace(String eventNum, String eventName, String adId) {
        operationTime = DateUtils.getCurrentDateTime();
        this.adId = adId;
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // With no user info the id becomes an empty string instead of causing a null-pointer
        // failure.
        this.userid = (userInfo == null ? "" : userInfo.getUserID());
        this.eventNum = eventNum;
        this.eventName = eventName;
        this.versionCode = DeviceUtils.getVersionCode() + "";
    }

    public static ClickTrace newInstance(String eventNum, String eventName) {
        return new ClickTrace(eventNum, eventName, null);
    }

    /**
     * The third argument is stored as adId, so it ends up in the Remark entry.
     */
    public static ClickTrace newInstance(String eventNum, String eventName, String actUrl) {
        return new ClickTrace(eventNum, eventName, actUrl);
    }

    public JSONObject getEventJson() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("OperationTime", operationTime);
        dataMap.put("UserId", userid);
        dataMap.put("ButtonName", eventNum);

        dataMap.put("AppsVersion", versionCode);

        // Remark is added only for a non-empty ad id and holds nested JSON as text; ad id 12 gives
        // the string {"ADId":"12"}.
        if(!StringUtils.isEmpty(adId)){
            Map<String,Object>remarkMap=new HashMap<>();
            remarkMap.put("ADId", adId);
            JSONObject remarkJson=new JSONObject(remarkMap);
            dataMap.put("Remark", remarkJson.toString());
        }

        return new JSONObject(dataMap);
    }

}
