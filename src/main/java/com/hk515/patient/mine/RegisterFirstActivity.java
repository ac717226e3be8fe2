/*
 * One screen serves three flows, chosen in initData from the intent extras. If WECHAT_USER_INFO is
 * present it binds a phone to a WeChat login, if IS_GET_BACK_PASSWORD is true it recovers a
 * password, and otherwise it registers; with no extras at all it acts as registration. The user
 * asks for a captcha through ValidateButton, and onValidate picks the operationType for the flow.
 * The title-bar function button calls onFunctionClick, which validates the input and then either
 * binds the WeChat phone and logs in, or verifies the captcha and moves on to
 * RegisterSecondActivity. Registration also offers a custom number pad: the digits go into
 * pinDigits and are copied to invitationCode once four are entered.
 */
package com.hk515.patient.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.config.AppConfig;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.KeyboardEnum;
import com.hk515.patient.entity.WeChatUserInfo;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoginUtil;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.ValidateButton;
import com.hk515.patient.view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener, TitleBar.FunctionClickListener, ValidateButton.ValidateListener {

    private EditText phoneEdit, captchaEdit;
    private String phone, captcha;
    private CheckBox agreementCheckBox;
    private TitleBar titleBar;
    private ValidateButton validateButton;
    private RelativeLayout registerPanel, resetPanel;
    /**
     * False unless the extras set it and there is no WeChat info. It decides the operationType in
     * onValidate and which branch verifyCaptcha takes.
     */
    private boolean isGetBackPassword;
    /**
     * Kept so the recovery flow can pass the original extras on to the next screen, with the
     * account and captcha added.
     */
    private Bundle extras;
    private TextView skipText, agreementLink;
    private TextView toggleKeyboardText;

    /**
     * 邀请码
     */
    private String invitationCode;

    /**
     * 微信登录需要的参数
     */
    private WeChatUserInfo wechatUserInfo;

    @Override
    protected void initView() {
        setContentView(R.layout.ba);
        phoneEdit = (EditText) findViewById(R.id.nb);
        captchaEdit = (EditText) findViewById(R.id.pv);
        toggleKeyboardText = (TextView) findViewById(R.id.q3);
        agreementCheckBox = (CheckBox) findViewById(R.id.py);
        titleBar = (TitleBar) findViewById(R.id.ck);
        validateButton = (ValidateButton) findViewById(R.id.pw);
        registerPanel = (RelativeLayout) findViewById(R.id.px);
        resetPanel = (RelativeLayout) findViewById(R.id.q1);
        skipText = (TextView) findViewById(R.id.q2);
        agreementLink = (TextView) findViewById(R.id.q0);
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "使用条款及隐私政策");
                // The page URL comes from a string resource and is opened in WebViewActivity under
                // the given title.
                bundle.putString("webViewUrl", getString(R.string.kw));
                IntentUtils.startActivity(RegisterFirstActivity.this, WebViewActivity.class, bundle);

            }
        });
        pickerPanel = (LinearLayout) findViewById(R.id.q4);
        extraPanel = (LinearLayout) findViewById(R.id.q9);
        keyOne = (ImageView) findViewById(R.id.q_);
        keyTwo = (ImageView) findViewById(R.id.qa);
        keyThree = (ImageView) findViewById(R.id.qb);
        keyFour = (ImageView) findViewById(R.id.qc);
        keyFive = (ImageView) findViewById(R.id.qd);
        keySix = (ImageView) findViewById(R.id.qe);
        keySeven = (ImageView) findViewById(R.id.qf);
        keyEight = (ImageView) findViewById(R.id.qg);
        keyNine = (ImageView) findViewById(R.id.qh);
        keyZero = (ImageView) findViewById(R.id.qj);
        keyEmpty = (ImageView) findViewById(R.id.qi);
        keyDelete = (ImageView) findViewById(R.id.qk);
        digit1Text = (TextView) findViewById(R.id.q5);
        digit2Text = (TextView) findViewById(R.id.q6);
        digit3Text = (TextView) findViewById(R.id.q7);
        digit4Text = (TextView) findViewById(R.id.q8);

        // Sends taps on all twelve pad keys to this activity's onClick.
        CacheKeyUtils.bindClickListener(this, keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyZero, keyEmpty, keyDelete);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The captcha field is cleared on every resume, so coming back from the second step or
        // from another app means typing the captcha again.
        captchaEdit.setText("");
    }

    @Override
    public void initData() {
        extras = getIntent().getExtras();
        if (null != extras) {
            // The WeChat check comes first. The recovery flag is read only when there is no WeChat
            // info, and in WeChat mode neither panel's visibility is changed here.
            wechatUserInfo = (WeChatUserInfo) extras.getSerializable("WECHAT_USER_INFO");
            if (wechatUserInfo != null) {
                titleBar.setTextTitle("绑定手机");
            } else {
                isGetBackPassword = extras.getBoolean("IS_GET_BACK_PASSWORD");
                if (isGetBackPassword) {
                    setPageCode("ZHMM1000");
                    titleBar.setTextTitle(getResources().getString(R.string.e7));
                    toggleKeyboardText.setVisibility(View.GONE);
                    registerPanel.setVisibility(View.GONE);
                    resetPanel.setVisibility(View.VISIBLE);
                } else {
                    setPageCode("ZC1000");
                    titleBar.setTextTitle(getResources().getString(R.string.ge));
                    registerPanel.setVisibility(View.VISIBLE);
                    resetPanel.setVisibility(View.GONE);
                }
            }

        }

        // Ties the phone field to the button so that getValidatePhoneNum in onValidate can read
        // the number.
        validateButton.setBindEditText(phoneEdit);
        validateButton.setValidateSetListener(this);
        titleBar.setFunctionClickListener(this);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming starts the action named by a string resource. Cancel has no listener,
                // so it only closes the dialog.
                DialogUtils2.showConfirmDialog(RegisterFirstActivity.this, getString(R.string.b3), "确定", "取消", new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        IntentUtils.startAction(RegisterFirstActivity.this, getString(R.string.jq));
                    }
                }, null);
            }
        });

        toggleKeyboardText.setOnClickListener(this);

    }

    /**
     * Runs its checks in order: phone empty, phone format, captcha empty, agreement box. The first
     * failure is the only toast shown. For example, with a valid phone and a captcha typed in but
     * the box unchecked, it shows agreementTip and returns false.
     */
    private boolean validateInput() {
        phone = phoneEdit.getText().toString();
        captcha = captchaEdit.getText().toString();
        String tips = null;
        if (StringUtils.isEmpty(phone))
            tips = AppConfig.phoneEmptyTip;
        else if (!StringUtils.isPhoneNumber(phone)) {
            tips = AppConfig.phoneInvalidTip;
        } else if (StringUtils.isEmpty(captcha))
            tips = AppConfig.captchaEmptyTip;
        else if (!agreementCheckBox.isChecked())
            tips = AppConfig.agreementTip;
        if (tips != null) {
            ToastUtils.show(tips);
        }
        return tips == null;
    }

    @Override
    public void onFunctionClick() {
        if (validateInput()) {
            //微信三方登陆，需要先绑定手机号
            if (wechatUserInfo != null) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("code", wechatUserInfo.getCode());
                params.put("phone", phone);
                params.put("phoneCaptcha", captcha);
                params.put("openId", wechatUserInfo.getOpenId());
                // isSendMsg is the opposite of the stored preference under UserManager.prefKey. If
                // that preference was never stored it reads false, so true is sent.
                params.put("isSendMsg", !PreferenceUtils.getBoolean(DensityUtils.getContext(), UserManager.prefKey, false));

                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response, JSONObject data, String message) {//登录
                        // On success the third-party login flag is saved, the user info is stored
                        // from the full response, and the shared login-success steps run.
                        PreferenceUtils.putBoolean(RegisterFirstActivity.this, PreferenceUtils.fileName, "isThirdPartLog", true);
                        UserManager.getInstance().saveUserInfo(response);
                        LoginUtil.onLoginSuccess(RegisterFirstActivity.this, RegisterFirstActivity.this);
                    }

                    @Override
                    public void onFailure(JSONObject response, String message) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                };
                RequestBuilder builder = new RequestBuilder();
                builder.setContext(this);
                builder.setShowDialog(true);
                builder.setDialogText("加载中");
                builder.setParams(params);
                builder.setCallback(callback);
                RequestManager.getInstance(this).bindWechatPhone(builder);
            } else {
                verifyCaptcha();
            }
        }
    }

    /**
     * 校验验证码
     */
    private void verifyCaptcha() {
        // Sends the phone and the captcha the user typed. On success, registration passes that
        // captcha and invitationCode to the second step, while recovery passes the server's
        // objData as CHECK_CAPTCHA and starts the second step for result with 4097.
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String message) {
                if (!isGetBackPassword) { //注册
                    Bundle bundle = new Bundle();
                    bundle.putString("account", phone);
                    bundle.putString("CHECK_CAPTCHA", captcha);
                    bundle.putString("INVITATION_CODE", invitationCode);
                    IntentUtils.startActivity((Activity) RegisterFirstActivity.this, RegisterSecondActivity.class, bundle);
                } else {
                    // isGetBackPassword can only be true when extras was not null, so this branch
                    // always has a bundle to pass on.
                    if (extras != null) {
                        extras.putString("account", phone);
                        extras.putString("CHECK_CAPTCHA", response.optString("objData"));
                        IntentUtils.startActivityForResult(RegisterFirstActivity.this, RegisterSecondActivity.class, extras, 4097);
                    }
                }
            }

            @Override
            public void onFailure(JSONObject response, String message) {
            }

            @Override
            public void onError(String message) {
            }

        };
        RequestBuilder builder = new RequestBuilder();
        builder.setContext(this);
        builder.setDialogText("请稍候");
        builder.setShowDialog(true);
        builder.setParams(params);
        builder.setCallback(callback);
        RequestManager.getInstance(this).checkCaptcha(builder);
    }

    private String validatePhoneNum = "";

    /**
     * 点击获取验证码
     */
    @Override
    public void onValidate(ValidateButton button) {
        // operationType starts at 1 for registration, and put replaces it with 4 for WeChat
        // binding or 2 for recovery. The count-down starts before the request, so the button is
        // locked at once.
        validatePhoneNum = validateButton.getValidatePhoneNum();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobilePhone", validatePhoneNum);
        params.put("operationType", 1);
        validateButton.startCountDown();
        if (wechatUserInfo != null) {
            params.put("operationType", 4);
            sendValidateCode(params);
        } else if (!isGetBackPassword) {//注册
            sendValidateCode(params);
        } else { //忘记密码
            params.put("operationType", 2);
            sendValidateCode(params);
        }
    }

    /**
     * 发送验证码
     */
    private void sendValidateCode(HashMap<String, Object> params) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject data, String message) {
                // The message the server returns is shown in a dialog.
                DialogUtils2.showMessageDialog(RegisterFirstActivity.this, message, "确定", null);
            }

            @Override
            public void onFailure(JSONObject response, String message) {
                // Stopping the count-down and turning the button back on lets the user ask for
                // another captcha after a failed request.
                validateButton.setEnabled(true);
                validateButton.stopCountDown();
            }

            @Override
            public void onError(String message) {
                validateButton.setEnabled(true);
                validateButton.stopCountDown();
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setShowDialog(true);
        builder.setContext(this);
        builder.setDialogText("请稍候");
        builder.setParams(params);
        builder.setCallback(callback);
        RequestManager.getInstance(this).sendCaptcha(builder);
    }

    /**
     * 数字键盘
     */
    private ImageView keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyZero, keyEmpty, keyDelete;
    private TextView digit1Text, digit2Text, digit3Text, digit4Text;
    private LinearLayout pickerPanel, extraPanel;
    /**
     * Starts at 1 and goes up by one on each tap. When it is odd, the tap shows the pad, and when
     * it is even, the tap hides it. So the first tap shows the pad and sets it to 2, and the
     * second tap hides the pad.
     */
    private int keyboardToggleState = 1;

    /**
     * Holds at most four entries, in the order they were typed.
     */
    private ArrayList<String> pinDigits = new ArrayList<>();

    /**
     * add appends only while there are fewer than four digits, delete removes the last one, and
     * longClick clears them all. For example, with 1, 2, 3 and 4 already entered, pressing 5 is
     * ignored and the display is not refreshed.
     */
    private void handleKey(KeyboardEnum key) {
        if (key.getType() == KeyboardEnum.ActionEnum.add) {
            if (pinDigits.size() < 4) {
                pinDigits.add(key.getValue());
                refreshPinDisplay();
            }
        } else if (key.getType() == KeyboardEnum.ActionEnum.delete) {
            if (pinDigits.size() > 0) {
                int lastNumberIndex = pinDigits.size() - 1;
                pinDigits.remove(lastNumberIndex);
                refreshPinDisplay();
            }
        } else if (key.getType() == KeyboardEnum.ActionEnum.longClick) {
            pinDigits.clear();
            refreshPinDisplay();
        }
    }

    /**
     * Puts digit i in slot i and fills the empty slots with a space. When the fourth digit
     * arrives, the digits are joined in order, so 7, 0, 3, 1 becomes the invitationCode "7031".
     */
    private void refreshPinDisplay() {
        if (pinDigits.size() == 0) {
            digit1Text.setText(" ");
            digit2Text.setText(" ");
            digit3Text.setText(" ");
            digit4Text.setText(" ");
        } else if (pinDigits.size() == 1) {
            digit1Text.setText(pinDigits.get(0));
            digit2Text.setText(" ");
            digit3Text.setText(" ");
            digit4Text.setText(" ");
        } else if (pinDigits.size() == 2) {
            digit1Text.setText(pinDigits.get(0));
            digit2Text.setText(pinDigits.get(1));
            digit3Text.setText(" ");
            digit4Text.setText(" ");
        } else if (pinDigits.size() == 3) {
            digit1Text.setText(pinDigits.get(0));
            digit2Text.setText(pinDigits.get(1));
            digit3Text.setText(pinDigits.get(2));
            digit4Text.setText(" ");
        } else if (pinDigits.size() == 4) {
            digit1Text.setText(pinDigits.get(0));
            digit2Text.setText(pinDigits.get(1));
            digit3Text.setText(pinDigits.get(2));
            digit4Text.setText(pinDigits.get(3));
            String s = "";
            for (int i = 0; i < pinDigits.size(); i++) {
                s += pinDigits.get(i);
            }
            invitationCode = s;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.q3:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toggleKeyboardText.getLayoutParams();
                if (keyboardToggleState % 2 == 1) {
                    // Passing 0 to addRule removes that rule. The label switches between being
                    // vertically centered, when the pad is shown, and sitting at the bottom with a
                    // 20 dp margin, when it is hidden.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.bottomMargin = 0;
                    pickerPanel.setVisibility(View.VISIBLE);
                    extraPanel.setVisibility(View.VISIBLE);
                    toggleKeyboardText.setLayoutParams(layoutParams);
                    @SuppressLint("NewApi") Drawable drawable = getResources().getDrawable(R.drawable.ki);
                    // setCompoundDrawables does not size the drawable, so its bounds are set from
                    // its minimum size first, or it would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    toggleKeyboardText.setCompoundDrawables(null, null, drawable, null);
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    layoutParams.bottomMargin = DensityUtils.dip2px(this, 20);
                    toggleKeyboardText.setLayoutParams(layoutParams);
                    pickerPanel.setVisibility(View.GONE);
                    extraPanel.setVisibility(View.GONE);
                    @SuppressLint("NewApi") Drawable drawable = getResources().getDrawable(R.drawable.kg);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    toggleKeyboardText.setCompoundDrawables(null, null, drawable, null);
                }
                keyboardToggleState++;
                break;
            case R.id.q_:
                handleKey(KeyboardEnum.one);
                break;
            case R.id.qa:
                handleKey(KeyboardEnum.two);
                break;
            case R.id.qb:
                handleKey(KeyboardEnum.three);
                break;
            case R.id.qc:
                handleKey(KeyboardEnum.four);
                break;
            case R.id.qd:
                handleKey(KeyboardEnum.five);
                break;
            case R.id.qe:
                handleKey(KeyboardEnum.six);
                break;
            case R.id.qf:
                handleKey(KeyboardEnum.seven);
                break;
            case R.id.qg:
                handleKey(KeyboardEnum.eight);
                break;
            case R.id.qh:
                handleKey(KeyboardEnum.nine);
                break;
            case R.id.qj:
                handleKey(KeyboardEnum.zero);
                break;
            case R.id.qk:
                handleKey(KeyboardEnum.del);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097 is the request code from the recovery branch of verifyCaptcha. When the second step
        // returns RESULT_OK, this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 4097) {
            finish();
        }
    }
}
