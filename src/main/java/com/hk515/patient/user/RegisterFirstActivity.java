/*
 * First registration step: collects a mobile number and a password, then checks them and the
 * agreement box locally. goToSecond hands both values to the second step as the phone and password
 * extras. initViews reads the same two extras to prefill the fields, so a caller that passes them
 * restores earlier input. The agree text and the protocol text each get their own listener, and
 * the back key returns to the login screen.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.util.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.util.StringUtils;
import com.hk515.patient.BaseActivity;
import com.hk515.patient.R;

/**
 * 注册(第一步)<br>
 * 输入手机号和密码
 */
public class RegisterFirstActivity extends BaseActivity {
	private EditText phoneEdit;
	private EditText passwordEdit;
	CheckBox agreeBox;
	private TextView agreeText;
	private TextView protocolText;
	private Button nextButton;
	private Button backButton;
	/**
	 * Filled by readInputs during validateInput; goToSecond sends whatever it held after the last
	 * call.
	 */
	String inputPhone;
	private String inputPassword;
	private String presetPhone;

	boolean visible = false;
	private String passwordFromIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setPageName("ZC1000");
		initViews();
		initListeners();
	}

	// 系统方法，用来监听Activity是否可以接收用户输入
	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}

	// 系统方法，Activity组件失去焦点时被调用
	@Override
	protected void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	/**
	 * 用户点击返回键时，结束当前页面，返回到登录页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToLogin();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		Intent receivedIntent = getIntent();
		presetPhone = receivedIntent.getStringExtra("phone");
		passwordFromIntent = receivedIntent.getStringExtra("password");

		setTextById(R.id.topMenuTitle, "注册");
		setClickListener(R.id.btn_back);
		showView(R.id.btnTopMore);// 下一步
		setTextById(R.id.btnTopMore, "下一步");

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		agreeBox = (CheckBox) findViewById(R.id.ch_agree);
		agreeText = (TextView) findViewById(R.id.txt_agree);
		protocolText = (TextView) findViewById(R.id.txt_protocol);
		nextButton = (Button) findViewById(R.id.btnTopMore);
		backButton = (Button) findViewById(R.id.btn_back);

		if (StringUtils.isNotEmpty(presetPhone)) {
			phoneEdit.setText(presetPhone);// EditText设置Text属性的值
		}
		if (StringUtils.isNotEmpty(passwordFromIntent)) {
			passwordEdit.setText(passwordFromIntent);
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(new RegisterBackListener(this));
		nextButton.setOnClickListener(new RegisterNextListener(this));
		// 同意文字点击事件
		agreeText.setOnClickListener(new AgreeTextClickListener(this));
		protocolText.setOnClickListener(new ProtocolTextClickListener(this));
	}

	/**
	 * goToSecond sends the values from the most recent call, which validateInput makes before any
	 * check.
	 */
	private void readInputs() {
		inputPhone = phoneEdit.getText().toString();
		inputPassword = passwordEdit.getText().toString();
	}

	final void goToSecond() {
		Intent regSecond = new Intent(this, RegisterSecondActivity.class);
		// Uses the keys phone and password, the same ones initViews reads.
		regSecond.putExtra("phone", inputPhone);
		regSecond.putExtra("password", inputPassword);
		startActivity(regSecond);
		finish();
		applyEnterAnimation();
	}

	/**
	 * The checks run in a fixed order and the first failure decides the message. For "abc 12", the
	 * space check fires before any length check. For "12345", the under-6 test gives the length
	 * message.
	 */
	final boolean validateInput() {// 判断手机号是否符合规范，及密码是否合法
		readInputs();
		String message = null;
		if (TextUtils.isEmpty(inputPhone)) {
			message = ErrorMessages.REGISTER_PHONE_EMPTY;
		} // 手机号为空
		else if (!DateUtils.isMobileNumber(inputPhone)) {
			message = ErrorMessages.REGISTER_PHONE_INVALID;
		} // 手机号为不符合规范
		else if (TextUtils.isEmpty(inputPassword)) {
			// An empty password reports the same length message as a short one.
			message = ErrorMessages.PASSWORD_INVALID_LENGTH;
		} // 密码为空
		else if (inputPassword.contains(" ")) {
			message = ErrorMessages.PASSWORD_HAS_SPACE;
		} // 密码中包含空格
		else if (inputPassword.length() < 6) {
			message = ErrorMessages.PASSWORD_INVALID_LENGTH;
		} else if (DateUtils.isLengthOutOfRange(inputPassword, 6, 16)) {
			message = ErrorMessages.PASSWORD_INVALID_LENGTH;
		} // 判断密码长度
		else if (DateUtils.isInvalidFormat(inputPassword)) {
			message = ErrorMessages.PASSWORD_INVALID_FORMAT;
		} // 密码格式不合法
		else if (!agreeBox.isChecked()) {
			// The agreement box is checked last, so a valid number and password still fail while
			// it is unticked.
			message = ErrorMessages.PROTOCOL_NOT_AGREED;
		} // 用户是否选择同意协议
		if (message != null) {
			showToast(message);
		}
		return message == null;
	}

	final void goToLogin() {
		startActivity(new Intent(this, UserLoginActivity.class));
		finish();
		applyEnterAnimation();
	}

}
