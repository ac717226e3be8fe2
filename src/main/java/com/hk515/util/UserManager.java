package com.hk515.util;

import android.content.Context;

import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.user.login.manager.LoginManager;

import org.json.JSONObject;

/**
 * The oldest version's view of the login session. The session itself is the app's LoginManager, so
 * a login made in any screen shows here; getUserInfo gives it in the old UserInfo shape.
 */
public class UserManager {

    private static UserManager instance;

    /**
     * The context is ignored; both forms return the same lazily made instance.
     */
    public static synchronized UserManager getInstance(Context context) {
        return getInstance();
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // LoginManager is asked on every call, so no login state is kept here.
        return LoginManager.getInstance().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isLogined() {
        return isLoggedIn();
    }

    /** The logged-in user, or null when nobody is logged in. */
    public UserInfo getUserInfo() {
        com.hk515.patient.entity.UserInfo user = LoginManager.getInstance().getUserInfo();
        if (user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        try {
            // A user id that is no number becomes 0 instead of failing.
            info.setUserID(Long.parseLong(user.getUserID()));
        } catch (NumberFormatException e) {
            info.setUserID(0);
        }
        info.setLoginName(user.getLoginName());
        info.setRealUserName(user.getRealUserName());
        info.setPhone(user.getMobileNumber());
        info.setSex(user.getSex());
        info.setAge(user.getAge());
        info.setRealNameAuth(user.isRealNameAuth());
        info.setCertificateNum(user.getCertificateNumber());
        info.setPatientCount(user.getPatientMemberCount());
        // the main session keeps no home city or birth date: empty, i.e. not chosen yet
        info.setCityName("");
        info.setProvinceName("");
        info.setBirthDate("");
        // This is the password saveUserInfo last stored, or "" when none has been stored.
        info.setPasswordDecrypt(prefs().getString("PasswordDecrypt", ""));
        return info;
    }

    public UserInfo getUser() {
        return getUserInfo();
    }

    /** Stores a login or a profile update as the server returned it, with the password it gives. */
    public void saveUserInfo(JSONObject data) {
        // The password is stored only when the reply carries one; a reply without it leaves the
        // stored one.
        if (data.has("PasswordDecrypt")) {
            prefs().edit().putString("PasswordDecrypt", data.optString("PasswordDecrypt")).commit();
        }
        // When logged in, the reply updates the session; otherwise it starts one as a login.
        if (isLoggedIn()) {
            LoginManager.getInstance().updateUserInfo(data);
        } else {
            LoginManager.getInstance().saveLoginInfo(data);
        }
    }

    /** The city the app is set to (the main version's location city; Shenzhen until one is set). */
    public com.hk515.entity.CityInfo getCity() {
        android.content.Context context = com.hk515.patient.activity.base.BaseApplication.getInstance();
        com.hk515.entity.CityInfo city = new com.hk515.entity.CityInfo();
        city.setCityID(Long.parseLong(com.hk515.patient.common.utils.location.LocationUtil.getLocationCityId(context)));
        city.setCityName(com.hk515.patient.common.utils.location.LocationUtil.getLocationCityName(context));
        return city;
    }

    public void setCityId(long cityId) {
        // The city chosen in the oldest version's city grid. It is the main version's current city
        // (LocationUtil's "LocationCity", which keeps the id under the key "").
        android.content.SharedPreferences prefs = com.hk515.patient.activity.base.BaseApplication.getInstance()
                .getSharedPreferences("Location_Shared_Preferences", android.content.Context.MODE_PRIVATE);
        try {
            // A missing entry starts from an empty object; the other fields of a stored city are
            // kept.
            JSONObject city = new JSONObject(prefs.getString("LocationCity", "{}"));
            city.put("", String.valueOf(cityId));
            prefs.edit().putString("LocationCity", city.toString()).commit();
        } catch (org.json.JSONException e) {
            // Stored text that is no JSON object is dropped instead of rewritten.
            prefs.edit().remove("LocationCity").commit();
        }
    }

    private static android.content.SharedPreferences prefs() {
        return com.hk515.patient.activity.base.BaseApplication.getInstance()
                .getSharedPreferences("hk_v1_session", Context.MODE_PRIVATE);
    }
}
