/*
 * Fetches the user's push tags from the server and registers them with JPush, together with the
 * logged-in user's ID as the alias. The request carries the given user status and the device IMEI.
 * Only a successful response with data sets the alias and notifies the optional callback.
 */
package com.hk515.patient.activity.im.Jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils.AppLogger;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.entity.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 极光别名管理器。
 */
public class JpushAliasManager {

    /**
     * Built from the application instance. The constructor keeps only the application context, so
     * the singleton never holds an activity; a null context leaves the field null.
     */
    private static JpushAliasManager instance;
    private Context context;

    private JpushAliasManager(Context context){
        if(context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public static JpushAliasManager getInstance(){
        if(instance == null){
            synchronized (JpushAliasManager.class) {
                if (instance == null) {
                    instance = new JpushAliasManager(BaseApplication.getInstance());
                }
            }
        }

        return instance;
    }

    /**
     * 绑定别名
     * @param status 用户状态
     */
    public void bindAlias(int status){
        // Same request as bindAliasWithCallback, with no one notified afterwards.
        bindAliasWithCallback(status,null);
    }

    /**
     * 绑定别名
     * @param status 用户状态
     */
    public void bindAliasWithCallback(final int status, final AliasCallback callback){

        JsonCallback jsoncallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject responseHeader, JSONObject responseBody, String msg) {
                Set<String> tags = null;

                // Each array entry becomes one tag, and the set drops duplicates. A missing or
                // empty array leaves tags null rather than an empty set.
                JSONArray tagArray = responseBody.optJSONArray("data");
                if(tagArray != null && tagArray.length() > 0){
                    tags = new HashSet<String>();
                    for (int i = 0; i < tagArray.length(); i++) {
                        tags.add(tagArray.optString(i));
                    }
                }

                UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                // With no logged-in user, an empty alias is passed to JPush.
                String alias = userInfo != null ? userInfo.getUserID() : "";
                JPushInterface.setAliasAndTags(BaseApplication.getInstance(), alias, tags);

                // The callback fires only here. onSuccess and onError only log, so a failed
                // request never reaches the caller.
                if(callback != null){
                    callback.onAliasSet();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                AppLogger.logWithTag("com.hk515.patient.activity.im.Jpush.MyJpushManager", msg == null ? "" : msg);
            }

            @Override
            public void onError(String error) {
                AppLogger.logWithTag("com.hk515.patient.activity.im.Jpush.MyJpushManager", error == null ? "" : error);
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("userStatus", status);
        params.put("deviceToken", DeviceUtil.getImei(context));

        RequestConfig config = new RequestConfig()
                .setParams(params)
                .setCallback(jsoncallback);

        HttpManager.getInstance(context).getUserPushTag(config);
    }

    public interface AliasCallback{
        void onAliasSet();
    }
}
