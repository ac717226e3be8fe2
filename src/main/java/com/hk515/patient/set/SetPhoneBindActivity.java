/*
 * Rebinds the account to a new phone number in three steps. A captcha tap validates the typed
 * number, asks the server whether it is already bound, and if not requests a code. The button is
 * then disabled and a 60-second countdown runs. A successful code reply records the number in
 * boundPhone, and the bind button sends boundPhone with the typed code. Both the back key and the
 * back button open SetPhoneRemoveActivity and finish this screen.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.hk515.net.ApiClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;
import com.hk515.view.MessageDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定页
 */
public class SetPhoneBindActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
	EditText captchaInput;
	private EditText phoneInput, phoneField;
	private Button confirmButton, backButton;
	Button captchaButton;
	private CaptchaTimer captchaTimer;
	/**
	 * phoneNumber is re-read from the input on each captcha tap; boundPhone is read when the code
	 * reply arrives and is what requestBind sends; returnData keeps the code reply's ReturnData.
	 */
	String phoneNumber = "", boundPhone, pendingPhone, returnData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SZ1221");
		setContentView(R.layout.set_phonebind);
		initViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is redirected to the phone-remove screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openPhoneRemove();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		setTextById(R.id.topMenuTitle, "重新绑定手机");
		setTextById(R.id.newPhone, "新手机号");
		// The top-right button is reused as the bind button.
		showView(R.id.btnTopMore);
		backButton = (Button) findViewById(R.id.btn_back);
		confirmButton = (Button) findViewById(R.id.btnTopMore);
		confirmButton.setText("绑定");
		captchaButton = (Button) findViewById(R.id.btn_captcha);
		captchaInput = (EditText) findViewById(R.id.ed_captcha);
		phoneInput = (EditText) findViewById(R.id.ed_phone);
		phoneInput.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(clickListener);
		captchaButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:// 返回
				openPhoneRemove();
				break;
			case R.id.btn_captcha:// 获取验证码
				if (validatePhone()) {
					checkPhoneBound();
				}
				break;
			case R.id.btnTopMore:// 绑定手机
				requestBind();
				break;
			}
		}
	};

	final void openPhoneRemove() {
		hideKeyboard();
		startActivity(new Intent(this, SetPhoneRemoveActivity.class));
		finish();
		applyEnterAnimation();
	}

	private void readPhoneInput() {
		phoneNumber = phoneInput.getText().toString();
	}

	final boolean validatePhone() {
		readPhoneInput();
		String errorMsg = null;
		// The format check runs first; only a well-formed number is compared with the current
		// user's phone, and a match is rejected.
		if (!StringUtils.isMobileNumber(phoneNumber)) {
			errorMsg = "手机号没有填写或格式不正确";
		} else {
			if (phoneNumber.equals(userInfo.getPhone())) {
				errorMsg = "新手机号与原手机号一致";

			}

		}
		if (errorMsg != null) { showToast(errorMsg); }
		// True only when no error was found; at most one toast is shown per call.
		return errorMsg == null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	class CaptchaTimer extends CountDownTimer {
		public CaptchaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends the button becomes usable again.
			enableResend();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder: 59400 ms left shows 59, padded with spaces.
			captchaButton.setText("    " + millisUntilFinished / 1000 + "秒     ");
		}
	}

	/**
	 * 恢复获取验证码按钮为可点击状态
	 */
	final void enableResend() {
		captchaButton.setText(getResources().getString(R.string.str_chilkGet));
		captchaButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blue_btn));
		captchaButton.setTextColor(getResources().getColor(R.color.light_blue));
		captchaButton.setClickable(true);
	}

	final void disableResend() {
		captchaButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gray_btn));
		captchaButton.setTextColor(getResources().getColor(
				R.color.forget_password));
		// Not clickable, so taps are ignored until enableResend runs.
		captchaButton.setClickable(false);
	}

	/**
	 * 接受验证码返回
	 */
	private void handleCaptchaResponse(JSONObject response, String msg) {
		hideLoadingDialog();
		try {
			returnData = response.getString("ReturnData");
			if (StringUtils.isNotEmpty(msg)) {
				MessageDialog.show(this, msg, "确定", null);
			}
			// A 60-second countdown ticking each second; it starts only after a code reply that
			// carries data.
			captchaTimer = new CaptchaTimer(60000, 1000);
			captchaTimer.start();
			phoneField = (EditText) findViewById(R.id.ed_phone);
			// The number is captured at reply time, so later edits to the field do not change what
			// requestBind sends.
			boundPhone = phoneField.getText().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 绑定成功
	 */
	private void handleBindSuccess(JSONObject response) {
		hideLoadingDialog();
		StringUtils.applyResponse(this, response);
		MessageDialog.show(this, "手机" + phoneNumber
				+ "绑定成功！以后请用此号码登录！", "确定",
				new MessageDialog.OnButtonClickListener() {
					@Override
					public void onClick(int which, View dialogOwnerView) {
						finish();
						applyToParent();
					}
				});

	}

	/**
	 * 检查手机号是否已绑定
	 **/
	final void checkPhoneBound() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("InputValue", phoneNumber);
		this.pendingRequestB = ApiClient.getInstance(this).request(
				"PatientUser/CheckPhoneIsBind", "SZ1221", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// ReturnCode 1 carries a boolean: true means the number is taken and a
							// dialog says so, false goes on to request a code; any other code only
							// hides the loading dialog.
							if (response.getInt("ReturnCode") == 1) {
								boolean isBound = response.getBoolean("ReturnData");
								if (isBound) {
									MessageDialog.show(SetPhoneBindActivity.this,
											"亲，该手机号已经绑定过了，请选择其他手机号！", "确定",
											null);
								} else {
									requestCaptcha();
								}
							} else {
								hideLoadingDialog();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/** Sends the code to the new number; the reply carries it (ReturnData). */
	final void requestCaptcha() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MobilePhone", phoneNumber);
		params.put("OperationType", 3);
		// Disabled before sending; a success without data and an error both re-enable it, while a
		// reply with data starts the countdown, whose end re-enables it.
		disableResend();
		HttpClient.getInstance(this).request("PatientUser/GetMobileCaptcha", "SZ1221", params, true, this,
				new HttpCallback() {
					@Override
					public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
						handleCaptchaResponse(data, msg);
					}

					@Override
					public void onSuccess(JSONObject data, String msg) {
						enableResend();
					}

					@Override
					public void onError(String msg) {
						enableResend();
					}
				});
	}

	/** Binds the number the code was sent to, with the code typed. */
	final void requestBind() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// boundPhone stays null until a code reply with data has arrived.
		params.put("Phone", boundPhone);
		params.put("Captcha", captchaInput.getText().toString());
		pendingRequest = ApiClient.getInstance(this).request("PatientUser/UpdateMobilePhone", "SZ1221", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Every reply delivered to this listener goes to handleBindSuccess.
						handleBindSuccess(response);
					}
				});
	}
}
