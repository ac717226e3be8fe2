/*
 * First step of password recovery: the user enters an account name and copies a code that is
 * generated locally and shown on screen. validateInput checks both fields in a fixed order and, on
 * success, leaves the entered name in userName. A server reply reaches handleCheckResponse through
 * the static access$4600 bridge; that method either opens the second step with the name or shows
 * the server's message. The click listeners are separate classes built with this activity, and
 * validateInput, goToLogin and authCode are package-visible so those classes can reach them.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第一步
 * 
 */
public class ForgotPasswordFirstActivity extends BaseActivity {
	private EditText phoneEdit;
	private EditText authCodeEdit;
	private View authLayout;
	TextView authCodeText;
	private Button nextButton;
	private Button backButton;

	String userName;
	private String inputAuthCode;
	String authCode;

	/**
	 * True only between onResume and onPause; it is passed to showRequestMessage when a reply is
	 * refused.
	 */
	boolean visible = false;
	/**
	 * The account name passed in as the myUserName extra, for example by the second step's
	 * goToFirst; it is used only to prefill the name field.
	 */
	private String presetUserName;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_first);// 找回密码第一步
		setPageName("DL1100");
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

	// 响应用户按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goToLogin();// 回到登录页面
			// Back always goes to the login screen, and the event is not handed on to super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {// 初始化界面
		Intent receivedIntent = getIntent();
		presetUserName = receivedIntent.getStringExtra("myUserName");// 获取用户输入的手机号
		setTextById(R.id.topMenuTitle, "找回密码");
		setClickListener(R.id.btn_back);
		showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore, "下一步");

		phoneEdit = (EditText) findViewById(R.id.et_loginName);// 点击的手机号，要求编辑内容可以改变
		authCodeEdit = (EditText) findViewById(R.id.et_authCode);// 验证码输入框
		authLayout = findViewById(R.id.ll_authCode);
		authCodeText = (TextView) findViewById(R.id.txt_authCode);// 显示验证码文本框
		nextButton = (Button) findViewById(R.id.btnTopMore);// 下一步
		backButton = (Button) findViewById(R.id.btn_back);// 返回

		// A new code is made each time the activity is created, so coming back from the second
		// step shows a different one.
		authCode = StringUtils.createAuthCode();
		authCodeText.setText(authCode);// 校验码设置
		if (StringUtils.isNotEmpty(presetUserName)) {
			phoneEdit.setText(presetUserName);
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(new ForgotFirstBackListener(this));

		// 点击刷新验证码
		authLayout.setOnClickListener(new AuthCodeRefreshListener(this));

		nextButton.setOnClickListener(new ForgotFirstNextListener(this));
	}

	/**
	 * Takes a snapshot of the fields, so handleCheckResponse later forwards the name that passed
	 * validation rather than whatever the field holds at that time.
	 */
	private void readInputs() {
		userName = phoneEdit.getText().toString();// 用户名
		inputAuthCode = authCodeEdit.getText().toString();// 验证码
	}

	/**
	 * The first failing check decides the message. The order is: name empty, name rejected by
	 * isValidUserName, name flagged by isInvalidFormat, name length outside 4 to 30, code empty,
	 * code mismatch. Returns true only when no message was set.
	 */
	final boolean validateInput() {// 验证输入是否合法
		readInputs();
		String message = null;
		if (TextUtils.isEmpty(userName)) {
			message = ErrorMessages.USER_NAME_EMPTY;
		} // 手机号码，用户名，密码为必填项
		else if (!DateUtils.isValidUserName(userName)) {
			message = ErrorMessages.USER_NAME_INVALID;
		} else if (DateUtils.isInvalidFormat(userName)) {
			message = ErrorMessages.USER_NAME_INVALID;
		} else if (DateUtils.isLengthOutOfRange(userName, 4, 30)) { // 判断手机号是否合法
			message = ErrorMessages.USER_NAME_INVALID;
		} else if (TextUtils.isEmpty(inputAuthCode)) {
			message = ErrorMessages.AUTH_CODE_EMPTY;
		} // 验证码为必填项
		else if (!inputAuthCode.equals(authCode)) {
			// The comparison is exact and case-sensitive. On a mismatch a new code replaces the
			// old one, so the user has to read and type the new code.
			authCode = StringUtils.createAuthCode();// 随机生成验证码
			authCodeText.setText(authCode);
			message = ErrorMessages.AUTH_CODE_WRONG;
		}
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

	// 供请求回调调用
	static void access$4600(ForgotPasswordFirstActivity activity, JSONObject response, String message) {
		activity.handleCheckResponse(response, message);
	}

	/**
	 * ****************************Get Data Handler***********************************
	 */
	private void handleCheckResponse(JSONObject response,
			String message) {// 请求成功返回动作
		try {
			// A missing or non-boolean ReturnData throws and is only logged, so nothing visible
			// happens.
			boolean used = response.getBoolean("ReturnData");
			if (used) {
				// 返回成功，跳转到下一个步骤
				Intent intent = new Intent(this, ForgotPasswordSecondActivity.class);
				// userName holds the value from the last successful validateInput.
				intent.putExtra("userName", userName);// 传递手机号
				startActivity(intent);
				finish();
				applyEnterAnimation();
			} else {
				showRequestMessage(this, message, visible);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
