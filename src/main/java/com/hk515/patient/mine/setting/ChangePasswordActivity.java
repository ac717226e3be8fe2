/*
 * Runs the change-password form, where the title bar button checks the old, new and confirm fields
 * locally and then sends the old and new passwords through changePassword. The isRequest flag
 * blocks a second request while one is pending, and all three callbacks reset it. On success
 * onPasswordChanged clears the session and opens the login screen.
 */
package com.hk515.patient.mine.setting;

import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.TabManager;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.a5);

        setPageCode("XGMM1000");

        confirmPasswordEditText = (EditText) findViewById(R.id.fa);
        newPasswordEditText = (EditText) findViewById(R.id.f_);
        oldPasswordEditText = (EditText) findViewById(R.id.f0);
        titleBar = (TitleBar) findViewById(R.id.ck);

        titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
            @Override
            public void onFunctionClick() {
                // Taps are ignored while a request is in flight. The flag is set just before
                // sending and cleared in success, failure and error alike.
                if (isRequest) {
                    return;
                }
                if (validateInput()) {
                    isRequest = true;
                    // The keyboard is hidden before the request starts its loading dialog.
                    KeyboardUtil.hideKeyboard(ChangePasswordActivity.this);
                    Map<String, Object> params = new HashMap<>();
                    params.put("oldPassword", oldPasswordEditText.getText().toString());
                    params.put("newPassword", newPasswordEditText.getText().toString());
                    ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response, JSONObject objData, String objDataStr) {
                            isRequest = false;
                            onPasswordChanged();
                        }

                        @Override
                        public void onFailure(JSONObject response, String objDataStr) {
                            isRequest = false;
                        }

                        @Override
                        public void onError(String errorMessage) {
                            isRequest = false;
                        }
                    };
                    RequestBuilder requestBuilder = new RequestBuilder();
                    requestBuilder.setLoading(true);
                    requestBuilder.setContext(ChangePasswordActivity.this);
                    requestBuilder.setLoadingMessage("请稍候");
                    requestBuilder.setParams(params);
                    requestBuilder.setCallback(callback);
                    RequestManager.with(ChangePasswordActivity.this).changePassword(requestBuilder);
                }
            }
        });
    }

    /**
     * 校验输入信息
     */
    private boolean validateInput() {

        // The first failing check sets the message. Each password goes through empty, illegal,
        // space and under-six-character checks, and then the confirm field is checked for empty
        // and mismatch. Last comes the old-versus-new check: old "abc123" with new and confirm
        // "abc123" passes everything else and fails only there. Only the empty, length and confirm
        // failures move keyboard focus.
        String errorMessage = null;
        String oldPassword = oldPasswordEditText.getText().toString();
        String newPassword = newPasswordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        CacheKeyUtils.cachePassword(oldPassword);

        if (StringUtils.isEmpty(oldPassword)) {
            errorMessage = "请输入旧密码";
            KeyboardUtil.showKeyboard(this, oldPasswordEditText);
        } else if (StringUtils.isIllegalPassword(oldPassword)) {
            errorMessage = AppConfig.ILLEGAL_PASSWORD_TIP;
        } else if (oldPassword.contains(" ")) {
            errorMessage = AppConfig.PASSWORD_SPACE_TIP;
        } else if (oldPassword.length() < 6) {
            errorMessage = "请输入6-16个字符的旧密码";
            KeyboardUtil.showKeyboard(this, oldPasswordEditText);
        } else if (StringUtils.isEmpty(newPassword)) {
            errorMessage = "请输入新密码";
            KeyboardUtil.showKeyboard(this, newPasswordEditText);
        } else if (StringUtils.isIllegalPassword(newPassword)) {
            errorMessage = AppConfig.ILLEGAL_PASSWORD_TIP;
        } else if (newPassword.contains(" ")) {
            errorMessage = AppConfig.PASSWORD_SPACE_TIP;
        } else if (newPassword.length() < 6) {
            errorMessage = "请输入6-16个字符的新密码";
            KeyboardUtil.showKeyboard(this, newPasswordEditText);
        } else if (StringUtils.isEmpty(confirmPassword)) {
            errorMessage = "请再次输入新密码";
            KeyboardUtil.showKeyboard(this, confirmPasswordEditText);
        } else if (!newPassword.equals(confirmPassword)) {
            errorMessage = "两次输入密码不一致";
            KeyboardUtil.showKeyboard(this, confirmPasswordEditText);
        } else if (newPassword.equals(oldPassword)) {
            errorMessage = "新密码不能和旧密码一样";
        }

        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
        }

        return errorMessage == null;
    }

    /**
     * 修改密码成功后，提示修改密码成功，并跳转到登陆页面
     */
    private void onPasswordChanged() {
        // The toast comes first. Then the push settings are reset, the tab is switched, the
        // session, user and IM data are cleared, and the login screen opens before this one
        // finishes.
        ToastUtils.show("密码修改成功，请重新登录");

        // 处理推送
        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), "", new HashSet<String>());

        TabManager.getInstance().setCurrentTab(2);

        LoginUtil.logout(this);

        UserManager.getInstance().clearUser();
        ImManager.clear();

        // Unlike the phone-change screen, the clear-top variant of IntentUtils is used to open
        // login here.
        IntentUtils.openActivityClearTop(this, LoginActivity.class);
        finish();
    }

}
