/*
 * Runs the first step of three phone-based flows, chosen by intent extras: plain registration,
 * password recovery, and binding a phone to a WeChat account. initData reads the extras once and
 * sets the title, page code and which layout is visible. The shared fields phone, captcha,
 * isGetBackPassword and wechatUserInfo then steer every later call. The validate button's
 * onValidate asks the server to send an SMS code. The title bar's function click checks the
 * inputs, then either binds the WeChat user in one request or verifies the code and opens
 * RegisterSecondActivity. A twelve-key panel, toggled on screen, collects a four-digit invitation
 * code that is passed on only during registration.
 */
package com.hk515.patient.activity.user.register;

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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.common.h5.WebViewActivity;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.ValidateButton;
import com.hk515.patient.entity.KeyboardEnum;
import com.hk515.patient.entity.WeChatUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Listens to its own views, to the title bar's function action and to the validate button's
 * request for a code.
 */
public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener, TitleBar.OnFunctionClickListener, ValidateButton.ValidateListener {
	/**
	 * 手机号和验证码编辑框
	 */
	private EditText phoneEdit, captchaEdit;
	/**
	 * 标题栏
	 */
	private TitleBar titleBar;
	/**
	 * 验证码
	 */
	private ValidateButton validateButton;
	/**
	 * 获取验证码的手机号、输入的手机号和验证码
	 */
	private String validatePhone = "", phone, captcha;
	/**
	 * 是否为找回密码
	 */
	private boolean isGetBackPassword;
	/**
	 * Intent extras kept for the activity's lifetime. In recovery mode this same bundle is
	 * extended with account and captcha data and forwarded to the second step.
	 */
	private Bundle extrasBundle;
	/**
	 * 提示文字和用户协议链接
	 */
	private TextView noticeText, agreementLink;
	/**
	 * Must be ticked before the next step is allowed; validateInputs checks it last, after the
	 * phone and captcha.
	 */
	private CheckBox agreementCheck;
	/**
	 * 切换键盘按钮
	 */
	private TextView toggleKeyboardView;
	/**
	 * 键盘面板
	 */
	private LinearLayout keyboardPanel, keyboardPanelBottom;
	/**
	 * 部分根布局
	 */
	private RelativeLayout registerLayout, resetPasswordLayout;
	/**
	 * 键盘控件
	 */
	private ImageView keyOne, keyTwo, keyThree, keyFour,
			keyFive, keySix, keySeven, keyEight,
			keyNine, keyZero, keyBlank, keyDelete;
	/**
	 * 邀请码
	 */
	private TextView digitOne, digitTwo, digitThree, digitFour;
	/**
	 * 键盘切换状态
	 */
	private int toggleState = 1;
	/**
	 * 微信用户信息
	 */
	private WeChatUserInfo wechatUserInfo;
	/**
	 * 输入邀请码
	 */
	private ArrayList<String> codeDigits = new ArrayList<String>();
	/**
	 * 邀请码
	 */
	private String inviteCode;
	
	@Override
	protected void initView() {
		setContentView(R.layout.ba);
		phoneEdit = findViewById(R.id.nb);
		captchaEdit = findViewById(R.id.pv);
		toggleKeyboardView = findViewById(R.id.q3);
		agreementCheck = findViewById(R.id.py);
		titleBar = findViewById(R.id.ck);
		validateButton = findViewById(R.id.pw);
		registerLayout = findViewById(R.id.px);
		resetPasswordLayout = findViewById(R.id.q1);
		noticeText = findViewById(R.id.q2);
		agreementLink = findViewById(R.id.q0);
		// Opens a WebViewActivity on a URL taken from a string resource and passed under the "url"
		// key.
		agreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url",getString(R.string.kw));
				ActivityNavigator.startActivity(RegisterFirstActivity.this, WebViewActivity.class, bundle);
			}
		});

		//输入邀请码
		keyboardPanel = findViewById(R.id.q4);
		keyboardPanelBottom = findViewById(R.id.q9);
		keyOne = findViewById(R.id.q_);
		keyTwo = findViewById(R.id.qa);
		keyThree = findViewById(R.id.qb);
		keyFour = findViewById(R.id.qc);
		keyFive = findViewById(R.id.qd);
		keySix = findViewById(R.id.qe);
		keySeven = findViewById(R.id.qf);
		keyEight = findViewById(R.id.qg);
		keyNine = findViewById(R.id.qh);
		keyZero = findViewById(R.id.qj);
		keyBlank = findViewById(R.id.qi);
		keyDelete = findViewById(R.id.qk);
		digitOne = findViewById(R.id.q5);
		digitTwo = findViewById(R.id.q6);
		digitThree = findViewById(R.id.q7);
		digitFour = findViewById(R.id.q8);
		// Routes all twelve keys to this activity's onClick, where each view id is mapped to a
		// KeyboardEnum value.
		AppUtil.setOnClickListeners(this,keyOne, keyTwo, keyThree, keyFour,
				keyFive, keySix, keySeven, keyEight,
				keyNine, keyZero, keyBlank, keyDelete);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any typed code each time the screen returns to the foreground, for example when
		// coming back from the second step, so the code must be entered again.
		captchaEdit.setText("");
	}

	@Override
	public void initData() {
		// With no extras, none of the branches below run: the title and layout visibility stay as
		// inflated and both mode markers stay unset, so later calls take the registration path.
		extrasBundle = getIntent().getExtras();
		if (extrasBundle != null) {
			//标题栏和页面代码
			wechatUserInfo = (WeChatUserInfo) extrasBundle.getSerializable("WECHAT_USER_INFO");
			// A WeChat user object takes precedence: IS_GET_BACK_PASSWORD is not read, so
			// isGetBackPassword stays false in binding mode.
			if (wechatUserInfo != null) {
				titleBar.setTextTitle("绑定手机");
			} else {
				isGetBackPassword = extrasBundle.getBoolean("IS_GET_BACK_PASSWORD");
				if (isGetBackPassword) {
					setPageCode("ZHMM1000");
					titleBar.setTextTitle(getResources().getString(R.string.e7));
					// Recovery hides the keypad toggle together with the registration layout, so
					// no invitation code can be entered in this mode.
					toggleKeyboardView.setVisibility(View.GONE);
					registerLayout.setVisibility(View.GONE);
					resetPasswordLayout.setVisibility(View.VISIBLE);
				} else {
					setPageCode("ZC1000");
					titleBar.setTextTitle(getResources().getString(R.string.ge));
					registerLayout.setVisibility(View.VISIBLE);
					resetPasswordLayout.setVisibility(View.GONE);
				}
			}
		}

		// Binding the phone field lets the button read the number it will request a code for;
		// onValidate fetches it through getValidatePhoneNum.
		validateButton.setBindEditText(phoneEdit);//验证码
		validateButton.setValidateSetListener(this);
		titleBar.setFunctionClickListener(this);//下一步
		noticeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first and only dials the number from a string resource
				// when the user confirms; cancelling does nothing.
				DialogUtils.showConfirmDialog(RegisterFirstActivity.this, getString(R.string.b3), "确定", "取消", new DialogUtils.ConfirmCallback() {
					@Override
					public void onConfirm() {
						ActivityNavigator.callPhone(RegisterFirstActivity.this, RegisterFirstActivity.this.getString(R.string.jq));
					}
				}, null);
			}
		});
		toggleKeyboardView.setOnClickListener(this);//切换键盘按钮
	}

	/**
	 * 验证用户输入
	 */
	private boolean validateInputs() {
		// Copies both fields into the shared phone and captcha fields that the request builders
		// read afterwards, so this must run before any request is built.
		phone = phoneEdit.getText().toString();
		captcha = captchaEdit.getText().toString();

		// Checks run in order and only the first failure is toasted. For example, an empty phone
		// with the agreement unticked reports only the missing phone number.
		String errorMsg = null;
		if (StringUtils.isEmpty(phone)) {
			errorMsg = ValidationMessages.enterPhoneNumber;
		} else if (!StringUtils.isValidPhone(phone)) {
			errorMsg = ValidationMessages.phoneNumberInvalid;
		} else if (StringUtils.isEmpty(captcha)) {
			errorMsg = ValidationMessages.enterVerifyCode;
		} else if (!agreementCheck.isChecked()) {
			errorMsg = ValidationMessages.agreeProtocolRequired;
		}
		if (errorMsg != null) {
			ToastUtils.showToast(errorMsg);
		}
		return errorMsg == null;
	}

	@Override
	public void onFunctionClick() {
		if (!validateInputs()) {
			return;
		}
		// HTTP请求
		if (wechatUserInfo != null) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("code", wechatUserInfo.getCode());//授权码
			params.put("phone", phone);
			params.put("phoneCaptcha", captcha);
			params.put("openId", wechatUserInfo.getOpenId());//微信openId
			// isSendMsg is the negation of the stored login flag, which defaults to false, so it
			// is true whenever the flag was never stored.
			params.put("isSendMsg", !PreferenceUtils.getBoolean(UiUtil.getContext(), LoginManager.loginFlagKey,false));//是否发送消息
			JsonCallback callback = new JsonCallback() {
				@Override
				public void onSuccess(JSONObject response, String desc) {

				}

				@Override
				public void onSuccessWithData(JSONObject data, JSONObject array, String desc) {
					// A non-null data object is treated as the login payload: the third-party flag
					// is set, the login info is saved, and navigation and IM setup follow.
					// Otherwise a busy message is toasted.
					if (data != null) {//登陆
						PreferenceUtils.putBoolean("isThirdPartLog", true);//微信登陆
						LoginManager.getInstance().saveLoginInfo(data);
						LoginHelper.navigateAfterLogin(RegisterFirstActivity.this,RegisterFirstActivity.this);
						LoginHelper.initImAfterLogin(RegisterFirstActivity.this);
					} else {
						ToastUtils.showToast("系统繁忙，请稍后重试。");
					}
				}

				@Override
				public void onError(String error) {

				}
			};
			RequestConfig config = new RequestConfig();
			config.setActivity(this);
			config.setSilent(true);
			config.setErrorMessage("加载中");
			config.setParams(params);
			config.setCallback(callback);
			HttpManager.getInstance(this).addOrBindUserByThirdPartyUser(config);
		} else {
			verifyCaptchaAndProceed();
		}
	}

	/**
	 * 验证验证码
	 */
	private void verifyCaptchaAndProceed() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("phone", phone);
		params.put("captcha", captcha);
		JsonCallback callback = new JsonCallback() {
			@Override
			public void onSuccess(JSONObject response, String desc) {

			}

			@Override
			public void onSuccessWithData(JSONObject data, JSONObject array, String desc) {
				// Registration opens the second step with a fresh bundle carrying the phone, the
				// typed code and inviteCode. inviteCode stays null unless four digits were
				// entered.
				if (!isGetBackPassword) {
					Bundle b = new Bundle();
					b.putString("account", phone);
					b.putString("CHECK_CAPTCHA", captcha);
					b.putString("INVITATION_CODE", inviteCode);
					ActivityNavigator.startActivity(RegisterFirstActivity.this, RegisterSecondActivity.class, b);
				} else {
					// Recovery reuses the incoming extras, so IS_GET_BACK_PASSWORD travels on, and
					// sends the server's objData value as CHECK_CAPTCHA instead of the typed code.
					// It starts for result 4097 so onActivityResult can close this screen. If data
					// is null, nothing happens.
					if (extrasBundle != null && data != null) {
						extrasBundle.putString("account", phone);
						extrasBundle.putString("CHECK_CAPTCHA", data.optString("objData"));
						ActivityNavigator.startActivityForResult(RegisterFirstActivity.this, RegisterSecondActivity.class, extrasBundle, 4097);
					}
				}
			}

			@Override
			public void onError(String error) {

			}
		};
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setActivity(this);
		requestConfig.setErrorMessage("请稍候");
		requestConfig.setSilent(true);
		requestConfig.setParams(params);
		requestConfig.setCallback(callback);
		HttpManager.getInstance(this).validateMobilePhoneCaptcha(requestConfig);
	}

	@Override
	public void onValidate(ValidateButton button) {
		// The number is read from the bound phone field through the button, not from the phone
		// field filled in by validateInputs.
		validatePhone = validateButton.getValidatePhoneNum();
		HashMap<String, Object> params = new HashMap<>();
		params.put("mobilePhone", validatePhone);
		// operationType starts at 1 for registration and is overwritten with 4 when binding a
		// WeChat account, or 2 for recovery, since HashMap.put replaces the earlier value.
		params.put("operationType", 1);//默认注册
		// The countdown starts before the request is sent; requestValidateCode's callbacks may
		// stop it again.
		validateButton.startCountDown();
		if (this.wechatUserInfo != null) {//微信账号
			params.put("operationType", 4);//手机（绑定第三方账号）
			requestValidateCode(params);
		} else if (!isGetBackPassword) {//注册
			requestValidateCode(params);
		} else {//密码找回
			params.put("operationType", 2);
			requestValidateCode(params);
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void requestValidateCode(HashMap<String, Object> params) {
		JsonCallback callback = new JsonCallback() {
			@Override
			public void onSuccess(JSONObject response, String desc) {
				// onSuccess and onError both end the countdown and re-enable the button so the
				// user can ask again. onSuccessWithData only shows the server's desc text in a
				// one-button dialog and leaves the countdown running.
				validateButton.setEnabled(true);
				validateButton.stopCountDown();
			}

			@Override
			public void onError(String error) {
				validateButton.setEnabled(true);
				validateButton.stopCountDown();
			}

			@Override
			public void onSuccessWithData(JSONObject data, JSONObject array, String desc) {
				DialogUtils.showSingleButtonDialog(RegisterFirstActivity.this, desc, "确定", null);
			}
		};

		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setSilent(true);
		requestConfig.setActivity(this);
		requestConfig.setErrorMessage("请稍候");
		requestConfig.setParams(params);
		requestConfig.setCallback(callback);
		HttpManager.getInstance(this).getMobilePhoneCaptcha(requestConfig);
	}

	/**
	 * 处理键盘点击
	 */
	private void handleKeyboardInput(KeyboardEnum value) {
		// add appends a digit only while fewer than four are held, delete removes the last one,
		// and longClick clears them all. Each change repaints the four digit boxes.
		if (value.getType() == KeyboardEnum.ActionEnum.add) {//单击
			if (codeDigits.size() < 4) {
				codeDigits.add(value.getValue());
				refreshDigitDisplay();//更新显示值
			}
		} else if (value.getType() == KeyboardEnum.ActionEnum.delete) {//删除
			if (codeDigits.size() > 0) {
				int deleteIndex = codeDigits.size() - 1;
				codeDigits.remove(deleteIndex);
				refreshDigitDisplay();
			}
		} else if (value.getType() == KeyboardEnum.ActionEnum.longClick) {
			codeDigits.clear();
			refreshDigitDisplay();
		}
	}

	/**
	 * 更新输入值显示
	 */
	private void refreshDigitDisplay() {
		// Fills the boxes left to right from codeDigits and pads the remaining ones with a space.
		if (codeDigits.size() == 0) {
			digitOne.setText(" ");
			digitTwo.setText(" ");
			digitThree.setText(" ");
			digitFour.setText(" ");
		} else if (codeDigits.size() == 1) {
			digitOne.setText(codeDigits.get(0));
			digitTwo.setText(" ");
			digitThree.setText(" ");
			digitFour.setText(" ");
		} else if (codeDigits.size() == 2) {
			digitOne.setText(codeDigits.get(0));
			digitTwo.setText(codeDigits.get(1));
			digitThree.setText(" ");
			digitFour.setText(" ");
		} else if (codeDigits.size() == 3) {
			digitOne.setText(codeDigits.get(0));
			digitTwo.setText(codeDigits.get(1));
			digitThree.setText(codeDigits.get(2));
			digitFour.setText(" ");
		} else if (codeDigits.size() == 4) {
			digitOne.setText(codeDigits.get(0));
			digitTwo.setText(codeDigits.get(1));
			digitThree.setText(codeDigits.get(2));
			digitFour.setText(codeDigits.get(3));

			// inviteCode is assigned only when all four digits are present; for example, keys 1,
			// 2, 3, 4 give "1234". Deleting a digit afterwards does not clear it, so the last
			// complete code is still the one sent.
			String userInputCode = "";
			for (int index = 0; index < codeDigits.size(); index++) {
				userInputCode += codeDigits.get(index);
			}
			inviteCode = userInputCode;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.q3://切换键盘
				RelativeLayout.LayoutParams toggleKeyboardViewLayoutParams = (RelativeLayout.LayoutParams) toggleKeyboardView.getLayoutParams();
				// toggleState starts at 1, so odd values open the keypad and even values close it.
				// The first tap shows the panels and centres the toggle vertically; the second
				// hides them and pins the toggle to the bottom with a 20dp margin.
				if (toggleState % 2 == 1) {
					// addRule with 0 removes a rule, so bottom alignment is dropped before
					// vertical centring is added, and the reverse happens in the other branch.
					toggleKeyboardViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					toggleKeyboardViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					toggleKeyboardViewLayoutParams.bottomMargin = 0;
					keyboardPanel.setVisibility(View.VISIBLE);
					keyboardPanelBottom.setVisibility(View.VISIBLE);
					toggleKeyboardView.setLayoutParams(toggleKeyboardViewLayoutParams);


					Drawable upDrawable = getResources().getDrawable(R.drawable.ki);
					// setCompoundDrawables draws nothing without bounds, so the drawable's minimum
					// size is set first.
					upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
					toggleKeyboardView.setCompoundDrawables(null, null, upDrawable, null);
				} else {
					toggleKeyboardViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					toggleKeyboardViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
					toggleKeyboardViewLayoutParams.bottomMargin = UiUtil.dpToPxWithContext(this,20);
					toggleKeyboardView.setLayoutParams(toggleKeyboardViewLayoutParams);
					keyboardPanel.setVisibility(View.GONE);
					keyboardPanelBottom.setVisibility(View.GONE);
					Drawable downDrawable = getResources().getDrawable(R.drawable.kg);
					downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
					toggleKeyboardView.setCompoundDrawables(null, null, downDrawable, null);
				}
				toggleState++;
				break;
			case R.id.q_:
				handleKeyboardInput(KeyboardEnum.one);
				break;
			case R.id.qa:
				handleKeyboardInput(KeyboardEnum.two);
				break;
			case R.id.qb:
				handleKeyboardInput(KeyboardEnum.three);
				break;
			case R.id.qc:
				handleKeyboardInput(KeyboardEnum.four);
				break;
			case R.id.qd:
				handleKeyboardInput(KeyboardEnum.five);
				break;
			case R.id.qe:
				handleKeyboardInput(KeyboardEnum.six);
				break;
			case R.id.qf:
				handleKeyboardInput(KeyboardEnum.seven);
				break;
			case R.id.qg:
				handleKeyboardInput(KeyboardEnum.eight);
				break;
			case R.id.qh:
				handleKeyboardInput(KeyboardEnum.nine);
				break;
			case R.id.qj:
				handleKeyboardInput(KeyboardEnum.zero);
				break;
			case R.id.qk:
				handleKeyboardInput(KeyboardEnum.del);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 4097 matches the recovery launch in verifyCaptchaAndProceed. When the second step
			// reports RESULT_OK, this screen closes too.
			if (requestCode == 4097) {
				finish();
			}
		}
	}
}
