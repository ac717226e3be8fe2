/*
 * Lets the logged-in user unbind their phone number by showing the current number, asking the
 * server for a verification code and checking the typed code against it. The reply's code is
 * stored in serverCaptcha and starts a 60-second countdown on the code button, which re-enables
 * the button when it ends. Click handling for the back, unbind and get-code buttons sits in a
 * separate listener built with this activity. The package-visible helpers are the operations that
 * listener can reach. onCaptchaSent has to run before checkCaptcha can succeed.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.util.ErrorMessages;
import com.hk515.util.UserManager;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.view.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码解绑页
 */
public class SetPhoneRemoveActivity extends BaseActivity {

	@Override
	protected void initView() {
	}

	/**
	 * Top-right button, relabelled as the unbind action in initViews.
	 */
	private Button topMoreButton;
	private Button backButton;
	boolean unbindRequested = false;
	String phone;
	private UserManager userManager;
	private UserInfo loggedInUser;
	Button captchaButton;
	private EditText captchaEdit;
	private CaptchaTimer captchaTimer;
	private String captchaInput;
	/**
	 * Code taken from the server reply's ReturnData; stays null until a send succeeds.
	 */
	private String serverCaptcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SZ1220");
		setContentView(R.layout.set_phonebind);
		initViews();
		setListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through backToIndividualData and returns false without calling super, so the
		// default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToIndividualData();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		topMoreButton = (Button) findViewById(R.id.btnTopMore);
		this.setTextById(R.id.topMenuTitle, "手机解除绑定");
		// The layout is shared with phone binding, so the title, field label and top button text
		// are rewritten here.
		this.setTextById(R.id.newPhone, getString(R.string.oldPhone));
		showView(R.id.btnTopMore);
		this.setTextById(R.id.btnTopMore, "解绑");
		showView(R.id.txt_init);
		backButton = (Button) findViewById(R.id.btn_back);
		showView(R.id.txt_phone);
		captchaButton = (Button) findViewById(R.id.btn_captcha);
		captchaEdit = (EditText) findViewById(R.id.ed_captcha);
		userManager = UserManager.getInstance(this);
		if (userManager.isLoggedIn()) {
			loggedInUser = userManager.getUserInfo();
			phone = loggedInUser.getPhone();
		}
		setTextById(R.id.txt_phone, loggedInUser.getPhone());
	}

	// 返回、解绑、获取验证码按钮共用的点击处理
	private View.OnClickListener clickListener = new PhoneRemoveClickListener(this);

	/**
	 * Greys the button and blocks clicks; the text is left as is because the countdown rewrites it
	 * each tick.
	 */
	final void disableCaptchaButton() {
		captchaButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gray_btn));
		captchaButton.setTextColor(getResources().getColor(
				R.color.forget_password));
		captchaButton.setClickable(false);
	}

	final void enableCaptchaButton() {
		captchaButton.setText(getResources().getString(R.string.str_chilkGet));
		captchaButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.blue_btn));
		captchaButton.setTextColor(getResources().getColor(R.color.light_blue));
		captchaButton.setClickable(true);
	}

	// 保存服务端返回的验证码并开始倒计时
	final void onCaptchaSent(JSONObject sucJsonObj, String sucMsg) {
		// The loading dialog is hidden before parsing, so it closes even when ReturnData is
		// missing.
		hideLoadingDialog();

		try {
			// getString throws when ReturnData is absent; the catch then skips the timer and
			// leaves the old code in place.
			serverCaptcha = sucJsonObj.getString("ReturnData");
			if (StringUtils.isNotEmpty(sucMsg)) {
				MessageDialog.show(this, sucMsg, "确定", null);
			}

			// 60000 ms total with a 1000 ms tick gives one label update per second until onFinish.
			captchaTimer = new CaptchaTimer(60000, 1000);
			captchaTimer.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a non-empty input equal to serverCaptcha, showing one toast otherwise.
	 * Input "1234" against "1243" gives CAPTCHA_MISMATCH. Any non-empty input also mismatches
	 * while serverCaptcha is still null. The input is not trimmed, so "1234 " fails.
	 */
	final boolean checkCaptcha() {
		readCaptchaInput();
		String errorMsg = null;

		if (TextUtils.isEmpty(captchaInput)) {
			errorMsg = ErrorMessages.CAPTCHA_EMPTY;
		} else if (!captchaInput.equals(serverCaptcha)) {
			errorMsg = ErrorMessages.CAPTCHA_MISMATCH;
		}

		if (errorMsg != null) {
			showToast(errorMsg);
		}

		return errorMsg == null;
	}

	final void readCaptchaInput() {
		captchaInput = captchaEdit.getText().toString();
	}

	private void setListeners() {
		backButton.setOnClickListener(this.clickListener);
		topMoreButton.setOnClickListener(this.clickListener);
		captchaButton.setOnClickListener(this.clickListener);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		userManager = UserManager.getInstance(this);
		if (userManager.isLoggedIn()) {
			phone = loggedInUser.getPhone();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	/**
	 * The keyboard is hidden before leaving, and finish() keeps this page out of the back stack.
	 */
	final void backToIndividualData() {
		this.hideKeyboard();
		startActivity(new Intent(this, SetIndividualDataActivity.class));
		finish();
		applyEnterAnimation();
	}

	class CaptchaTimer extends CountDownTimer {
		public CaptchaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			enableCaptchaButton();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates: 45300 ms left shows 45.
			captchaButton.setText("    " + millisUntilFinished / 1000
					+ "秒     ");
		}
	}
}
