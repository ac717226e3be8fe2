/*
 * Runs the change-phone screen in one of two modes, chosen once in initView from whether the
 * logged-in user's phone is validated. In bind mode the title bar button submits a phone number
 * and captcha at once. In change mode it first checks the login password locally and on the
 * server, then showCaptchaStep swaps layouts and rewires the button to submit the new number. Both
 * modes end in bindNewPhone, and success logs the user out and opens the login screen. Captcha
 * requests from either ValidateButton come through onValidate, and messageHandler refocuses the
 * captcha field of the active mode.
 */
package com.hk515.patient.mine.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.KeyboardUtil;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.TabManager;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.ValidateButton;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:更改手机号码
 */
public class ChangeMobilePhoneNumberActivity extends BaseActivity implements ValidateButton.ValidateListener {

    /**
     * Which of these layouts is shown depends on the mode: bindPhoneLayout in bind mode, then
     * currentPhoneLayout and later newPhoneLayout in change mode.
     */
    private LinearLayout currentPhoneLayout, bindPhoneLayout, newPhoneLayout;
    private EditText newPhoneEditText, bindPhoneEditText, captchaEditText, bindCaptchaEditText, passwordEditText;
    private TextView currentPhoneText;
    private TitleBar titleBar;
    private ValidateButton bindPhoneValidateButton, newPhoneValidateButton;

    /**
     * Set only in initView when a user is logged in, otherwise left false; messageHandler reads it
     * to pick which captcha field gets focus.
     */
    private boolean needBindPhone;

    @Override
    protected void initView() {
        setContentView(R.layout.a4);

        newPhoneEditText = (EditText) findViewById(R.id.f3);
        currentPhoneText = (TextView) findViewById(R.id.ez);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.ev);
        currentPhoneLayout = (LinearLayout) findViewById(R.id.ey);
        newPhoneLayout = (LinearLayout) findViewById(R.id.f1);
        bindPhoneValidateButton = (ValidateButton) findViewById(R.id.ex);
        newPhoneValidateButton = (ValidateButton) findViewById(R.id.f6);
        bindCaptchaEditText = (EditText) findViewById(R.id.ew);
        bindPhoneEditText = (EditText) findViewById(R.id.ef);
        passwordEditText = (EditText) findViewById(R.id.f0);
        captchaEditText = (EditText) findViewById(R.id.f5);
        titleBar = (TitleBar) findViewById(R.id.ck);

        if (UserManager.getInstance().isLogin()) {

            // Bind mode applies when the stored user info reports the phone as not validated.
            needBindPhone = !UserManager.getInstance().getUserInfo().isPhoneValidate();
            //登陆后没有绑定手机号，为没有绑定手机
            if (needBindPhone) {
                // The page code tags this screen for Umeng analytics; change mode uses a different
                // code and switches it again in showCaptchaStep.
                setPageCode("GHSJH2000");

                bindPhoneLayout.setVisibility(View.VISIBLE);
                titleBar.setTextTitle("绑定手机号");
                titleBar.setFunctionText("完成");

                titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
                    @Override
                    public void onFunctionClick() {

                        // In bind mode there is no password step, so the title bar button goes
                        // straight to the bind request with the bind-layout fields.
                        bindNewPhone(bindPhoneEditText, bindCaptchaEditText);

                    }
                });

                // The bind field is attached to this button and this activity listens for it, so
                // its captcha requests arrive in onValidate.
                bindPhoneValidateButton.setBindEditText(bindPhoneEditText);
                bindPhoneValidateButton.setValidateSetListener(this);

            } else {
                setPageCode("GHSJH1000");
                currentPhoneLayout.setVisibility(View.VISIBLE);

                String phone = UserManager.getInstance().getUserInfo().getMobileNumber();
                // The label is filled only when the stored number passes the mobile-number check;
                // otherwise it is left as the layout defines it.
                if (StringUtils.isMobileNumber(phone)) {
                    currentPhoneText.setText("当前手机号：" + StringUtils.formatMobileNumber(phone));
                }

                titleBar.setTextTitle("更换手机号");
                titleBar.setFunctionText("下一步");
                titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
                    @Override
                    public void onFunctionClick() {

                        // The server check runs only after the local password rules pass, so bad
                        // input never costs a request.
                        if (validatePassword()) {
                            verifyPassword();
                        }

                    }
                });
            }

        } else {
            // With no user logged in, no title bar listener is set up and the login screen is
            // opened on top of this one.
            ToastUtils.show("请先登录");
            IntentUtils.openActivity(this, LoginActivity.class);
        }
    }

    /**
     * 验证原密码是否正确，若不正确，不进入下一步
     */
    private void verifyPassword() {
        // The button stays disabled while the check is pending. Failure and error turn it back on,
        // but success leaves it off; it is enabled again only once a captcha is sent in
        // onValidate.
        titleBar.setFunctionTextEnable(false);
        Map<String, Object> params = new HashMap<>();
        params.put("passWord", passwordEditText.getText().toString());
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject objData, String objDataStr) {
                // Reached only when the server accepts the password, so the new-number step cannot
                // be opened without it.
                showCaptchaStep();
            }

            @Override
            public void onFailure(JSONObject response, String objDataStr) {
                ToastUtils.show("密码不正确");
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String errorMessage) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setLoading(true);
        requestBuilder.setContext(this);
        requestBuilder.setLoadingMessage("请稍候");
        requestBuilder.setParams(params);
        requestBuilder.setCallback(callback);
        RequestManager.with(this).checkPassword(requestBuilder);
    }

    /**
     * 显示验证码填写步骤
     */
    private void showCaptchaStep() {
        // The analytics page is ended under the old code before setPageCode replaces it, so the
        // end and the following start each use the matching code.
        MobclickAgent.onPageEnd(pageCode);
        currentPhoneLayout.setVisibility(View.GONE);
        newPhoneLayout.setVisibility(View.VISIBLE);
        titleBar.setFunctionText("完成");

        setPageCode("GHSJH1100");
        MobclickAgent.onPageStart(pageCode);

        // Replaces the password-step listener, so from now on the same button submits the new
        // number and captcha.
        titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
            @Override
            public void onFunctionClick() {
                bindNewPhone(newPhoneEditText, captchaEditText);
            }
        });
        newPhoneValidateButton.setBindEditText(newPhoneEditText);
        newPhoneValidateButton.setValidateSetListener(this);
    }

    /**
     * 绑定新手机号码
     */
    private void bindNewPhone(EditText phoneEdit, EditText captchaEdit) {

        // When validation fails nothing is sent, and validateBindInput has already shown a toast
        // and moved focus.
        if (validateBindInput(phoneEdit, captchaEdit)) {
            // Disabled to block a second submit; failure and error enable it again, while on
            // success the activity finishes.
            titleBar.setFunctionTextEnable(false);
            Map<String, Object> params = new HashMap<>();
            params.put("phone", phoneEdit.getText().toString());
            params.put("captcha", captchaEdit.getText().toString());

            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response, JSONObject objData, String objDataStr) {
                    onBindSuccess();
                }

                @Override
                public void onFailure(JSONObject response, String objDataStr) {
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onError(String errorMessage) {
                    titleBar.setFunctionTextEnable(true);
                }
            };
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.setLoading(true);
            requestBuilder.setContext(this);
            requestBuilder.setParams(params);
            requestBuilder.setCallback(callback);
            RequestManager.with(this).changeBindPhone(requestBuilder);
        }
    }

    /**
     * 验证手机号码和验证码
     */
    private boolean validateBindInput(EditText editText, EditText codeEditText) {
        // errorMessage stays null only when every check passes, and the first failing check wins.
        // For example, phone "123" with an empty captcha reports the format error and focuses the
        // phone field, not the captcha.
        String errorMessage = null;
        String phone = editText.getText().toString();
        String captcha = codeEditText.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            errorMessage = "手机号/验证码不能为空";
            KeyboardUtil.showKeyboard(this, editText);
        } else if (!StringUtils.isMobileNumber(phone)) {
            errorMessage = "手机号码格式错误，请重新输入";
            KeyboardUtil.showKeyboard(this, editText);
        } else if (StringUtils.isEmpty(captcha)) {
            errorMessage = "验证码不能为空";
            KeyboardUtil.showKeyboard(this, codeEditText);
        }

        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
        }

        return errorMessage == null;
    }

    /**
     * Handles code 4114, which onValidate posts after the captcha-sent dialog is confirmed, by
     * focusing the captcha field of the mode in use.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4114:
                    if (needBindPhone) {
                        KeyboardUtil.showKeyboard(ChangeMobilePhoneNumberActivity.this, bindCaptchaEditText);
                    } else {
                        KeyboardUtil.showKeyboard(ChangeMobilePhoneNumberActivity.this, captchaEditText);
                    }
                    break;
            }
        }
    };

    /**
     * 绑定成功跳转到登陆页面
     */
    private void onBindSuccess() {
        //处理推送
        JPushInterface.setAliasAndTags(BaseApplication.getInstance(), "", new HashSet<String>());

        //跳转到登陆页面
        TabManager.getInstance().setCurrentTab(2);
        // Ordering this way clears the session, IM data and stored user before the login screen
        // opens, and this screen then finishes, so the user signs in again with the new number.
        LoginUtil.logout(this);
        ToastUtils.show("手机号绑定成功，请使用新手机号重新登录");
        ImManager.clear();
        UserManager.getInstance().clearUser();
        IntentUtils.openActivity(this, LoginActivity.class);
        finish();
    }

    /**
     * 校验密码
     */
    private boolean validatePassword() {
        // Checks run in order, and any failure shows a toast and refocuses the password field. For
        // example, a five-character password that passes the earlier checks fails the length test.
        String errorMessage = null;
        String password = passwordEditText.getText().toString();
        if (StringUtils.isEmpty(password)) {
            errorMessage = "请输入登录密码";
        } else if (StringUtils.isIllegalPassword(password)) {
            errorMessage = AppConfig.ILLEGAL_PASSWORD_TIP;
        } else if (password.contains(" ")) {
            errorMessage = AppConfig.PASSWORD_SPACE_TIP;
        } else if (password.length() < 6) {
            errorMessage = "请输入6-16个字符的请输入登录密码";
        }

        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
            KeyboardUtil.showKeyboard(this, passwordEditText);
        }

        return errorMessage == null;
    }

    @Override
    public void onValidate(final ValidateButton validateButton) {

        // Both ValidateButtons share this callback, and the button passed in is the one whose
        // countdown or enabled state is updated.
        final String phone = validateButton.getValidatePhoneNum();
        String orgPhone = UserManager.getInstance().getUserInfo().getMobileNumber();

        // Asking for a captcha for the number already on the account sends no request, and the
        // button is enabled again so the user can try another number.
        if (phone.equals(orgPhone)) {
            ToastUtils.show("更换绑定需要填写新手机号");
            validateButton.setEnabled(true);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        params.put("operationType", 3);
        DialogUtils.showLoading(this, getResources().getString(R.string.gc));

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject objData, String objDataStr) {
                // The objData text is added to the dialog only when AppConfig.DEBUG is set.
                final String message = response.optString("objData");
                DialogUtils2.showConfirm(ChangeMobilePhoneNumberActivity.this, "验证码短信已发送，请注意查收" + (AppConfig.DEBUG ? message : ""), "知道了", new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // After the dialog is confirmed, the captcha field gets focus 200 ms later
                        // through messageHandler.
                        messageHandler.sendEmptyMessageDelayed(4114, 200L);
                    }
                });
                // Turns the title bar button back on, which verifyPassword left disabled after a
                // successful password check.
                titleBar.setFunctionTextEnable(true);
                // The countdown starts only after the server accepts the request. Failure and
                // error just log the message and enable the button again.
                validateButton.startCountDown();
            }

            @Override
            public void onFailure(JSONObject response, String objDataStr) {
                if (!StringUtils.isEmpty(objDataStr)) {
                    LogUtils.logError(objDataStr);
                }
                validateButton.setEnabled(true);
            }

            @Override
            public void onError(String errorMessage) {
                if (!StringUtils.isEmpty(errorMessage)) {
                    LogUtils.logError(errorMessage);
                }
                validateButton.setEnabled(true);
            }
        };

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setLoading(true);
        requestBuilder.setContext(this);
        requestBuilder.setParams(params);
        requestBuilder.setCallback(callback);
        RequestManager.with(this).sendCaptcha(requestBuilder);
    }
}
