/*
 * Keeps the single logged-in user in memory and mirrors it as one JSON string in a private
 * SharedPreferences file, so a restarted process starts logged in. The singleton loads that string
 * once when it is created. saveLoginInfo replaces the whole user, while updateUserInfo merges
 * fields into the existing one, and both write the result back through save. apply and toJson are
 * the two directions of the same key mapping, so a key added to one must also be added to the
 * other. logout clears the user and the stored string and then broadcasts the change.
 */
package com.hk515.patient.activity.user.login.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户管理：保存、读取、更新和清除当前登录用户。
 * 用户信息以JSON形式保存在SharedPreferences中，进程重启后仍保持登录。
 */
public class LoginManager {

    /**
     * 是否在本机登录过（注册绑定时据此决定是否发送欢迎短信）
     */
    public static final String loginFlagKey = "KEY_HAS_LOGGED_IN";

    /**
     * Preference file and key that hold the serialized user; clearUserInfo removes only KEY_USER
     * from this file.
     */
    private static final String PREFS_NAME = "hk_login_user";
    private static final String KEY_USER = "USER_JSON";

    /**
     * Created lazily under the class lock in getInstance. The constructor reads storage, so if
     * BaseApplication has no instance at that moment the user starts as null (logged out).
     */
    private static LoginManager instance;

    /**
     * Null means logged out; every getter alias and every is/has check reads this one field.
     */
    private UserInfo userInfo;

    private LoginManager() {
        userInfo = load();
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 当前登录用户，未登录时为null
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * getUser and getCurrentUser return the same field as getUserInfo; the is/has methods below
     * are likewise aliases of a single check.
     */
    public UserInfo getUser() {
        return userInfo;
    }

    public UserInfo getCurrentUser() {
        return userInfo;
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * 主账号是否已完善就诊人（实名）信息
     */
    public boolean hasPatientInfo() {
        return userInfo != null && userInfo.isRealNameAuth();
    }

    public boolean hasPatientUser() {
        return hasPatientInfo();
    }

    public boolean hasValidPatient() {
        return hasPatientInfo();
    }

    /**
     * 保存登录（或注册、第三方绑定）接口返回的用户数据
     */
    public synchronized void saveLoginInfo(JSONObject data) {
        // A null response leaves both the current user and storage unchanged.
        if (data == null) {
            return;
        }
        // A fresh UserInfo is filled, so fields of a previous user that are absent from data are
        // dropped rather than carried over.
        UserInfo user = new UserInfo();
        apply(user, data);
        userInfo = user;
        save();
        // Set after every successful save and never reset in this class; clearUserInfo removes
        // only KEY_USER, so this flag outlives logout.
        PreferenceUtils.putBoolean(loginFlagKey, true);
    }

    /**
     * 完善实名资料后，用返回的用户详情更新当前用户
     */
    public void saveUserDetail(JSONObject userDetail) {
        updateUserInfo(userDetail);
    }

    /**
     * 用接口返回的字段更新当前用户，只覆盖返回中出现的字段
     */
    public synchronized void updateUserInfo(JSONObject data) {
        // Without a current user there is nothing to merge into, so a detail response that arrives
        // after logout is ignored.
        if (data == null || userInfo == null) {
            return;
        }
        // apply overwrites only the keys present: for data {"realName":"A"} the name changes,
        // while the token, userId and counts keep their values.
        apply(userInfo, data);
        save();
    }

    /**
     * 退出登录：清除用户并通知各页面
     */
    public void logout() {
        // Clearing happens first, so receivers of the broadcast already see isLoggedIn() as false.
        clearUserInfo();
        Context context = BaseApplication.getInstance();
        if (context != null) {
            context.sendBroadcast(new Intent("user_logoff"));
        }
    }

    /**
     * 清除当前用户（不发广播）
     */
    public synchronized void clearUserInfo() {
        userInfo = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // commit writes synchronously, so a later process start cannot reload the removed
            // user.
            prefs.edit().remove(KEY_USER).commit();
        }
    }

    private SharedPreferences prefs() {
        Context context = BaseApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private UserInfo load() {
        SharedPreferences prefs = prefs();
        // A missing preference file, a missing key and an empty string all mean logged out.
        String json = prefs == null ? null : prefs.getString(KEY_USER, null);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            UserInfo user = new UserInfo();
            apply(user, new JSONObject(json));
            return user;
        } catch (JSONException e) {
            AppLogger.error(e);
            return null;
        }
    }

    private void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null && userInfo != null) {
            // The whole user is rewritten on every save, and commit finishes the write before the
            // method returns.
            prefs.edit().putString(KEY_USER, toJson(userInfo).toString()).commit();
        }
    }

    /**
     * 接口字段 -> UserInfo，只处理JSON中存在的键
     */
    private static void apply(UserInfo u, JSONObject j) {
        // Each setter is guarded by has(), so a partial response never resets a field to the opt
        // default (empty string, false or 0).
        if (j.has("userId")) u.setUserID(j.optString("userId"));
        if (j.has("loginName")) u.setLoginName(j.optString("loginName"));
        if (j.has("token")) u.setLoginToken(j.optString("token"));
        if (j.has("mobilePhone")) u.setMobileNumber(j.optString("mobilePhone"));
        if (j.has("isPhoneValidate")) u.setIsPhoneValidate(j.optBoolean("isPhoneValidate"));
        if (j.has("realName")) u.setRealUserName(j.optString("realName"));
        if (j.has("sex")) u.setSex(j.optInt("sex"));
        if (j.has("age")) u.setAge(j.optInt("age"));
        if (j.has("avatarUrl")) u.setAvatarUrl(j.optString("avatarUrl"));
        if (j.has("isRealNameAuth")) u.setIsRealNameAuth(j.optBoolean("isRealNameAuth"));
        if (j.has("identityCardType")) u.setCertificateType(j.optString("identityCardType"));
        if (j.has("identityCardNumber")) u.setCertificateNumber(j.optString("identityCardNumber"));
        if (j.has("accid")) u.setAccid(j.optString("accid"));
        if (j.has("imToken")) u.setImToken(j.optString("imToken"));
        if (j.has("patientChatId")) u.setPatientChatId(j.optString("patientChatId"));
        if (j.has("pafAccountToken")) u.setPafAccountToken(j.optString("pafAccountToken"));
        if (j.has("isBindAccount")) u.setIsBindAccount(j.optBoolean("isBindAccount"));
        if (j.has("patientMemberCount")) u.setPatientMemberCount(j.optInt("patientMemberCount"));
        if (j.has("treatmentCardCount")) u.setTreatmentCardCount(j.optInt("treatmentCardCount"));
        if (j.has("collectDoctorCount")) u.setCollectDoctorCount(j.optInt("collectDoctorCount"));
        if (j.has("collectHospitalCount")) u.setCollectHospitalCount(j.optInt("collectHospitalCount"));
    }

    private static JSONObject toJson(UserInfo u) {
        // A getter that returns null makes put remove that key, so on load the field keeps the
        // value UserInfo starts with.
        JSONObject j = new JSONObject();
        try {
            j.put("userId", u.getUserID());
            j.put("loginName", u.getLoginName());
            j.put("token", u.getLoginToken());
            j.put("mobilePhone", u.getMobileNumber());
            j.put("isPhoneValidate", u.isPhoneValidate());
            j.put("realName", u.getRealUserName());
            j.put("sex", u.getSex());
            j.put("age", u.getAge());
            j.put("avatarUrl", u.getAvatarUrl());
            j.put("isRealNameAuth", u.isRealNameAuth());
            j.put("identityCardType", u.getCertificateType());
            j.put("identityCardNumber", u.getCertificateNumber());
            j.put("accid", u.getAccid());
            j.put("imToken", u.getImToken());
            j.put("patientChatId", u.getPatientChatId());
            j.put("pafAccountToken", u.getPafAccountToken());
            j.put("isBindAccount", u.isBindAccount());
            j.put("patientMemberCount", u.getPatientMemberCount());
            j.put("treatmentCardCount", u.getTreatmentCardCount());
            j.put("collectDoctorCount", u.getCollectDoctorCount());
            j.put("collectHospitalCount", u.getCollectHospitalCount());
        } catch (JSONException e) {
            // A failure is logged, and the partly filled object is still returned and stored.
            AppLogger.error(e);
        }
        return j;
    }
}
