/*
 * Runs the login screen with three routes: account and password, Alipay authorisation and WeChat
 * authorisation. It also decides how the back key closes the app. Password login validates the
 * trimmed input and then calls LoginHelper.login. The Alipay route asks the server for a sign
 * string, runs the SDK's blocking AuthTask on a new thread, and sends the raw result back tagged
 * with what 1, which handleUiMessage parses before calling LoginHelper.loginWithAlipay. The WeChat
 * route registers this activity as WXEntryActivity's static auth callback before sending the
 * request, and onAuthCode receives the code. onKeyDown, onKeyLongPress and onKeyUp share the
 * exitPending flag, so a short back press and a long back press act differently.
 */
package com.hk515.patient.activity.user.login.hk;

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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.model.AuthResult;
import com.hk515.patient.activity.user.register.RegisterFirstActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.constants.TipMessages;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.event.ExitAppEvent;
import com.hk515.patient.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, WXEntryActivity.AuthCallback {
    private TextView hintText;
    private TextView forgetPasswordView;
    private TextView registerView;
    private EditText accountInput; //账号输入框
    private EditText passwordInput; //密码输入框
    private Button loginButton;
    private TitleBar titleBar;
    private ImageView weChatButton;
    private ImageView alipayButton;
    private TextView tipView;
    private String account;
    private String password;
    /**
     * Set on the first back key-down and cleared by a long press, so that onKeyUp only exits after
     * a short press.
     */
    private boolean exitPending;    // 标志位 区分向上还是向下
    /**
     * Read from the launching intent's "TOKEN_EXPIRE" extra; when true, exitApp posts the exit
     * event without needing the channel check.
     */
    private boolean tokenExpired;   // Token失效

    public static String defaultText = "";

    private IWXAPI wxApi;

    /**
     * Handles the Alipay result that startAlipayAuth's background thread sends with what 1 and the
     * raw result string as obj. Login continues only when the status and auth code are non-empty,
     * the status equals "9000" and the result code equals "200". Any other result does nothing and
     * shows no message. A parse or login-start exception is caught and shown as a generic retry
     * toast.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1: {
                try {
                    if (msg.obj != null) {
                        AuthResult authResult = new AuthResult((String) msg.obj);
                        String resultStatus = authResult.getResultStatus();
                        String authCode = authResult.getAuthCode();
                        AppLogger.debug("authCode" + authCode);
                        if (!StringUtils.isEmpty(resultStatus) && !StringUtils.isEmpty(authCode) && TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            LoginHelper.loginWithAlipay(this, this, authCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("登录出错，请稍后重试");
                }
                break;
            }
        }
    }

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.b0);
        KeyboardUtils.hideKeyboard(this);
        //页面code
        setPageCode("");

        alipayButton = (ImageView) findViewById(R.id.ni);
        weChatButton = (ImageView) findViewById(R.id.nj);
        registerView = (TextView) findViewById(R.id.nh);
        forgetPasswordView = (TextView) findViewById(R.id.ng);
        loginButton = (Button) findViewById(R.id.nf);
        passwordInput = (EditText) findViewById(R.id.ne);
        tipView = (TextView) findViewById(R.id.nd);
        accountInput = (EditText) findViewById(R.id.nb);

        hintText = (TextView) findViewById(R.id.na);
        titleBar = (TitleBar) findViewById(R.id.ck);

        // Stays true while this screen exists; onDestroy sets it back to false.
        BaseApplication.isAppStarted = true;

    }

    @Override
    public void initData() {
        // Defaults to false when the extra is absent, so a normal launch only posts the exit event
        // when the channel check passes.
        tokenExpired = getIntent().getBooleanExtra("TOKEN_EXPIRE", false);
        KeyboardUtils.showKeyboard(this, accountInput);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        titleBar.setBackAnimation(R.anim.q, R.anim.a3);
        // The title bar's back button takes the same exit path as a short press of the back key.
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitApp();
                finish();
                activityUpOut();
            }
        });
    }

    /**
     * Refreshes the account and password fields from the trimmed inputs, which onClick then passes
     * to LoginHelper.login, so this must run before that call. The first failing check wins, in
     * this order: account empty, format, illegal characters, length against 4 and 30, then
     * password empty, illegal characters, fewer than 6 characters, length against 6 and 16. For
     * example, "12345 " trims to five characters and fails the under-6 check.
     */
    private boolean validateInput() {
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        String errorMessage = null;
        if (StringUtils.isEmpty(account)) {
            errorMessage = TipMessages.EMPTY_INPUT;
        } else if (!StringUtils.isValidAccount(account)) {
            errorMessage = TipMessages.INVALID_INPUT;
        } else if (StringUtils.containsIllegalChar(account)) {
            errorMessage = TipMessages.INVALID_INPUT;
        } else if (StringUtils.isLengthOutOfRange(account, 4, 30)) {
            errorMessage = TipMessages.INVALID_INPUT;
        } else if (StringUtils.isEmpty(password)) {
            errorMessage = TipMessages.EMPTY_INPUT;
        } else if (StringUtils.containsIllegalChar(password)) {
            errorMessage = TipMessages.INVALID_INPUT;
        } else if (password.length() < 6) {
            errorMessage = TipMessages.INVALID_INPUT;
        } else if (StringUtils.isLengthOutOfRange(password, 6, 16)) {
            errorMessage = TipMessages.INVALID_INPUT;
        }
        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
        }
        return errorMessage == null;
    }

    @Override
    public void onClick(View v) {
        Bundle data;
        switch (v.getId()) {
            // 登录
            case R.id.nf:
                // Because of short-circuit evaluation, the click throttle is only consulted once
                // the input is valid.
                if (validateInput() && AppUtil.isValidClick()) {
                    LoginHelper.login(this, this, account, password);
                }
                break;
            // 忘记密码
            case R.id.ng:
                data = new Bundle();
                // Opens the same registration screen as the register link, but with
                // IS_GET_BACK_PASSWORD set to true.
                data.putBoolean("IS_GET_BACK_PASSWORD", true);
                ActivityNavigator.startWithBundle((Activity) this, RegisterFirstActivity.class, data);
                break;
            // 注册
            case R.id.nh:
                ActivityNavigator.start(this, RegisterFirstActivity.class);
                break;
            // 支付宝快速登录
            case R.id.ni:
                DataReportManager.getInstance().reportAction("");
                // The button stays disabled until the sign request answers; each of the three
                // callbacks in startAlipayAuth re-enables it, which stops parallel authorisations.
                alipayButton.setClickable(false);
                startAlipayAuth();
                break;
            // 微信登录
            case R.id.nj:
                DataReportManager.getInstance().reportAction("");
                wxApi = WXAPIFactory.createWXAPI(this, "");
                wxApi.registerApp("");
                // If WeChat is missing, only a toast is shown; the button stays clickable and no
                // loading view appears.
                if (wxApi.isWXAppInstalled()) {
                    // The button and loading view stay in this state until onAuthCode runs.
                    weChatButton.setClickable(false);
                    StatusViewUtils.showDefaultLoading(this);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "";
                    // The callback has to be registered before sendReq so that WXEntryActivity has
                    // somewhere to deliver the code.
                    WXEntryActivity.setAuthCallback(this);
                    wxApi.sendReq(req);
                } else {
                    ToastUtils.show("您还没有安装微信，请安装后再登陆");
                }
                break;
        }
    }

    // 支付宝授权登录
    private void startAlipayAuth() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject resultData, JSONObject objData, String msg) {
                alipayButton.setClickable(true);
                if (resultData != null) {
                    // The auth info is read from resultData's "objData" key, not from the objData
                    // parameter.
                    final String authInfo = resultData.optString("objData");
                    if (!StringUtils.isEmpty(authInfo)) {
                        Runnable authRunnable = new Runnable() {
                            @Override
                            public void run() {
                                AuthTask authTask = new AuthTask(LoginActivity.this);
                                String result = authTask.auth(authInfo);
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = result;
                                sendUiMessage(msg);
                            }
                        };
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    } else {
                        ToastUtils.show("");
                    }

                } else {
                    ToastUtils.show("");
                }
            }

            @Override
            public void onSuccess(JSONObject resultData, String msg) {
                alipayButton.setClickable(true);
            }

            @Override
            public void onError(String errorMsg) {
                alipayButton.setClickable(true);
            }
        };
        RequestConfig config = new RequestConfig();
        config.setSilent(true);
        config.setActivity(this);
        config.setErrorMessage("");
        config.setCallback(callback);
        HttpManager.getInstance(this).getSignString(config);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPending = false;
            SysApplication.getInstance().finishAll();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Tracking is needed for onKeyLongPress to be called. Only the first key-down (repeat
            // count 0) arms exitPending, so holding the key does not re-arm it.
            event.startTracking();
            if (event.getRepeatCount() == 0) {
                exitPending = true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After a short press the flag is still set and the screen exits. After a long press
            // it was cleared, so the release is only consumed.
            if (exitPending) {
                exitApp();
                finish();
                activityUpOut();
            } else {
                exitPending = false;
                return true;
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return false;
    }

    // 退出程序
    private void exitApp() {
        if (tokenExpired || ChannelUtil.isChannelInList(LoginActivity.this)) {
            EventBus.getDefault().postSticky(new ExitAppEvent());
        }
    }

    @Override
    protected void onDestroy() {
        BaseApplication.isAppStarted = false;
        super.onDestroy();
    }

    /**
     * 微信登录回调
     *
     * @param authCode 授权获取到的code
     */
    @Override
    public void onAuthCode(String authCode) {
        StatusViewUtils.dismissLoading();
        weChatButton.setClickable(true);
        if (!StringUtils.isEmpty(authCode)) {
            LoginHelper.loginWithWeChat(this, this, authCode);
        } else {
            WXEntryActivity.setAuthCallback(null);
        }
    }

}
