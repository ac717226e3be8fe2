/*
 * Shows an account-binding screen. It parses a JSON user-info string from the intent, shows the
 * masked mobile number or the user id in a locked username field, and checks the typed password
 * before the login listener proceeds. onCreate must run its steps in this order: readIntentData
 * fills the fields that initViews displays, and bindListeners attaches to views that initViews
 * looks up. validateInput copies both inputs into realUserName and password, inherited from
 * BaseActivity, and reports the first failed rule in a toast.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class BindActivity extends BaseActivity {
    EditText userNameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView forgetPasswordView;
    private String fastLoginUserInfo;
    String loginUserId;
    String realName;
    String identificationNumber;
    String mobileNumber;
    String email;
    String thirdPartUserId;
    String identificationType;

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userbind);
        // Must run before initViews, because fillUserName reads mobileNumber and loginUserId.
        readIntentData();
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new LoginClickListener(this));
        forgetPasswordView.setOnClickListener(new ForgetPasswordClickListener(this));
    }

    private void readIntentData() {
        Intent fetchResult = this.getIntent();
        fastLoginUserInfo = fetchResult.getStringExtra("fastLoginUserInfo");
        thirdPartUserId = fetchResult.getStringExtra("thirdPartUserId");
        // Each field is reset first. getString throws on the first missing key, which leaves that
        // field and every later one null. For example, a missing "Email" keeps the user id, name,
        // ID number and mobile but leaves email and identificationType null.
        loginUserId = null;
        realName = null;
        identificationNumber = null;
        mobileNumber = null;
        email = null;
        identificationType = null;
        try {
            JSONObject loginUserInfo = new JSONObject(fastLoginUserInfo);

            LogUtils.log("fastLoginUserInfo" + loginUserInfo);
            loginUserId = loginUserInfo.getString("UserId");
            realName = loginUserInfo.getString("RealName");
            identificationNumber = loginUserInfo.getString("IdentificationNumber");
            // Only the masked form is kept, so the username field shows it and readInputs later
            // reads back this masked text as realUserName.
            mobileNumber = StringUtils.maskMobile(loginUserInfo.getString("MobileNumber"));
            email = loginUserInfo.getString("Email");
            identificationType = loginUserInfo.getString("IdentificationType");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void initViews() {
        setClickListener(R.id.btn_back);
        userNameEdit = (EditText) findViewById(R.id.et_userName);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        // Called after passwordEdit is found, because fillUserName moves focus to it.
        fillUserName();
        forgetPasswordView = (TextView) findViewById(R.id.txt_forgetPassword);
        setTextById(R.id.topMenuTitle, "绑定安康通账号");
    }

    private void fillUserName() {
        boolean hasMobile = StringUtils.isNotEmpty(mobileNumber);
        // Falls back to loginUserId when no mobile number was parsed.
        userNameEdit.setText(hasMobile ? (mobileNumber) : loginUserId);
        // Disabled so the account name cannot be edited; only the password is typed.
        userNameEdit.setEnabled(false);
        passwordEdit.requestFocus();
    }

    // realUserName and password are declared in BaseActivity
    private void readInputs() {

        realUserName = this.userNameEdit.getText().toString();
        password = this.passwordEdit.getText().toString();
    }

    final boolean validateInput() {
        readInputs();
        String errorMessage = null;
        // Checks run in order and stop at the first failure: empty gives PASSWORD_EMPTY; illegal
        // characters, fewer than 6 characters, or the range check with bounds 6 and 16 give
        // PASSWORD_INVALID. For example, "abc12" fails at the length check.
        if (TextUtils.isEmpty(password)) {
            errorMessage = ErrorMessages.PASSWORD_EMPTY;
        } else if (DateUtils.containsIllegalChars(password)) {
            errorMessage = ErrorMessages.PASSWORD_INVALID;
        } else if (password.length() < 6) {
            errorMessage = ErrorMessages.PASSWORD_INVALID;
        } else if (DateUtils.isLengthOutOfRange(password, 6, 16)) {
            errorMessage = ErrorMessages.PASSWORD_INVALID;
        }
        if (errorMessage != null) {
            showToast(errorMessage);
        }
        // True only when no check produced a message.
        return errorMessage == null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases requests held by BaseActivity once the screen is no longer visible.
        releasePendingRequests();
    }
}
