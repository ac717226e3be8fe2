/*
 * Login by account name and password, plus a third-party fast login path. validate reads and
 * checks both fields and must run before requestLogin, which sends the values validate stored; the
 * reply goes to UserLoginResponseCallback, and onLoginSuccess saves the user and closes the
 * screen. The fast path asks the server for a sign string, stores it in signString and starts
 * UserLoginSignRunnable on a new thread, while a UserLoginHandler is kept in handler. goToBind
 * then opens BindActivity.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.net.ApiClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号+口令登录界面
 */
public class UserLoginActivity extends BaseActivity {

    private Button loginButton;
    private RelativeLayout fastLoginLayout;
    private Button registerButton;
    private EditText userNameInput;
    private EditText passwordInput;
    private TextView forgetPasswordText;
    private String userName;
    String signString;
    private String password;


    /**
     * Status values; currentState starts at failCode.
     */
    private final int successCode = 0;
    private final int failCode = -1;

    int currentState = failCode;
    /**
     * True only between onResume and onPause, so the listener objects can read it.
     */
    boolean resumed = false;
    Handler handler = new UserLoginHandler(this);


    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlogin);
        setPageName("DL1000");
        initViews();
        bindListeners();
    }

    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    protected void onPause() {
        super.onPause();
        resumed = false;
    }


    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }


    private void initViews() {
        loginButton = (Button) findViewById(R.id.btn_login);
        fastLoginLayout = (RelativeLayout) findViewById(R.id.btn_fast_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        userNameInput = (EditText) findViewById(R.id.et_userName);
        passwordInput = (EditText) findViewById(R.id.et_password);
        forgetPasswordText = (TextView) findViewById(R.id.txt_forgetPassword);

        setTextById(R.id.topMenuTitle, "登录");
        setClickListener(R.id.btn_back);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new UserLoginSubmitListener(this));
        fastLoginLayout.setOnClickListener(new UserLoginFastListener(this));
        registerButton.setOnClickListener(new UserLoginRegisterListener(this));
        forgetPasswordText.setOnClickListener(new UserLoginForgetListener(this));
    }

    /**
     * Values are taken as typed, without trimming, so spaces count in the checks that follow.
     */
    private void readInputs() {
        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();
    }

    /**
     * Stops at the first failed rule, shows its message as a toast and returns false. Account: it
     * must be non-empty, accepted by isValidAccount, free of invalid characters, and its length is
     * checked against 4 and 30. Password: it must be non-empty, free of invalid characters and at
     * least 6 characters long, and its length is then checked against 6 and 16. Example: a
     * 5-character password fails with LOGIN_INVALID.
     */
    final boolean validate() {
        readInputs();
        String error = null;
        if (TextUtils.isEmpty(userName)) {
            error = ErrorMessages.LOGIN_EMPTY;
        } else if (!DateUtils.isValidAccount(userName)) {//验证账号
            error = ErrorMessages.LOGIN_INVALID;
        } else if (DateUtils.hasInvalidChars(userName)) {
            error = ErrorMessages.LOGIN_INVALID;
        } else if (DateUtils.isLengthOutOfRange(userName, 4, 30)) {//验证账号的长度
            error = ErrorMessages.LOGIN_INVALID;
        } else if (TextUtils.isEmpty(password)) {
            error = ErrorMessages.LOGIN_EMPTY;
        } else if (DateUtils.hasInvalidChars(password)) {
            error = ErrorMessages.LOGIN_INVALID;
        } else if (password.length() < 6) {//密码长度
            error = ErrorMessages.LOGIN_INVALID;
        } else if (DateUtils.isLengthOutOfRange(password, 6, 16)) {//验证密码的长度
            error = ErrorMessages.LOGIN_INVALID;
        }
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }


    public void requestSignString() {
        // Sends no parameters; the reply goes to UserLoginSignCallback, and the handle is kept in
        // pendingRequestB.
        pendingRequestB = ApiClient.getInstance(this).requestWithoutParams("ThirdPartyUser/GetSignString", "DL1000", new UserLoginSignCallback(this));
    }

    /**
     * Sends userName and password as stored by the last validate call, so validate must run first.
     */
    final void requestLogin() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LoginName", userName);
        params.put("PassWord", password);
        pendingRequestC = ApiClient.getInstance(this).request("PatientUser/PatientUserLogin", "DL1000", params, new UserLoginResponseCallback(this));
    }

    // package-private: called by the lifted callbacks (UserLoginSignCallback, UserLoginResponseCallback)
    void onSignStringResponse(JSONObject response) throws JSONException {
        // A missing "ReturnData" object or "SignString" throws JSONException to the caller before
        // any thread starts.
        JSONObject data = response.getJSONObject("ReturnData");
        signString = data.getString("SignString");
        // signString is assigned before the thread starts, so it is already set when the runnable
        // runs.
        UserLoginSignRunnable runnable = new UserLoginSignRunnable(this);
        new Thread(runnable).start();
    }


    void onLoginSuccess(JSONObject userData) {
        UserManager userSession = UserManager.getInstance(this);
        // Saves first so that getUserInfo returns the new user's ID for the login hook.
        userSession.saveUserInfo(userData);
        StringUtils.onUserLogin(this, userSession.getUserInfo().getUserID());
        finish();
        applyExitAnimation();
    }

    void goToBind(String authCode, String signString) {
        // authCode is passed as "thirdPartUserId" and signString as "fastLoginUserInfo"; this
        // screen closes after starting the bind screen.
        Intent intent = new Intent(this, BindActivity.class);
        intent.putExtra("fastLoginUserInfo", signString);
        intent.putExtra("thirdPartUserId", authCode);
        startActivity(intent);
        finish();
    }


}
