/*
 * A button that requests a phone verification code. A click checks the number in the bound
 * EditText; if it passes, the button stores the number, disables itself and hands itself to the
 * ValidateListener. The listener then calls startCountDown to show a one-minute wait, and
 * stopCountDown restores the enabled, idle look when the timer ends or when called directly.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;

/**
 * 验证码
 */
public class ValidateButton extends Button {

	private ValidateListener validateListener;
	/**
	 * Set only when a click passes both checks. It is null before the first accepted number and
	 * otherwise keeps the last one.
	 */
	private String validatePhoneNum;
	private EditText bindEditText;
	/**
	 * Replaced by each startCountDown call; stopCountDown cancels the current one.
	 */
	private CountDownTimer countDownTimer;


	public String getValidatePhoneNum() {
		return validatePhoneNum;
	}

	public void setValidateSetListener(ValidateListener listener) {
		validateListener = listener;
	}

	public void setBindEditText(EditText bindEditText) {
		this.bindEditText = bindEditText;
	}

	public EditText getBindEdit() {
		return bindEditText;
	}

	public ValidateButton(Context context) {
		super(context);
		initView();
	}

	public ValidateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ValidateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER);
		setPadding(UiUtil.dpToPx(10), UiUtil.dpToPx(5), UiUtil.dpToPx(10), UiUtil.dpToPx(5));
		setBackgroundResource(R.drawable.a_);
		setTextColor(getResources().getColorStateList(R.color.cm));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setText("点击获取");
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null when no field is bound, so the empty check below covers both a
				// missing field and empty text.
				String phoneNum = null;
				if (bindEditText != null) {
					phoneNum = bindEditText.getText().toString();
				}
				if (TextUtils.isEmpty(phoneNum)) {
					ToastUtils.show("请输入手机号");
				} else if (!StringUtils.isValidPhone(phoneNum)) {
					ToastUtils.show("请输入11位正确的手机号");
				} else {
					validatePhoneNum = phoneNum;
					// Without a listener, the number is still stored, but the button stays enabled
					// and nothing else happens.
					if (validateListener != null) {
						// Disabled before the callback so repeat taps are ignored until
						// stopCountDown runs, directly or when the countdown finishes.
						ValidateButton.this.setEnabled(false);
						validateListener.onValidate(ValidateButton.this);
					}
				}
			}
		});
	}

	public void startCountDown() {

		// Runs 60000 ms with a tick every 1000 ms, so the remaining-time label changes about once
		// a second.
		countDownTimer = new CountDownTimer(1 * 60 * 1000, 1000) {

			@Override
			public void onTick(long time) {
				ValidateButton.this.setBackgroundResource(R.drawable.ag);
				ValidateButton.this.setTextColor(getResources().getColorStateList(R.color.j));
				ValidateButton.this.setText(AppUtil.formatDuration(time) + "后可重发");
			}
			@Override
			public void onFinish() {
				stopCountDown();
			}
		};
		countDownTimer.start();
	}

	/**
	 * May be called before startCountDown; the timer is cancelled only if one exists. It also re-enables the
	 * button and restores the idle style, so it can cancel a request early.
	 */
	public void stopCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		ValidateButton.this.setText("获取验证码");
		ValidateButton.this.setEnabled(true);
		ValidateButton.this.setBackgroundResource(R.drawable.a_);
		ValidateButton.this.setTextColor(getResources().getColorStateList(R.color.cm));
	}

	/**
	 * 验证按钮的点击事件回调
	 */
	public interface ValidateListener {
		/**
		 * Receives the button itself, so the handler can read getValidatePhoneNum and then call
		 * startCountDown or stopCountDown.
		 */
		void onValidate(ValidateButton button);
	}
}
