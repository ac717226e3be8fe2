/*
 * Screen shown after registration. It marks the mine tab for refresh, binds an invitation code
 * when a four-character one was passed in, and shows the account name in a formatted message. Its
 * title bar function button asks whether to fill in real-name patient details now. Both the
 * hardware back key and the title-bar back button finish every activity tracked by SysApplication
 * instead of returning to the registration steps.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.fragment.MineFragment;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity implements TitleBar.FunctionClickListener {

    private TextView tipText;
    private TextView messageText;
    private TitleBar titleBar;
    private int mode = 1;
    private String invitationCode;

    @Override
    protected void initView() {
        setContentView(R.layout.bc);
        setPageCode("ZC1200");
        tipText = (TextView) findViewById(R.id.q3);
        messageText = (TextView) findViewById(R.id.qn);
        titleBar = (TitleBar) findViewById(R.id.ck);
    }

    @Override
    public void initData() {
        // Static flag making MineFragment reload so it reflects the newly registered account.
        MineFragment.sRefreshNeeded = true;
        // account is the extra forwarded unchanged by RegisterSecondActivity.
        String accountName = getIntent().getExtras().getString("account");
        invitationCode = getIntent().getExtras().getString("INVITATION_CODE");
        // Only a code of exactly four characters is bound: "AB12" is sent, while null, empty or
        // "AB1" skip the request entirely.
        if (!StringUtils.isEmpty(invitationCode) && invitationCode.length() == 4) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("inviteCode", invitationCode);
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject origin, JSONObject inner, String message) {
                    // All three outcomes only re-enable the function button; the binding result is
                    // not shown to the user.
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onFailure(JSONObject inner, String message) {
                    titleBar.setFunctionTextEnable(true);
                }

                @Override
                public void onError(String message) {
                    titleBar.setFunctionTextEnable(true);
                }
            };

            RequestBuilder request = new RequestBuilder();
            request.setShowDialog(true);
            request.setContext(this);
            request.setLoadingText("请稍候");
            request.setParams(param);
            request.setCallback(callback);
            RequestManager.getInstance(this).bindInviteCode(request);
        }

        // Inserts the account name into the format string resource to build the success message.
        String text = String.format(getResources().getString(R.string.is), accountName);
        messageText.setText(text);
        titleBar.setFunctionClickListener(this);
        // Back from the title bar clears the whole tracked activity stack, matching the hardware
        // back handling below.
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

        // Consumes only the key-down of back and returns true, so default back navigation never
        // runs; other keys and the key-up go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SysApplication.getInstance().finishAll();
            activityRightOut();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFunctionClick() {
        // Disabled before the dialog so the prompt cannot be stacked by repeated taps.
        titleBar.setFunctionTextEnable(false);
        showSuccessDialog();
    }

    private void showSuccessDialog() {
        // The confirm choice opens AddPatientInfoActivity flagged as the main account coming from
        // registration; the decline choice just closes the tracked activities.
        DialogUtils2.showConfirm(this, "注册完成", "立即填写实名资料，便于挂号和提问。", "立即填写", "以后再说",
                new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent patientIntent = new Intent(RegisterSuccessActivity.this, AddPatientInfoActivity.class);
                        patientIntent.putExtra("EXTRA_MAIN_ACCOUNT", true);
                        patientIntent.putExtra("EXTRA_FROM_REGISTRY", true);
                        startActivity(patientIntent);
                        activityLeftIn();
                        // The patient-info screen is started first and the tracked activities are
                        // finished afterwards.
                        SysApplication.getInstance().finishAll();
                    }
                }, new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        SysApplication.getInstance().finishAll();
                        activityRightOut();
                    }
                }, false);
    }
}
