/*
 * Final registration screen: shows which phone was registered and offers a collapsible invite-code
 * field. It leads either to MainActivity or, through a confirm dialog, to filling in the real-name
 * profile. The activity is its own click listener for three controls and picks the action by view
 * ID. On the done button, a four-character invite code is sent to the server with the user ID, and
 * the dialog appears at once without waiting for the reply; any other input skips the request.
 */
package com.hk515.patient.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.util.StringUtils;
import com.hk515.net.ApiClient;
import com.hk515.patient.BaseActivity;
import com.hk515.patient.MainActivity;
import com.hk515.patient.R;
import com.hk515.view.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {


    private Button homeButton;
    private Button submitButton;
    private TextView messageText;
    private TextView toggleText;
    private EditText inviteCodeInput;

    private String phone;
    private String inviteCode;
    /**
     * Odd means the invite panel is closed, so the first tap opens it; each tap adds one.
     */
    private int toggleState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);
        setPageName("ZC1300");
        initViews();
        bindListeners();
    }

    private void initViews() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        setTextById(R.id.topMenuTitle, "注册");
        hideView(R.id.btn_back);
        homeButton = (Button) findViewById(R.id.btn_top_cancel);
        showView(R.id.btn_top_cancel);
        setTextById(R.id.btn_top_cancel, "智慧医院");
        submitButton = (Button) findViewById(R.id.btnTopMore);
        showView(R.id.btnTopMore);
        setTextById(R.id.btnTopMore, "完成");
        messageText = (TextView) findViewById(R.id.txt_phone);
        toggleText = (TextView) findViewById(R.id.txt_num);
        inviteCodeInput = (EditText) findViewById(R.id.et_num);
        inviteCodeInput.setText("");

        if (StringUtils.isNotEmpty(phone)) {
            // The prefix has three characters, so the span from 3 to 14 colours exactly an
            // 11-digit number, which sits at indices 3 to 13 (the end index 14 is exclusive).
            phone = "手机号" + phone + "注册成功";
            SpannableStringBuilder style = new SpannableStringBuilder(phone);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 3, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageText.setText(style);
        }
    }

    private void bindListeners() {
        homeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        toggleText.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_num:
                // Opens the panel: it focuses the field, toggles the soft keyboard, shows the
                // layout and switches the arrow icon. The else branch reverses this.
                if (toggleState % 2 == 1) {
                    inviteCodeInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) inviteCodeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    showView(R.id.search_lay);
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.ico_open);
                    // setCompoundDrawables needs bounds on the drawable, so the icon is sized to
                    // its minimum dimensions first.
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    toggleText.setCompoundDrawables(null, null, leftDrawable, null);
                } else {
                    hideKeyboard();
                    Drawable leftDrawable = getResources().getDrawable(R.drawable.ico_close);
                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    toggleText.setCompoundDrawables(null, null, leftDrawable, null);
                    hideView(R.id.search_lay);
                }
                toggleState++;
                break;
            case R.id.btn_top_cancel:
                // Hides the keyboard only when the invite field has focus, then replaces this
                // screen with the main screen.
                if (inviteCodeInput.hasFocus())
                    hideKeyboard();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                applyEnterAnimation();
                break;
            case R.id.btnTopMore:
                inviteCode = inviteCodeInput.getText().toString();
                if (inviteCodeInput.hasFocus())
                    hideKeyboard();
                // Only a non-empty code of exactly four characters is sent; for example, "123" or
                // "12345" skip the request.
                if (StringUtils.isNotEmpty(inviteCode) && inviteCode.length() == 4) {
                    showLoadingDialog(getString(R.string.tip_init));
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("UserId", userId);
                    params.put("InviteCode", inviteCode);
                    // The handle is stored in pendingRequest, and the reply goes to
                    // RegisterSuccessInviteCallback.
                    pendingRequest = ApiClient.getInstance(this).request("PatientUser/UpdateRegisteredInviteCode", "ZC1300", params, new RegisterSuccessInviteCallback(this));
                    showCompleteDialog();
                } else {
                    showCompleteDialog();
                }
                break;
        }
    }

    private void showCompleteDialog() {
        // The buttons go to separate listener objects, one for filling in now and one for later.
        MessageDialog.showConfirm(this, "注册完成", "立即填写实名资料，便于挂号和提问。", "立即填写", "以后再说", new RegisterSuccessFillListener(this), new RegisterSuccessLaterListener(this));
    }

    /**
     * Releases outstanding requests once the screen is no longer visible.
     */
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }
}
