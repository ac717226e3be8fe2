/*
 * Lets a logged-in user change the password: the title bar's function button checks the three
 * fields and sends the old and new passwords to the server. On a success that carries data it
 * signs the user out everywhere and opens the login screen. The isRequest flag is set before
 * sending and cleared by each callback, so taps during a pending request are ignored.
 */
package com.hk515.patient.activity.user.pwd;

import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.im.Jpush.JpushAliasManager;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 *修改密码页面
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * All three fields are read as plain text on each check and submit; only the old and new
     * values are sent.
     */
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private TitleBar titleBar;

    @Override
    protected void initView() {
        setContentView(R.layout.a5);
        setPageCode("XGMM1000");
        confirmPasswordInput = (EditText) findViewById(R.id.fa);
        newPasswordInput = (EditText) findViewById(R.id.f_);
        oldPasswordInput = (EditText) findViewById(R.id.f0);
        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                // validateInputs runs only when no request is pending, so a double tap sends once
                // and shows no second toast.
                if (!isRequest && validateInputs()) {
                    isRequest = true;
                    KeyboardUtils.hideKeyboard(ChangePasswordActivity.this);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("oldPassword", oldPasswordInput.getText().toString());
                    params.put("newPassword", newPasswordInput.getText().toString());
                    JsonCallback callback = new JsonCallback() {
                        @Override
                        public void onSuccessWithData(JSONObject data, JSONObject rawData, String message) {
                            isRequest = false;
                            logoutAndRedirectToLogin();
                        }

                        @Override
                        public void onSuccess(JSONObject data, String message) {
                            isRequest = false;
                        }

                        @Override
                        public void onError(String message) {
                            isRequest = false;
                        }
                    };
                    RequestConfig config = new RequestConfig();
                    config.setSilent(true);
                    config.setActivity(ChangePasswordActivity.this);
                    config.setErrorMessage("请稍候");
                    config.setParams(params);
                    config.setCallback(callback);
                    HttpManager.getInstance(ChangePasswordActivity.this).updatePassword(config);
                }
            }
        });
        // Opens the keyboard on the old-password field so typing can start at once.
        KeyboardUtils.showKeyboard(this, oldPasswordInput);
    }

    /**
     * 验证修改密码的输入格式
     *
     * @return 输入合理返回true
     */
    private boolean validateInputs() {
        // Checks run in order and the first failure wins, so only one message is shown per tap;
        // some branches also move focus to the field at fault. Example: old abc123, new abc123,
        // confirm abc123 passes every earlier check and stops at the last one with the
        // same-password message.
        String errorMsg = null;
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        AppUtil.md5(oldPassword);
        if (StringUtils.isEmpty(oldPassword)) {
            errorMsg = "请输入旧密码";
            KeyboardUtils.focusInput(this, oldPasswordInput);
        } else if (StringUtils.containsChinese(oldPassword)) {
            errorMsg = ValidationMessages.passwordHasChinese;
        } else if (oldPassword.contains(" ")) {
            errorMsg = ValidationMessages.passwordHasSpace;
        } else if (oldPassword.length() < 6) {
            errorMsg = "请输入6-16个字符的旧密码";
            KeyboardUtils.focusInput(this, oldPasswordInput);
        } else if (StringUtils.isEmpty(newPassword)) {
            errorMsg = "请输入新密码";
            KeyboardUtils.focusInput(this, newPasswordInput);
        } else if (StringUtils.containsChinese(newPassword)) {
            errorMsg = ValidationMessages.passwordHasChinese;
        } else if (newPassword.contains(" ")) {
            errorMsg = ValidationMessages.passwordHasSpace;
        } else if (newPassword.length() < 6) {
            errorMsg = "请输入6-16个字符的新密码";
            KeyboardUtils.focusInput(this, newPasswordInput);
        } else if (StringUtils.isEmpty(confirmPassword)) {
            errorMsg = "请再次输入新密码";
            KeyboardUtils.focusInput(this, confirmPasswordInput);
        } else if (!newPassword.equals(confirmPassword)) {
            errorMsg = "两次输入密码不一致";
            KeyboardUtils.focusInput(this, confirmPasswordInput);
        } else if (newPassword.equals(oldPassword)) {
            errorMsg = "新密码不能和旧密码一样";
        }
        if (errorMsg != null) {
            ToastUtils.show(errorMsg);
        }
        // True only when no check set a message.
        return errorMsg == null;
    }

    /**
     * 退出登录
     */
    private void logoutAndRedirectToLogin() {
        // Runs only after the server accepted the change; it clears the push alias and tags, the
        // saved login data, the in-memory user and the chat session, then opens the login screen
        // and finishes this page.
        ToastUtils.show("密码修改成功，请重新登录");
        // An empty alias and an empty tag set replace whatever this device had registered.
        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), "", new HashSet<String>());
        JpushAliasManager.getInstance().bindAlias(2);
        LoginHelper.clearLoginInfo(this);
        LoginManager.getInstance().clearUserInfo();
        ChatImManager.logoutIm();
        ActivityNavigator.startActivityWithFade(this, LoginActivity.class);
        finish();
    }
}
