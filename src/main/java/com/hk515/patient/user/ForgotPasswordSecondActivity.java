/*
 * Second password-recovery step: it takes the account name from the first step and asks for a
 * mobile number. When the server reply confirms, it shows a dialog with the server's message or a
 * built-in notice. validateInput only checks that the number is non-empty and passes
 * isMobileNumber. Replies arrive through the static access$4400 bridge into handleResponse. Going
 * back recreates the first step and returns the account name as myUserName, so that screen's name
 * field is prefilled.
 */
package com.hk515.patient.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordSecondActivity extends BaseActivity {
	private EditText phoneEdit;
	private Button nextButton;
	private Button backButton;

	/**
	 * Comes from the userName extra and is null when launched without it; goToFirst passes it on
	 * unchanged.
	 */
	String userName;
	String inputPhone;

	/**
	 * True between onResume and onPause; it is passed to showRequestMessage when a request is
	 * refused.
	 */
	boolean visible = false;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_second);//找回密码第二步输入手机号
		setPageName("DL1110");
		initViews();
		initListeners();
	}

	
	//系统方法 用来监听Activity是否可以接收用户输入
	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
	}
	//系统方法 Activity组件失去焦点时被调用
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
	//响应用户按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			goToFirst();//跳转回找回密码第一步页面
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		Intent receivedIntent=getIntent();//获取Intent
		userName=receivedIntent.getStringExtra("userName");//从Intent中获取用户的使用名
		setTextById(R.id.topMenuTitle, "找回密码");
		showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore, "下一步");

		phoneEdit=(EditText) findViewById(R.id.et_phone);
		nextButton=(Button) findViewById(R.id.btnTopMore);
		backButton=(Button) findViewById(R.id.btn_back);
	}

	private void initListeners() {
		backButton.setOnClickListener(new ForgotSecondBackListener(this));
		nextButton.setOnClickListener(new ForgotSecondNextListener(this));
	}

	private void readInput() {
		inputPhone = phoneEdit.getText().toString();//获取手机号码
	}

	/**
	 * Empty input is checked first, so it gets the empty-phone message rather than the
	 * invalid-number one.
	 */
	final boolean validateInput() {//验证用户的输入
		readInput();
		String message=null;
		if (TextUtils.isEmpty(inputPhone)) {message= ErrorMessages.PHONE_EMPTY;}
		else if (!DateUtils.isMobileNumber(inputPhone)) {message=ErrorMessages.PHONE_INVALID;}
		if (message!=null) {showToast(message);}
		return message==null;
	}

	final void goToFirst() {
		Intent loginIntent = new Intent(this, ForgotPasswordFirstActivity.class);
		// Prefills the first step's name field, which that screen skips when the value is empty.
		loginIntent.putExtra("myUserName", userName);
		startActivity(loginIntent);
		finish();
		applyEnterAnimation();//执行布局进入的动画效果
	}

	// 供请求回调调用
	static void access$4400(ForgotPasswordSecondActivity activity, JSONObject response, String message) {
		activity.handleResponse(response, message);
	}

	/**
	 * ****************************Get Data Handler***********************************
	 */
	//获取填写完毕信息后的响应
	private void handleResponse(JSONObject response, String message) {
		try {
			// A missing or non-boolean ReturnData throws and is only logged.
			boolean used = response.getBoolean("ReturnData");
			// On success, an empty message from the server falls back to the built-in notice text.
			if (used) {
				//如果后台成功返回信息，则表示密码已经发送至输入的手机，同时弹出提醒
				MessageDialog.show(this, StringUtils.isNotEmpty(message)?message:"密码已经发到您手机，请注意查收！","确定",new PasswordSentDialogListener(this));
			}else{
				showRequestMessage(this, message, visible);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
