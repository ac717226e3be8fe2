/*
 * Second step of a phone-number account flow: it reads the phone number and captcha id passed in
 * by the previous screen, collects a password twice, validates it, then sends either a
 * reset-password or a register request depending on the IS_GET_BACK_PASSWORD extra. initData must
 * run before onFunctionClick, because it fills extras, captchaId and mobilePhone, which the
 * requests use. The title bar's function button is disabled while a request is in flight and
 * re-enabled by each callback. A successful reset logs the user out and finishes with RESULT_OK. A
 * successful registration saves the user, runs post-login work and opens RegisterSuccessActivity
 * with the same intent.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.constant.ErrorMessages;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSecondActivity extends BaseActivity implements TitleBar.FunctionClickListener {

    private EditText passwordEdit;
    private EditText confirmEdit;
    /**
     * Filled by validateInput and read later when the request parameters are built, so both always
     * reflect the last validated input.
     */
    private String newPassword;
    private String confirmPassword;
    private Intent intent;
    /**
     * Extras of the launching intent; the IS_GET_BACK_PASSWORD flag in them selects reset mode
     * both here and in onFunctionClick.
     */
    private Bundle extras;
    private String mobilePhone;
    /**
     * Value of the CHECK_CAPTCHA extra, sent as mobilePhoneCaptchaID when resetting and as captcha
     * when registering.
     */
    private String captchaId;
    private TitleBar titleBar;
    private boolean passwordChanged;

    @Override
    protected void initView() {
        setContentView(R.layout.bb);
        passwordEdit = (EditText) findViewById(R.id.ne);
        confirmEdit = (EditText) findViewById(R.id.pv);
        titleBar = (TitleBar) findViewById(R.id.ck);

    }

    @Override
    public void initData() {
        intent = getIntent();
        extras = intent.getExtras();
        mobilePhone = extras.getString("account");
        if (extras != null) {
            captchaId = extras.getString("CHECK_CAPTCHA");
            // Reset mode and register mode differ only in page code (ZHMM1100 vs ZC1100) and title
            // here; the request choice repeats this test later.
            if (extras.getBoolean("IS_GET_BACK_PASSWORD")) {
                setPageCode("ZHMM1100");
                titleBar.setTextTitle(DensityUtils.getString(R.string.e7));
            } else {
                setPageCode("ZC1100");
                titleBar.setTextTitle(DensityUtils.getString(R.string.ip));
            }
        }
        // Without this listener the title bar's function button would never reach onFunctionClick.
        titleBar.setFunctionClickListener(this);
    }

    /**
     * Checks run in a fixed order and the first failing rule wins, so only one toast is shown. For
     * example, a five-character password with no illegal characters or spaces reaches the 6 to 16
     * length check and gets PASSWORD_INVALID. The confirm field is compared only once the password
     * itself passes. Returns true only when no rule failed.
     */
    private boolean validateInput() {
        String errorMessage = null;
        newPassword = passwordEdit.getText().toString();
        confirmPassword = confirmEdit.getText().toString();
        if (StringUtils.isEmpty(newPassword)) {
            errorMessage = ErrorMessages.PASSWORD_INVALID;
        } else if (StringUtils.hasIllegalChar(newPassword)) {
            errorMessage = ErrorMessages.PASSWORD_ILLEGAL_CHAR;
        } else if (newPassword.contains(" ")) {
            errorMessage = ErrorMessages.PASSWORD_HAS_SPACE;
        } else if (StringUtils.isLengthOutOfRange(newPassword, 6, 16)) {
            errorMessage = ErrorMessages.PASSWORD_INVALID;
        } else if (!newPassword.equals(confirmPassword)) {
            errorMessage = ErrorMessages.PASSWORD_MISMATCH;
        }

        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
        }

        return errorMessage == null;
    }

    @Override
    public void onFunctionClick() {
        if (validateInput()) {
            // Disabled before the request so repeated taps cannot send duplicate submissions;
            // every callback path turns it back on.
            titleBar.setFunctionTextEnable(false);
            if (extras != null && extras.getBoolean("IS_GET_BACK_PASSWORD")) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("mobilePhoneCaptchaID", captchaId);
                param.put("newPassword", newPassword);
                DialogUtils.showLoading(this, getResources().getString(R.string.gc));
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject origin, JSONObject inner, String message) {
                        titleBar.setFunctionTextEnable(true);
                        passwordChanged = true;
                        // Static flag telling MineFragment to reload its data after the password
                        // change.
                        MineFragment.sRefreshNeeded = true;
                        // Only the alert's confirm handler logs out and closes the screen, so
                        // nothing leaves this page until the user acknowledges.
                        DialogUtils2.showAlert(RegisterSecondActivity.this, "密码修改成功", "确定", new DialogUtils2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Clears both the local user session and the IM login, so the user
                                // has to sign in again with the new password.
                                UserManager.getInstance().logout();
                                ImManager.logout();
                                // RESULT_OK tells the calling screen that the reset completed.
                                RegisterSecondActivity.this.setResult(RESULT_OK);
                                finish();
                                activityRightOut();
                            }
                        });
                    }

                    @Override
                    public void onFailure(JSONObject inner, String message) {
                        titleBar.setFunctionTextEnable(true);
                    }

                    @Override
                    public void onError(String message) {
                        titleBar.setFunctionTextEnable(true);
                    }
                };

                RequestBuilder request = new RequestBuilder();
                request.setShowDialog(true);
                request.setContext(this);
                request.setParams(param);
                request.setCallback(callback);
                RequestManager.getInstance(RegisterSecondActivity.this).resetPassword(request);
            } else {
                register();
            }
        }
    }

    /**
     * Sends phone number, validated password and captcha id to the register endpoint; the loading
     * text is set on the builder rather than through a separate dialog call.
     */
    private void register() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("mobilePhone", mobilePhone);
        param.put("password", newPassword);
        param.put("captcha", captchaId);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject origin, JSONObject inner, String message) {

                // Saves the response as the current user only when nobody is logged in and the
                // response exists, so an existing session is never overwritten.
                if (!UserManager.getInstance().isLogin() && origin != null) {
                    UserManager.getInstance().saveUser(origin);
                }
                LoginUtil.afterLogin(RegisterSecondActivity.this, RegisterSecondActivity.this);
                titleBar.setFunctionTextEnable(true);
                // Passes the launching intent along, so RegisterSuccessActivity can read account
                // and INVITATION_CODE from its extras.
                IntentUtils.startWithExtras(intent, RegisterSecondActivity.this, RegisterSuccessActivity.class);

            }

            @Override
            public void onFailure(JSONObject inner, String message) {
                titleBar.setFunctionTextEnable(true);
            }

            @Override
            public void onError(String message) {
                titleBar.setFunctionTextEnable(true);
            }
        };
        RequestBuilder request = new RequestBuilder();
        request.setContext(RegisterSecondActivity.this).setCallback(callback).setLoadingText(getString(R.string.gc)).setParams(param);
        RequestManager.getInstance(RegisterSecondActivity.this).register(request);
    }
}
