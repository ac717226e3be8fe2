/*
 * Runs the screen where a logged-in user binds or changes a mobile number, choosing one of two
 * flows in initView from whether the account's phone is already validated. An unvalidated account
 * goes straight to the bind step: it enters a phone number, requests an SMS captcha through
 * onValidate and submits both with submitBindPhone. A validated account first passes password
 * checks, locally in validatePassword and then on the server in verifyPassword, before the
 * new-phone step reuses the same captcha and submit path. The title bar's function button is
 * rebound at each step, and phoneNotValidated is the shared flag that tells the focus handler and
 * the back handling which flow is active. Any successful bind ends in onPhoneBound, which logs the
 * user out and sends them to the login screen.
 */
package com.hk515.patient.activity.user.userInfo;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.KeyboardUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.ValidateButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class ChangeMobilePhoneNumberActivity extends BaseActivity implements View.OnClickListener, ValidateButton.ValidateListener {
    /**
     * Views for the password step of the change flow; the current number is shown masked above the
     * password field.
     */
    private TextView currentPhoneText;
    private EditText passwordEdit;
    private LinearLayout newPhoneLayout;
    private TitleBar titleBar;
    private LinearLayout verifyPasswordLayout;

    /**
     * Views for the bind step, used only when the account has no validated phone.
     */
    private LinearLayout bindPhoneLayout;
    private EditText phoneEdit;
    private EditText captchaEdit;
    private ValidateButton phoneValidateButton;

    /**
     * Views for the new-phone step, reached only after the server accepts the password.
     */
    private ValidateButton newPhoneValidateButton;
    private EditText newPhoneEdit;
    private EditText newCaptchaEdit;
    /**
     * Set only in initView for a logged-in user and false otherwise; true selects the bind flow,
     * false the change flow.
     */
    private boolean phoneNotValidated;

    /**
     * Receives the delayed message posted when the captcha dialog is confirmed and moves focus to
     * the captcha field of whichever flow is active.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 4114:
                    if (phoneNotValidated) {
                        KeyboardUtils.focusEdit(ChangeMobilePhoneNumberActivity.this, captchaEdit);
                    } else {
                        KeyboardUtils.focusEdit(ChangeMobilePhoneNumberActivity.this, newCaptchaEdit);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.a4);

        newPhoneEdit = (EditText) findViewById(R.id.f3);
        currentPhoneText = (TextView) findViewById(R.id.ez);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.ev);
        verifyPasswordLayout = (LinearLayout) findViewById(R.id.ey);
        newPhoneLayout = (LinearLayout) findViewById(R.id.f1);
        phoneValidateButton = (ValidateButton) findViewById(R.id.ex);
        newPhoneValidateButton = (ValidateButton) findViewById(R.id.f6);
        captchaEdit = (EditText) findViewById(R.id.ew);
        phoneEdit = (EditText) findViewById(R.id.ef);
        passwordEdit = (EditText) findViewById(R.id.f0);
        newCaptchaEdit = (EditText) findViewById(R.id.f5);

        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setBackClickListener(this);

        // A logged-out user gets a toast and the login screen, and no step layout is made visible.
        if (LoginManager.getInstance().isLogin()) {
            phoneNotValidated = !LoginManager.getInstance().getUser().isPhoneValidate();
            if (phoneNotValidated) {
                setPageCode("GHSJH2000");
                bindPhoneLayout.setVisibility(View.VISIBLE);
                titleBar.setTextTitle("绑定手机号");
                titleBar.setFunctionText("完成");
                titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
                    @Override
                    public void onFunctionClick() {
                        submitBindPhone(phoneEdit, captchaEdit);
                    }
                });
                // Binding the validate button to phoneEdit lets it read the number, and
                // registering this activity routes its click to onValidate.
                phoneValidateButton.setBindEditText(phoneEdit);
                phoneValidateButton.setValidateSetListener(this);
                KeyboardUtils.showKeyboard(this, phoneEdit);
            } else {
                showVerifyPasswordStep();
            }
        } else {
            ToastUtils.show("请先登录");
            ActivityNavigator.startActivity(this, LoginActivity.class);
        }

    }

    /**
     * Used both on first entry in the change flow and when backing out of the new-phone step, so
     * it re-sets the title, function text, listener and page code each time.
     */
    private void showVerifyPasswordStep() {
        setPageCode("GHSJH1000");
        verifyPasswordLayout.setVisibility(View.VISIBLE);
        String phone = LoginManager.getInstance().getUser().getMobileNumber();
        // The "current number" line is filled only when the stored number passes the mobile format
        // check; otherwise it keeps its layout default.
        if (StringUtils.isMobileNumber(phone)) {
            currentPhoneText.setText("当前手机号：" + StringUtils.maskMobileNumber(phone));
        }
        titleBar.setTextTitle("更换手机号");
        titleBar.setFunctionText("下一步");
        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                if (validatePassword()) {
                    verifyPassword();
                }
            }
        });
        KeyboardUtils.showKeyboard(this, passwordEdit);
    }

    /**
     * Disabling the function button blocks a second submit while the request is pending. It is
     * re-enabled on failure, but on success it stays disabled until a captcha is sent successfully
     * in onValidate.
     */
    private void verifyPassword() {
        titleBar.setFunctionTextEnable(false);
        Map<String, Object> params = new HashMap<>();
        params.put("passWord", passwordEdit.getText().toString());
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject objData, String message) {
                showNewPhoneStep();
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                ToastUtils.show("密码不正确");
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String message) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestConfig config = new RequestConfig();
        config.setSilent(true);
        config.setActivity(this);
        config.setErrorMessage("请稍候");
        config.setParams(params);
        config.setCallback(callback);
        HttpManager.getInstance(this).validatePassword(config);
    }

    /**
     * The analytics page for the old page code is ended before setPageCode changes it, so the end
     * and start events carry different codes.
     */
    private void showNewPhoneStep() {
        MobclickAgent.onPageEnd(pageCode);
        verifyPasswordLayout.setVisibility(View.GONE);
        newPhoneLayout.setVisibility(View.VISIBLE);
        titleBar.setFunctionText("完成");
        setPageCode("GHSJH1100");
        MobclickAgent.onPageStart(pageCode);
        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                submitBindPhone(newPhoneEdit, newCaptchaEdit);
            }
        });
        newPhoneValidateButton.setBindEditText(newPhoneEdit);
        newPhoneValidateButton.setValidateSetListener(this);
    }

    /**
     * Shared by both flows; the caller passes whichever pair of phone and captcha fields belongs
     * to its step.
     */
    private void submitBindPhone(EditText phoneEdit, EditText captchaEdit) {
        if (validateBindInput(phoneEdit, captchaEdit)) {
            titleBar.setFunctionTextEnable(false);
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phoneEdit.getText().toString());
            params.put("captcha", captchaEdit.getText().toString());

            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccessWithData(JSONObject response, JSONObject objData, String message) {
                    onPhoneBound();
                }

                // A success reply without data only re-enables the button and leaves the user on
                // the same step.
                @Override
                public void onSuccess(JSONObject response, String message) {
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onError(String message) {
                    titleBar.setFunctionTextEnable(true);
                }
            };
            RequestConfig config = new RequestConfig();
            config.setSilent(true);
            config.setActivity(this);
            config.setParams(params);
            config.setCallback(callback);
            HttpManager.getInstance(this).updateMobilePhone(config);
        }
    }

    /**
     * Checks run in order and the first failure wins. For example, phone "123" is non-empty but
     * fails the format check, so the user sees the format error and the captcha is not checked.
     */
    private boolean validateBindInput(EditText phoneEdit, EditText captchaEdit) {
        String message = null;
        String phone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            message = "手机号/验证码不能为空";
            KeyboardUtils.focusEdit(this, phoneEdit);
        } else if (!StringUtils.isMobileNumber(phone)) {
            message = "手机号码格式错误，请重新输入";
            KeyboardUtils.focusEdit(this, phoneEdit);
        } else if (StringUtils.isEmpty(captcha)) {
            message = "验证码不能为空";
            KeyboardUtils.focusEdit(this, captchaEdit);
        }
        if (message != null) {
            ToastUtils.show(message);
        }
        return message == null;
    }

    /**
     * The push alias and tags are reset before the stored login data is cleared. The IM session
     * and the login session are then ended, and this activity finishes after the login screen
     * starts, so the user must sign in again with the new number.
     */
    private void onPhoneBound() {
        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), "", new HashSet<String>());
        JpushAliasManager.getInstance().bindAlias(2);

        LoginHelper.clearLoginData(this);
        ToastUtils.show("手机号绑定成功，请使用新手机号重新登录");
        ChatImManager.logoutIm();
        LoginManager.getInstance().logout();
        ActivityNavigator.startActivity(this, LoginActivity.class);
        finish();
    }

    /**
     * Empty input, Chinese characters and spaces are rejected before length. Only a minimum is
     * enforced, so "abc12" (5 characters) fails and any length from 6 up passes.
     */
    private boolean validatePassword() {
        String message = null;
        String password = passwordEdit.getText().toString();

        if (StringUtils.isEmpty(password)) {
            message = "请输入登录密码";
        } else if (StringUtils.containsChinese(password)) {
            message = ValidationMessages.passwordHasChinese;
        } else if (password.contains(" ")) {
            message = ValidationMessages.passwordHasSpace;
        } else if (password.length() < 6) {
            message = "请输入6-16个字符的请输入登录密码";
        }
        if (message != null) {
            ToastUtils.show(message);
            KeyboardUtils.focusEdit(this, passwordEdit);
        }
        return message == null;
    }

    @Override
    public void onValidate(final ValidateButton validateButton) {
        String phone = validateButton.getValidatePhoneNum();
        if (phone.equals(LoginManager.getInstance().getUser().getMobileNumber())) {
            ToastUtils.show("更换绑定需要填写新手机号");
            validateButton.setEnabled(true);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("mobilePhone", phone);
            params.put("operationType", 3);
            // The loading view is shown before the request.
            StatusViewUtils.showLoading(this, getResources().getString(R.string.gc));
            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccessWithData(JSONObject response, JSONObject objData, String message) {
                    // The dialog text includes the returned objData value only when
                    // ValidationMessages.debug is set.
                    final String verifyCode = response.optString("objData");
                    DialogUtils.showSingleButtonDialog(ChangeMobilePhoneNumberActivity.this, "验证码短信已发送，请注意查收" + (ValidationMessages.debug ? verifyCode : ""), "知道了", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // Focus moves 200 ms after the dialog closes, through the handler
                            // rather than directly.
                            handler.sendEmptyMessageDelayed(4114, 200L);
                        }
                    });
                    // This re-enables the function button that verifyPassword left disabled, so
                    // "完成" becomes usable only once a captcha has been sent. The countdown starts
                    // only on this success path, while both failure paths re-enable the button for
                    // another try.
                    titleBar.setFunctionTextEnable(true);
                    validateButton.startCountDown();
                }

                @Override
                public void onSuccess(JSONObject response, String message) {
                    if (!StringUtils.isEmpty(message)) {
                        ToastUtils.show(message);
                    }
                    validateButton.setEnabled(true);
                }

                @Override
                public void onError(String message) {
                    if (!StringUtils.isEmpty(message)) {
                        ToastUtils.show(message);
                    }
                    validateButton.setEnabled(true);
                }
            };
            RequestConfig config = new RequestConfig();
            config.setSilent(true);
            config.setActivity(this);
            config.setParams(params);
            config.setCallback(callback);
            HttpManager.getInstance(this).getMobilePhoneCaptcha(config);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is considered, so a held key that repeats does not
        // step back more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (backToVerifyStep()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only in the change flow while the password layout is hidden, which means the new-phone
     * step is showing. It then restores the password step and returns true so the caller consumes
     * the back action. The null check covers calls made before initView has found the views.
     */
    private boolean backToVerifyStep() {
        if (!phoneNotValidated && verifyPasswordLayout != null && verifyPasswordLayout.getVisibility() != View.VISIBLE) {
            MobclickAgent.onPageEnd(pageCode);
            showVerifyPasswordStep();
            titleBar.setFunctionTextEnable(true);
            newPhoneLayout.setVisibility(View.GONE);
            // The activity's resume hook is called directly here after the analytics page was
            // ended above.
            onResume();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // For this view id, the first click on the new-phone step goes back to the password
            // step, and only otherwise does the title bar close the activity.
            case R.id.sl:
                if (!backToVerifyStep()) {
                    titleBar.finishActivity(this);
                }
                break;
        }
    }
}
