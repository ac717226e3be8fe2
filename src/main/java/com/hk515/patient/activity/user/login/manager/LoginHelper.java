/*
 * Drives sign-in for the patient app. login and the two third-party variants send credentials
 * through HttpManager with a LoginCallback, which either routes an unlinked third-party account to
 * RegisterFirstActivity or saves the user, runs navigateAfterLogin and then initImAfterLogin. IM
 * start-up needs an accid and token on the stored user; when they are missing, bindUserId fetches
 * them and loginIm follows. refreshLogin repeats the IM start-up at launch whatever the detail
 * request returns. redirectToLogin clears the stored login, ends the IM session and opens
 * LoginActivity when a session has expired.
 */
package com.hk515.patient.activity.user.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.im.Jpush.JpushAliasManager;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.Vcard;
import com.hk515.patient.activity.im.base.VcardDao;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.register.RegisterFirstActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.WeChatUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录流程：账号密码、微信、支付宝登录，登录后的处理，IM账号绑定，登录失效跳转
 */
public class LoginHelper {

    /** 第三方登录类型 */
    private static final int THIRD_PARTY_WECHAT = 1;
    private static final int THIRD_PARTY_ALIPAY = 2;

    /**
     * 账号密码登录
     */
    public static void login(final Context context, final Activity activity, String account, String password) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", account);
        params.put("password", password);
        RequestConfig config = new RequestConfig();
        config.setActivity(activity).setParams(params).setErrorMessage("正在登录...")
                .setCallback(new LoginCallback(context, activity, false));
        // The callback is built with thirdParty false, so the account-binding branch is never
        // taken for password logins.
        HttpManager.getInstance(context).userLogin(config);
    }

    /**
     * 微信授权码登录
     */
    public static void loginWithWeChat(Context context, Activity activity, String authCode) {
        loginWithThirdParty(context, activity, authCode, THIRD_PARTY_WECHAT);
    }

    /**
     * 支付宝授权码登录
     */
    public static void loginWithAlipay(Context context, Activity activity, String authCode) {
        loginWithThirdParty(context, activity, authCode, THIRD_PARTY_ALIPAY);
    }

    private static void loginWithThirdParty(Context context, Activity activity, String authCode, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", authCode);
        params.put("thirdPartyType", type);
        RequestConfig config = new RequestConfig();
        config.setActivity(activity).setParams(params).setErrorMessage("正在登录...")
                .setCallback(new LoginCallback(context, activity, true, authCode));
        HttpManager.getInstance(context).thirdPartyUserLogin(config);
    }

    /**
     * Holds the calling activity until the response arrives, because the activity is used to start
     * the register screen.
     */
    private static class LoginCallback implements JsonCallback {
        private final Context context;
        private final Activity activity;
        private final boolean thirdParty;
        private final String authCode;

        LoginCallback(Context context, Activity activity, boolean thirdParty) {
            this(context, activity, thirdParty, null);
        }

        LoginCallback(Context context, Activity activity, boolean thirdParty, String authCode) {
            this.context = context;
            this.activity = activity;
            this.thirdParty = thirdParty;
            this.authCode = authCode;
        }

        @Override
        public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
            // A success without data shows the server message, or a default text when that message
            // is empty.
            if (data == null) {
                ToastUtils.show(StringUtils.isEmpty(msg) ? "登录失败，请稍后重试" : msg);
                return;
            }
            // An empty userId after a third-party login means no account is linked yet. The code
            // and openId go to the register screen, and nothing is saved.
            if (thirdParty && StringUtils.isEmpty(data.optString("userId"))) {
                // 第三方账号尚未绑定手机号：去绑定（注册）页
                WeChatUserInfo bindInfo = new WeChatUserInfo();
                bindInfo.setCode(authCode);
                bindInfo.setOpenId(data.optString("openId"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("WECHAT_USER_INFO", bindInfo);
                Intent intent = new Intent(activity, RegisterFirstActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return;
            }
            PreferenceUtils.putBoolean("isThirdPartLog", thirdParty);
            // The user must be saved first, because initImAfterLogin reads the stored user from
            // LoginManager.
            LoginManager.getInstance().saveLoginInfo(data);
            navigateAfterLogin(context, activity);
            initImAfterLogin(context);
        }

        @Override
        public void onSuccess(JSONObject data, String msg) {
            // 业务失败，BaseHttpManager已提示
        }

        @Override
        public void onError(String msg) {
        }
    }

    /**
     * 登录（或注册、绑定）成功后：刷新页面标志、绑定推送别名、通知各页面、关闭登录相关页面
     */
    public static void navigateAfterLogin(Context context, Activity activity) {
        MineFragment.needRefresh = true;
        JpushAliasManager.getInstance().bindAlias(1);
        // The application context is preferred for the broadcast, with the given context as a
        // fallback.
        Context app = BaseApplication.getInstance() != null ? BaseApplication.getInstance() : context;
        // This is a system-wide broadcast, unlike the local broadcast ChatImManager sends.
        app.sendBroadcast(new Intent("user_login"));
        UpdateBubbleManager.refresh();
        // A copy of activityStack is iterated, so changes to the stack while activities finish do
        // not disturb the loop.
        for (Activity a : new ArrayList<>(BaseApplication.activityStack)) {
            if (a instanceof LoginActivity || a instanceof RegisterFirstActivity) {
                a.setResult(Activity.RESULT_OK);
                a.finish();
            }
        }
        // The calling LoginActivity is finished here as well, even if it was not on activityStack.
        if (activity instanceof LoginActivity) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * 登录后初始化IM：已有IM账号则直接登录，否则先向服务器获取
     */
    public static void initImAfterLogin(Context context) {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
        // The user's own card is created before IM starts, since chat history queries depend on
        // it.
        ensureOwnVcard(user);
        // With stored credentials, IM logs in directly. Otherwise they are fetched first when a
        // user id exists; with neither, nothing happens.
        if (!StringUtils.isEmpty(user.getAccid()) && !StringUtils.isEmpty(user.getImToken())) {
            ChatImManager.loginIm();
        } else if (!StringUtils.isEmpty(user.getUserID())) {
            bindUserId(context, user.getUserID());
        }
    }

    /**
     * 获取用户的IM账号和令牌，保存后登录IM
     */
    public static void bindUserId(Context context, String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        RequestConfig config = new RequestConfig();
        config.setParams(params).setCallback(new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                // The isLoggedIn check drops a reply that arrives after logout, so credentials are
                // not saved for a signed-out user.
                if (data != null && LoginManager.getInstance().isLoggedIn()) {
                    LoginManager.getInstance().updateUserInfo(data);
                    UserInfo user = LoginManager.getInstance().getUserInfo();
                    // IM login runs only if the reply actually supplied both values.
                    if (!StringUtils.isEmpty(user.getAccid()) && !StringUtils.isEmpty(user.getImToken())) {
                        ChatImManager.loginIm();
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                AppLogger.error("获取IM账号失败:" + msg);
            }

            @Override
            public void onError(String msg) {
                AppLogger.error("获取IM账号失败:" + msg);
            }
        });
        HttpManager.getInstance(context).getIMSessionToken(config);
    }

    /**
     * 启动时刷新已登录用户的信息，并初始化IM
     */
    public static void refreshLogin(final Context context) {
        // There is nothing to refresh when no user is stored.
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        RequestConfig config = new RequestConfig();
        // All three outcomes end in initImAfterLogin, so a failed refresh still starts IM with the
        // user already stored.
        config.setCallback(new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                if (data != null) {
                    LoginManager.getInstance().updateUserInfo(data);
                }
                initImAfterLogin(context);
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                initImAfterLogin(context);
            }

            @Override
            public void onError(String msg) {
                initImAfterLogin(context);
            }
        });
        HttpManager.getInstance(context).getPatientUserDetail(config, true, false);
    }

    /**
     * 登录失效：清除本地登录状态并打开登录页
     */
    public static void redirectToLogin(final Activity activity) {
        if (activity == null) {
            return;
        }
        // The work is posted to the UI thread because it walks activityStack and starts an
        // activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An open LoginActivity that is not finishing makes later expiry reports do
                // nothing, so several failing requests open only one login screen.
                for (Activity a : BaseApplication.activityStack) {
                    if (a instanceof LoginActivity && !a.isFinishing()) {
                        return;
                    }
                }
                // The stored login is cleared before the IM session and LoginManager are logged
                // out.
                clearLogin(activity);
                ChatImManager.logoutIm();
                LoginManager.getInstance().logout();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("TOKEN_EXPIRE", true);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 打开登录页，登录成功后以RESULT_OK返回
     */
    public static void startLoginForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    /**
     * 清除自动登录状态（本地保存的登录用户和第三方登录标志）
     */
    public static void clearLogin(Context context) {
        // Only the third-party flag and the stored user are cleared, so redirectToLogin also calls
        // logoutIm to end the IM session.
        PreferenceUtils.putBoolean("isThirdPartLog", false);
        LoginManager.getInstance().clearUserInfo();
    }

    /**
     * Same as clearLogin; the context is not used.
     */
    public static void clearLoginData(Context context) {
        clearLogin(context);
    }

    /**
     * Same as clearLogin; the context is not used.
     */
    public static void clearLoginInfo(Context context) {
        clearLogin(context);
    }

    /**
     * 本人的名片，聊天记录查询依赖它
     */
    private static void ensureOwnVcard(UserInfo user) {
        // Without a user id, the card cannot be keyed.
        if (StringUtils.isEmpty(user.getUserID())) {
            return;
        }
        // The user's own card uses their id as both owner and opposite id, with status 2; an
        // existing card is kept as it is.
        if (VcardDao.queryVcard(user.getUserID(), user.getUserID()) == null) {
            VcardDao.updateVcard(new Vcard(user.getUserID(), user.getUserID(), user.getPatientChatId(),
                    user.getRealUserName(), user.getAvatarUrl(), user.getAge(), user.getSex(), 2, ""));
        }
    }
}
