/*
 * Second registration step: shows the phone number passed from the first step, lets the user
 * request a verification code and checks the typed code against the one the server returned. The
 * phone and password arrive as intent extras and are passed back to RegisterFirstActivity on back.
 * onSendCodeResponse stores the returned code and starts a 60-second AuthCodeTimer, which counts
 * down on the code button and re-enables it at the end. goToSuccess stores the new account and
 * opens RegisterSuccessActivity.
 */
package com.hk515.patient.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.util.ErrorMessages;
import com.hk515.util.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.patient.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填入验证码
 */
public class RegisterSecondActivity extends BaseActivity {

    /**
     * Package-visible extras from the first step; goToFirst passes both back, and the phone goes
     * on to the success screen.
     */
    String phoneNumber;
    String password;

    private Button nextButton;
    private Button backButton;
    private Button authCodeButton;


    private TextView phoneText;


    private EditText authCodeInput;
    private String inputAuthCode;
    /**
     * Holds the code from the server's send response; validate requires an exact match with the
     * typed code.
     */
    private String sentAuthCode;

    /**
     * Replaced by a new timer on each send response.
     */
    AuthCodeTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_second);
        setPageName("ZC1100");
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


    /**
     * Back always returns to the first step instead of only closing this one, and returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToFirst();
        } else
            flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * True only between onResume and onPause, so the listener objects can read it.
     */
    boolean resumed = false;
    boolean sendEnabled = true;

    private void initViews() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        setTextById(R.id.topMenuTitle, "注册");
        setClickListener(R.id.btn_back);
        showView(R.id.btnTopMore);
        setTextById(R.id.btnTopMore, "下一步");
        authCodeInput = (EditText) findViewById(R.id.et_authCode);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        nextButton = (Button) findViewById(R.id.btnTopMore);
        backButton = (Button) findViewById(R.id.btn_back);
        authCodeButton = (Button) findViewById(R.id.btn_getAuthCode);
        // Without a phone extra, the label keeps its layout text.
        if (StringUtils.isNotEmpty(phoneNumber)) {
            phoneText.setText(phoneNumber);
        }
    }


    private void bindListeners() {
        backButton.setOnClickListener(new RegisterSecondBackListener(this));
        nextButton.setOnClickListener(new RegisterSecondNextListener(this));
        authCodeButton.setOnClickListener(new RegisterSecondAuthCodeListener(this));
    }


    /**
     * Restores the original label, which onTick overwrites with the countdown, along with the
     * clickable blue look. disableAuthButton changes only the look and clickability and leaves the
     * label for the timer to set.
     */
    final void enableAuthButton() {
        authCodeButton.setText(getResources().getString(R.string.str_chilkGet));
        authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_btn));
        authCodeButton.setTextColor(getResources().getColor(R.color.light_blue));
        authCodeButton.setClickable(true);
    }

    final void disableAuthButton() {
        authCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_btn));
        authCodeButton.setTextColor(getResources().getColor(R.color.forget_password));
        authCodeButton.setClickable(false);
    }

    final void readAuthCode() {
        inputAuthCode = authCodeInput.getText().toString();
    }

    /**
     * Reads the field and fails with a toast when it is empty or differs from sentAuthCode. The
     * comparison is exact and untrimmed, so surrounding spaces make it fail.
     */
    final boolean validate() {
        readAuthCode();
        String error = null;
        if (TextUtils.isEmpty(inputAuthCode)) {
            error = ErrorMessages.AUTH_CODE_EMPTY;
        } else if (!inputAuthCode.equals(sentAuthCode)) {
            error = ErrorMessages.AUTH_CODE_WRONG;
        }
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }

    /**
     * Finishes this screen after starting the first one, so this screen is not left behind it.
     */
    final void goToFirst() {
        Intent intent = new Intent(this, RegisterFirstActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
        applyEnterAnimation();
    }


    /**
     * 保存用户信息
     */
    public static void saveUserInfo(Context context, JSONObject obj) {
        // Same contract as RegisterRealActivity.saveUserInfo: the user object is read under
        // "ReturnData", JSON errors are printed and ignored, and the login hook runs only for a
        // session that was logged out.
        UserManager userSession = UserManager.getInstance(context);
        try {
            JSONObject userData = obj.getJSONObject("ReturnData");
            if (userData != null && !userData.equals("null")
                    && !userData.equals("")) {
                boolean isNewUser = !userSession.isLoggedIn();
                userSession.saveUserInfo(userData);
                if (isNewUser) {
                    StringUtils.onUserLogin(context, userSession.getUserInfo().getUserID());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument must be the full response, since saveUserInfo looks up its "ReturnData" key.
     */
    private void goToSuccess(JSONObject userData) {
        saveUserInfo(this, userData);
        Intent intent = new Intent(this, RegisterSuccessActivity.class);
        intent.putExtra("phone", phoneNumber);
        finish();
        startActivity(intent);
        applyEnterAnimation();
    }

    private void onSendCodeResponse(JSONObject data, String message) {
        try {
            sentAuthCode = data.getString("ReturnData");
            if (StringUtils.isNotEmpty(message)) {
                MessageDialog.showMessage(this, message, "确定", null);
            }
            // A countdown of 60 000 ms that ticks every 1 000 ms.
            countDownTimer = new AuthCodeTimer(60 * 1000, 1000);//验证码时间
            countDownTimer.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class AuthCodeTimer extends CountDownTimer {

        public AuthCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            enableAuthButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left: 59 400 ms shows 59.
            authCodeButton.setText("    " + millisUntilFinished / 1000 + "秒     ");
        }

    }

}
