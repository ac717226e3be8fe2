/*
 * Takes the phone number and captcha ID passed in the intent extras, collects a new password
 * twice, and then either resets a forgotten password or submits a new registration, depending on
 * the IS_GET_BACK_PASSWORD flag. initData picks the mode, page code and title, and registers the
 * activity as the title bar's click listener. onFunctionClick validates the input, disables the
 * title bar's function text, and sends one of two requests. Each callback in both requests turns
 * that text back on. A successful reset ends in a confirm dialog that logs out and finishes with
 * RESULT_OK, while a successful registration stores the login data and moves on.
 */
package com.hk515.patient.activity.user.register;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSecondActivity extends BaseActivity implements TitleBar.OnFunctionClickListener {
    /**
     * 密码编辑框
     */
    private EditText passwordEdit, confirmPasswordEdit;
    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /**
     * 新密码
     */
    private String password, confirmPassword;
    /**
     * 手机
     */
    private String phone;
    /**
     * Kept so that onFunctionClick can read the mode flag again without reloading the extras.
     */
    private Bundle extraBundle;
    /**
     * Kept so that the same intent, with its extras, can be forwarded to RegisterSuccessActivity
     * after registration.
     */
    private Intent intent;
    /**
     * Read from the CHECK_CAPTCHA extra. It is sent as mobilePhoneCaptchaID on reset and as
     * captcha on registration.
     */
    private String captchaId;
    /**
     * 是否重置了密码
     */
    private boolean hasResetPw;

    @Override
    protected void initView() {
        // initData calls methods on titleBar, so it relies on the view lookups done here.
        setContentView(R.layout.bb);
        passwordEdit = findViewById(R.id.ne);
        confirmPasswordEdit = findViewById(R.id.pv);
        titleBar = findViewById(R.id.ck);
    }

    @Override
    public void initData() {
        intent = getIntent();
        extraBundle = intent.getExtras();
        phone = extraBundle.getString("account");
        if (extraBundle != null) {
            captchaId = extraBundle.getString("CHECK_CAPTCHA");
            // The same flag is read again in onFunctionClick to choose the request, so the title
            // and the request always follow one mode.
            if (extraBundle.getBoolean("IS_GET_BACK_PASSWORD")) {
                setPageCode("ZHMM1100");
                titleBar.setTextTitle(UiUtil.getString(R.string.e7));
            } else {
                setPageCode("ZC1100");
                titleBar.setTextTitle(UiUtil.getString(R.string.ip));
            }
        }
        // Routes taps on the title bar's function text to onFunctionClick.
        titleBar.setFunctionClickListener(this);
    }

    /**
     * 验证用户输入
     */
    private boolean validatePasswordInputs() {
        // Stores both inputs in fields, which the request builders read later. The checks run in
        // order and stop at the first failure, so only one message is shown. For example, "abc 12"
        // fails on the space before length is checked, "abc12" fails on length (5 < 6), and
        // "abcdef" with confirmation "abcdeg" fails on mismatch.
        password = passwordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();

        String errorMsg = null;
        if (StringUtils.isEmpty(password)) {
            errorMsg = ValidationMessages.passwordLengthInvalid;
        } else if (StringUtils.containsChinese(password)) {
            errorMsg = ValidationMessages.passwordHasChinese;
        } else if (password.contains(" ")) {
            errorMsg = ValidationMessages.passwordHasSpace;
        } else if (!StringUtils.isLengthBetween(password, 6, 16)) {
            errorMsg = ValidationMessages.passwordLengthInvalid;
        } else if (!password.equals(confirmPassword)) {
            errorMsg = ValidationMessages.passwordMismatch;
        }
        if (errorMsg != null) {
            ToastUtils.showToast(errorMsg);
        }
        return errorMsg == null;
    }

    @Override
    public void onFunctionClick() {
        // On a validation failure the function text is never disabled, so the user can retry right
        // away.
        if (!validatePasswordInputs()) {
            return;
        }
        // Disabling the text before the request blocks double submits. Every callback below turns
        // it back on.
        titleBar.setFunctionTextEnable(false);

        if (extraBundle != null && extraBundle.getBoolean("IS_GET_BACK_PASSWORD")) {// 密码找回重置密码
            HashMap<String, Object> params = new HashMap<>();
            params.put("mobilePhoneCaptchaID", captchaId);
            params.put("newPassword", password);

            StatusViewUtils.showLoading(this, getResources().getString(R.string.gc));
            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response, String desc) {
                    // A success without data only re-enables the text and shows no dialog.
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onSuccessWithData(JSONObject data, JSONObject array, String desc) {
                    titleBar.setFunctionTextEnable(true);
                    // These flags are set before the dialog appears, so they hold even if the
                    // dialog is never confirmed.
                    hasResetPw = true;
                    MineFragment.needRefresh = true;
                    DialogUtils.showSingleButtonDialog(RegisterSecondActivity.this, "密码修改成功", "确定", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Clears the account session and then the IM session. setResult must
                            // come before finish so that the caller receives RESULT_OK.
                            LoginManager.getInstance().logout();
                            ChatImManager.logoutIm();
                            setResult(RESULT_OK);
                            finish();
                            activityRightOut();
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    titleBar.setFunctionTextEnable(true);
                }
            };

            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setSilent(true);
            requestConfig.setActivity(this);
            requestConfig.setParams(params);
            requestConfig.setCallback(callback);
            // The reset request is marked silent. Unlike registration, it sets no error message.
            HttpManager.getInstance(this).resetUserPassword(requestConfig);
        } else {
            submitRegistration();
        }
    }

    /**
     * 提交注册
     */
    private void submitRegistration() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        params.put("password", password);
        // The same captcha ID goes under the key captcha here, not mobilePhoneCaptchaID as in the
        // reset request.
        params.put("captcha", captchaId);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String desc) {
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onSuccessWithData(JSONObject data, JSONObject array, String desc) {
                // Saves the returned login info only when no session exists and data is present,
                // so an existing login is not overwritten.
                if (!LoginManager.getInstance().isLoggedIn() && data != null) {
                    LoginManager.getInstance().saveLoginInfo(data);
                }
                LoginHelper.navigateAfterLogin(RegisterSecondActivity.this,RegisterSecondActivity.this);

                titleBar.setFunctionTextEnable(true);
                // Starts RegisterSuccessActivity after LoginHelper's navigation and passes along
                // the original intent and its extras.
                ActivityNavigator.startActivityWithIntent(intent, RegisterSecondActivity.this, RegisterSuccessActivity.class);
            }

            @Override
            public void onError(String error) {
                titleBar.setFunctionTextEnable(true);
            }
        };

        RequestConfig config = new RequestConfig();
        config.setActivity(this).setCallback(callback).setErrorMessage(getString(R.string.gc)).setParams(params);
        HttpManager.getInstance(this).addUserLoginRegister(config);
    }

}
