/*
 * Login screen with three routes, and each one ends in a LoginUtil call that gets this activity as
 * both arguments. The phone and password route checks the fields and a click throttle first. The
 * Alipay route fetches auth info from the server, runs AuthTask on a worker thread and sends the
 * result back as an ALI_SIGN message to handleUiMessage. The WeChat route registers this activity
 * with WXEntryActivity and gets the code back in onWechatAuthCode. A short back press closes this
 * screen and may post a sticky ExitAppEvent, while a long press finishes every activity through
 * SysApplication.
 */
package com.hk515.patient.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.event.ExitAppEvent;
import com.hk515.patient.mine.model.AlipayAuthResult;
import com.hk515.patient.utils.ActivityUtil;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, WXEntryActivity.WechatAuthCallback {
    /**
     * The what code that links the message from the Alipay worker thread to its case in
     * handleUiMessage.
     */
    private static final int ALI_SIGN = 1;
    private EditText phoneEdit, passwordEdit;
    private String phone, password;
    private TitleBar titleBar;
    private Button loginButton;
    private TextView registerText, forgotPasswordText, agreementText, helpText;
    public static String authCode = "";
    private IWXAPI wxApi;
    /**
     * Set on the first back ACTION_DOWN and cleared by a long press. onKeyUp reads it to decide
     * whether releasing the key closes the screen.
     */
    private boolean exitOnBack = false;
    private ImageView wechatLoginIcon, alipayLoginIcon;
    /**
     * Read from the TOKEN_EXPIRE extra, with false as the default. When it is true, leaving this
     * screen posts ExitAppEvent even if other activities are still open.
     */
    private boolean tokenExpired;

    @SuppressLint("HandlerLeak") @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case ALI_SIGN:
                try {
                    // msg.obj is the raw string that AuthTask.auth returned, and AlipayAuthResult
                    // parses it. Any exception from parsing or from the login call is caught and
                    // shows a retry toast.
                    AlipayAuthResult result = new AlipayAuthResult((String) msg.obj);
                    String resultStatus = result.getResultStatus();
                    String resultAuthCode = result.getAuthCode();

                    LogUtils.debug("authCode received");
                    // Login goes ahead only when the status equals "9000" and the result code
                    // equals "200". Any other pair is dropped without a toast.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result.getResultCode(), "200")) {
                        //登录成功
                        LoginUtil.loginByAlipay(this, this, resultAuthCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("登录出错，请稍后重试");
                }
                break;
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.b0);
        KeyboardUtil.setup(this);
        setPageCode("DL1000");
        wechatLoginIcon = (ImageView) findViewById(R.id.nj);
        alipayLoginIcon = (ImageView) findViewById(R.id.ni);
        registerText = (TextView) findViewById(R.id.nh);
        forgotPasswordText = (TextView) findViewById(R.id.ng);
        loginButton = (Button) findViewById(R.id.nf);
        passwordEdit = (EditText) findViewById(R.id.ne);
        agreementText = (TextView) findViewById(R.id.nd);
        phoneEdit = (EditText) findViewById(R.id.nb);
        helpText = (TextView) findViewById(R.id.na);
        titleBar = (TitleBar) findViewById(R.id.ck);
        // Set to true while this screen exists and set back to false in onDestroy, so other code
        // can read it through BaseApplication.
        BaseApplication.isLaunching = true;
    }

    @Override
    public void initData() {
        tokenExpired = getIntent().getBooleanExtra("TOKEN_EXPIRE", false);
        //弹出输入键盘
        KeyboardUtil.showSoftInput(this, phoneEdit);
        //登录
        loginButton.setOnClickListener(this);
        //注册
        registerText.setOnClickListener(this);
        //忘记密码
        forgotPasswordText.setOnClickListener(this);
        //支付宝登陆
        alipayLoginIcon.setOnClickListener(this);
        //微信登录
        wechatLoginIcon.setOnClickListener(this);
        titleBar.setBackAnimation(R.anim.q, R.anim.a3);
        // The title-bar back button takes the same steps as a short hardware back press in
        // onKeyUp: the exit-event check, then finish, then the exit animation.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitAppIfNeeded();
                finish();
                activityUpOut();
            }
        });
    }

    /**
     * Stores the trimmed-free field text in phone and password for onClick, then checks the phone
     * before the password. The first failed check picks the single toast. Length bounds are 4 and
     * 30 for the phone and 6 and 16 for the password. For example, with a phone that passes and
     * the password "12345", the length < 6 branch sets loginInvalidTip and the method returns
     * false.
     */
    private boolean validateInput() {
        phone = phoneEdit.getText().toString();
        password = passwordEdit.getText().toString();
        String tips = null;
        if (StringUtils.isEmpty(phone)) {
            tips = AppConfig.loginEmptyTip;
        } else if (!StringUtils.isValidAccount(phone)) {
            tips = AppConfig.loginInvalidTip;
        } else if (StringUtils.containsInvalidChar(phone)) {
            tips = AppConfig.loginInvalidTip;
        } else if (StringUtils.isLengthOutOfRange(phone, 4, 30)) {
            tips = AppConfig.loginInvalidTip;
        } else if (StringUtils.isEmpty(password)) {
            tips = AppConfig.loginEmptyTip;
        } else if (StringUtils.containsInvalidChar(password)) {
            tips = AppConfig.loginInvalidTip;
        } else if (password.length() < 6) {
            tips = AppConfig.loginInvalidTip;
        } else if (StringUtils.isLengthOutOfRange(password, 6, 16)) {
            tips = AppConfig.loginInvalidTip;
        }

        if (tips != null) {
            ToastUtils.show(tips);
        }

        return tips == null;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nf:
                // Because && short-circuits, the click throttle is checked only after the input
                // passes validation. Login starts only when both pass.
                if (validateInput() && CacheKeyUtils.isClickAllowed())
                    LoginUtil.login(this, this, phone, password);
                break;
            case R.id.ng: //忘记密码
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_GET_BACK_PASSWORD", true);
                IntentUtils.startActivity((Activity) LoginActivity.this, RegisterFirstActivity.class, bundle);
                break;
            case R.id.nh: //注册
                IntentUtils.launchActivity(LoginActivity.this, RegisterFirstActivity.class);
                break;
            case R.id.ni: //支付宝登陆
                EventTracker.getInstance().trackEvent("WD110011");
                // The icon is disabled so repeat taps are blocked. Each callback in
                // startAlipayLogin turns it back on: success, failure and error.
                alipayLoginIcon.setClickable(false);
                startAlipayLogin();
                break;
            case R.id.nj: //微信登录
                EventTracker.getInstance().trackEvent("WD110021");
                // The API object is created and registered on every tap, before the install check.
                wxApi = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.show("您还没有安装微信，请安装后再登陆");
                } else {
                    // The icon stays disabled and the loading dialog stays up until
                    // onWechatAuthCode reverses both.
                    wechatLoginIcon.setClickable(false);
                    DialogUtils.showLoading(this);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "com_sample";
                    // The callback is registered before sendReq so that WXEntryActivity can hand
                    // the code back to this instance.
                    WXEntryActivity.setAuthCallback(this);
                    wxApi.sendReq(req);
                }
                break;
        }
    }

    /**
     * Works in two stages. First a server request returns the auth info string. Then AuthTask.auth
     * runs on a new thread, off the UI thread, and its result goes back to the UI thread through
     * sendUiMessage.
     */
    private void startAlipayLogin() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String message) {
                alipayLoginIcon.setClickable(true);
                // objData is read from the full response, not from the data argument. optString
                // returns an empty string if the key is missing.
                final String authInfo = response.optString("objData");
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AuthTask authTask = new AuthTask(LoginActivity.this);
                        String result = authTask.auth(authInfo);
                        Message msg = new Message();
                        msg.what = ALI_SIGN;
                        msg.obj = result;
                        sendUiMessage(msg);
                    }
                };
                Thread authThread = new Thread(authRunnable);
                authThread.start();
            }

            @Override
            public void onFailure(JSONObject response, String message) {
                alipayLoginIcon.setClickable(true);
            }

            @Override
            public void onError(String message) {
                alipayLoginIcon.setClickable(true);
            }

        };
        RequestBuilder builder = new RequestBuilder();
        builder.setShowDialog(true);
        builder.setContext(this);
        builder.setDialogText("正在登录");
        builder.setCallback(callback);
        RequestManager.getInstance(this).getAlipayAuthInfo(builder);

    }

    /**
     * This fires only because onKeyDown called startTracking. Clearing exitOnBack makes the next
     * onKeyUp consume the release without closing anything, and every activity is finished here.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnBack = false;
            SysApplication.getInstance().finishAll();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // startTracking is needed for onKeyLongPress to be delivered. Only the first down
            // event (repeat count 0) sets exitOnBack, and every back down event is consumed.
            event.startTracking();
            if (event.getRepeatCount() == 0) {
                exitOnBack = true;
            }
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When exitOnBack is set, this closes the screen the same way as the title-bar back
            // button and then returns false. After a long press it only consumes the event.
            if (exitOnBack) {
                exitAppIfNeeded();
                finish();
                activityUpOut();
            } else {
                exitOnBack = false;
                return true;
            }
        } else
            return super.onKeyUp(keyCode, event);
        return false;
    }

    /**
     * Posts the event when the token has expired or this is the last activity. A sticky post lets
     * subscribers that register later still receive it.
     */
    private void exitAppIfNeeded() {
        if (tokenExpired || ActivityUtil.isLastActivity(this)) {
            EventBus.getDefault().postSticky(new ExitAppEvent());
        }
    }

    @Override
    protected void onDestroy() {
        BaseApplication.isLaunching = false;
        super.onDestroy();
    }

    @Override
    public void onWechatAuthCode(String authCode) {
        DialogUtils.dismissLoading();
        wechatLoginIcon.setClickable(true);
        if (!StringUtils.isEmpty(authCode)) {
            LoginUtil.loginByWechat(this, this, authCode);
        }
    }

}
