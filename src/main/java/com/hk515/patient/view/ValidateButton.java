/*
 * Requests a verification code for the phone number typed into a bound EditText, then shows a
 * countdown. On click it reads the bound field and shows a toast for an empty or invalid number.
 * Otherwise it stores the number and, if a ValidateListener is set, disables itself and passes
 * itself to the listener. startCountDown shows a 60-second wait, and resetButton, called when it
 * ends or directly, re-enables the button and restores its idle look.
 */
package com.hk515.patient.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.patient.R;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;

public class ValidateButton extends Button {

    /**
     * Set only when a click passes both checks. It keeps the last accepted number even after the
     * field is edited.
     */
    private String validatePhoneNum;

    /**
     * 获取需要验证的手机号
     */
    public String getValidatePhoneNum() {
        return validatePhoneNum;
    }

    private CountDownTimer countDownTimer;
    private ValidateListener listener;


    public void setValidateSetListener(ValidateListener listener) {
        this.listener = listener;
    }

    private EditText bindEdit;

    /**
     * 绑定输入框
     */
    public void setBindEditText(EditText editText) {
        this.bindEdit = editText;
    }

    public EditText getBindEdit() {
        return bindEdit;
    }

    public ValidateButton(Context context) {
        super(context);
        initView();
    }

    public ValidateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ValidateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Every constructor calls this to apply the idle look, which resetButton applies again.
     */
    private void initView() {

        setGravity(Gravity.CENTER);
        setPadding(DensityUtils.dpToPx(10), DensityUtils.dpToPx(5), DensityUtils.dpToPx(10), DensityUtils.dpToPx(5));
        setBackgroundResource(R.drawable.a_);
        setTextColor(getResources().getColorStateList(R.color.cm));
        setTextSize(2, 15F);
        setText("点击获取");


        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String phone = null;

                // With no bound field, phone stays null and the empty-number toast is shown.
                if (bindEdit != null) {

                    phone = bindEdit.getText().toString();

                }

                if (TextUtils.isEmpty(phone)) {

                    ToastUtils.show("请输入手机号");

                } else if (!StringUtils.isMobileNumber(phone)) {

                    ToastUtils.show("请输入11位正确的手机号");

                } else {

                    validatePhoneNum = phone;

                    // Without a listener, the number is stored but the button stays enabled.
                    if (listener != null) {
                        setEnabled(false);
                        listener.onValidate(ValidateButton.this);
                    }
                }
            }

        });

    }

    public void startCountDown() {

        // Runs for 60000 ms with 1000 ms ticks. Each tick shows the remaining time through
        // CacheKeyUtils.formatSeconds, and onFinish restores the button.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                setBackgroundResource(R.drawable.ag);
                setTextColor(getResources().getColorStateList(R.color.j));
                setText(CacheKeyUtils.formatSeconds(millisUntilFinished) + "后可重发");
            }

            @Override
            public void onFinish() {
                resetButton();
            }
        };
        countDownTimer.start();
    }

    public void resetButton() {
        // Stops any remaining ticks, so the button can be re-enabled before the 60 seconds are up.
        countDownTimer.cancel();
        setText("获取验证码");
        setEnabled(true);
        setBackgroundResource(R.drawable.a_);
        setTextColor(getResources().getColorStateList(R.color.cm));
    }


    /**
     * Called once per accepted click with this button. The listener can read the number through
     * getValidatePhoneNum.
     */
    public interface ValidateListener {

        void onValidate(ValidateButton button);
    }


}
