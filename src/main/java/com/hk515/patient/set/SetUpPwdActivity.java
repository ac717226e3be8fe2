/*
 * Lets a logged-in user change their password. The old, new and confirmation passwords are checked
 * locally, and only a form that passes goes to the server. On create the screen wires the
 * top-right button to submitListener, which runs checkInput and then sendChangePwdRequest. The old
 * password is compared with the decrypted password held by UserManager, and that copy is re-read
 * before every check and on restart. ChangePwdHandler receives the server reply, and the pending
 * request is released in onStop.
 */
package com.hk515.patient.set;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.util.ErrorMessages;
import com.hk515.util.UserManager;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.request.ChangePwdRequest;

public class SetUpPwdActivity extends BaseActivity {

	@Override
	protected void initView() {
	}

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private String oldPwd;
    String newPwd;
    private String confirmPwd;
    private Button btnSubmit;
    private UserManager userManager;
    private UserInfo userInfo;
    private String savedPassword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The page name is set before super.onCreate, so the base class already has it during its
    	// own creation.
    	setPageName("SZ1500");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_uppwd);
        initViews();
        setListeners();
    }

    private void initViews() {
        setTextById(R.id.topMenuTitle, "修改密码");
        showView(R.id.btnTopMore);
        setTextById(R.id.btnTopMore, "确定");

        setClickListener(R.id.btn_back);
        etOldPwd = (EditText) findViewById(R.id.ed_oldPwd);
        etNewPwd = (EditText) findViewById(R.id.ed_newPwd);
        etConfirmPwd = (EditText) findViewById(R.id.ed_confirmPwd);
        btnSubmit = (Button) findViewById(R.id.btnTopMore);
        // userInfo is assigned only when a user is logged in. If nobody is logged in,
        // savedPassword stays "", so any non-empty old password fails the match check.
        userManager = UserManager.getInstance(this);
        if (userManager.isLoggedIn()) {
            userInfo = userManager.getUserInfo();
            // The login name is read here but its value is not used.
            userInfo.getLoginName();
            savedPassword = userInfo.getPasswordDecrypt();
        }
    }

    private void setListeners() {
        btnSubmit.setOnClickListener(submitListener);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkInput()) {
                // newPwd has just been filled by readInputs inside checkInput, so the request
                // sends the value that was validated.
                sendChangePwdRequest(newPwd);
            }
        }
    };

    final boolean checkInput() {
        readInputs();
        // The decrypted password is read again at each submit, so a password changed while this
        // screen was open is compared in its current form.
        if (userManager.isLoggedIn()) {
            savedPassword = userInfo.getPasswordDecrypt();
        }
        String error = null;
        // The checks form one else-if chain, so only the first failing rule is reported. Example:
        // a correct old password with new password "abc12" stops at the length check and never
        // reaches the space, Chinese-character or confirmation checks.
        if (TextUtils.isEmpty(oldPwd)) {
            error = "请输入旧密码";
        } else if (!savedPassword.equals(oldPwd)) {
            error = "旧密码输入错误";
        } else if (TextUtils.isEmpty(newPwd)) {
            error = "请输入新密码";
        } else if (newPwd.length() < 6) {
            error = ErrorMessages.PWD_LENGTH_ERROR;
        } else if (StringUtils.isLengthOutOfRange(newPwd, 6, 16)) {
            error = ErrorMessages.PWD_LENGTH_ERROR;
        } else if (newPwd.contains(" ")) {
            error = ErrorMessages.PWD_SPACE_ERROR;
        } else if (StringUtils.containsChinese(newPwd)) {
            error = ErrorMessages.PWD_FORMAT_ERROR;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            error = "请输入确认密码";
        } else if (!newPwd.equals(confirmPwd)) {
            error = "密码、确认密码输入不一致";
        } else if (savedPassword.equals(confirmPwd)) {
            error = "新密码不能和旧密码一样";
        }
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }

    private void readInputs() {
        oldPwd = etOldPwd.getText().toString();
        newPwd = etNewPwd.getText().toString();
        confirmPwd = etConfirmPwd.getText().toString();
    }

    private Handler handler = new ChangePwdHandler(this);

    private void sendChangePwdRequest(String pwd) {
        // The request is kept in pendingRequest so that onStop can release it. Its result is
        // delivered to handler.
        pendingRequest = ChangePwdRequest.send(this, pwd, handler, 8010, "SZ1500");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Password data is refreshed on return to the screen, in case it changed in another
        // activity. userInfo still refers to the object read in initViews.
        userManager = UserManager.getInstance(this);
        if (userManager.isLoggedIn()) {
            userInfo.getLoginName();
            savedPassword = userInfo.getPasswordDecrypt();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }
}
