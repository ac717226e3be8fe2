/*
 * Shows the final registration screen: it greets the new account, optionally submits the
 * invitation code, and offers to go on to patient details. initData flags MineFragment for
 * refresh, sends the code only when it has exactly four characters, and formats the welcome text
 * with the account name. The title bar's back button and the hardware back key both close every
 * activity through SysApplication.finishAll. The function action opens a dialog that leads either
 * to AddPatientInfoActivity or to the same close-all exit.
 */
package com.hk515.patient.activity.user.register;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity implements TitleBar.OnFunctionClickListener {
    private TextView welcomeText;
    private TitleBar titleBar;
    private int pageIndex = 1;
    private TextView accountLabel;
    private String inviteCode;

    @Override
    protected void initView() {
        setContentView(R.layout.bc);
        setPageCode("ZC1200");
        accountLabel = findViewById(R.id.q3);
        welcomeText = findViewById(R.id.qn);
        titleBar = findViewById(R.id.ck);
    }

    @Override
    public void initData() {
        MineFragment.needRefresh = true;
        Intent intent = getIntent();
        String patientName = intent.getExtras().getString("account");

        //更新邀请码
        inviteCode = getIntent().getExtras().getString("INVITATION_CODE");
        // Only a four-character code is submitted; RegisterFirstActivity builds INVITATION_CODE
        // from exactly four keypad digits.
        if (!StringUtils.isEmpty(inviteCode) && inviteCode.length() == 4) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("inviteCode", inviteCode);
            // All three callbacks only re-enable the title bar action; the server's reply is not
            // otherwise used.
            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(JSONObject response, String desc) {
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onSuccessWithData(JSONObject data, JSONObject array, String desc) {
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onError(String error) {
                    titleBar.setFunctionTextEnable(true);
                }
            };

            RequestConfig config = new RequestConfig();
            config.setSilent(true);
            config.setActivity(this);
            config.setErrorMessage("请稍候");
            config.setParams(params);
            config.setCallback(callback);
            HttpManager.getInstance(this).updateInviteCode(config);
        }
        // The account value from the extras fills the placeholder in a string resource.
        String message = String.format(getResources().getString(R.string.is), patientName);
        welcomeText.setText(message);
        titleBar.setFunctionClickListener(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysApplication.getInstance().finishAll();
                activityRightOut();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // Only the ACTION_DOWN of the back key is consumed. Returning true blocks default back
        // handling, so earlier registration steps are closed rather than shown again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SysApplication.getInstance().finishAll();
            activityRightOut();
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    @Override
    public void onFunctionClick() {
        // Disabled before the dialog opens. Neither dialog choice re-enables it, because both end
        // by finishing all activities.
        titleBar.setFunctionTextEnable(false);
        showCompletionDialog();

    }

    private void showCompletionDialog() {
        DialogUtils.showDialogWithTitle2(this, "注册完成", "立即填写实名资料，便于挂号和提问。", "立即填写", "以后再说", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Both EXTRA_MAIN_ACCOUNT and EXTRA_FROM_REGISTRY are set to true, and the new
                // screen is started before finishAll runs.
                Intent intent = new Intent(RegisterSuccessActivity.this, AddPatientInfoActivity.class);
                intent.putExtra("EXTRA_MAIN_ACCOUNT", true);
                intent.putExtra("EXTRA_FROM_REGISTRY", true);
                startActivity(intent);
                activityLeftIn();
                SysApplication.getInstance().finishAll();
            }
        }, new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                SysApplication.getInstance().finishAll();
                activityRightOut();
            }
        }, false);
    }
}
