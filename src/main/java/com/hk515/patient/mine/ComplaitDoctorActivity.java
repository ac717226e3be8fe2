/*
 * Collects a free-text complaint about a doctor and sends it through DoctorApi.complainDoctor. The
 * patient ID, doctor ID and service type come from the launching intent into a RequestInfo built
 * in onCreate. A WordCountWatcher is attached to the text field, and SendClickListener reads the
 * content field, trims it, stores it on the request and submits it. canSend blocks repeat
 * submissions.
 */
package com.hk515.patient.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk515.entity.RequestInfo;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.api.DoctorApi;

/**
 * 投诉医生页面
 */
public class ComplaitDoctorActivity extends BaseActivity {

    /**
     * Character limit shown on the word-count button when the page opens.
     */
    int maxLength = 300;
    /**
     * Text that SendClickListener sends; it starts empty, so tapping send before any input is
     * refused.
     */
    String content = "";

    EditText contentEdit;
    Button wordCountButton;
    Button sendButton;

    RequestInfo requestInfo;
    /**
     * SendClickListener clears this just before submitting, so later taps return early.
     */
    boolean canSend = true;
    boolean resumed = false;
    Handler handler = new ComplaintHandler(this);


    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.complaint_doctor);
        setPageName("WDTW1211");
        requestInfo = new RequestInfo();
        requestInfo.setViewUICode("WDTW1211");
        bindViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Makes the text field focusable again when the activity comes back to the foreground.
        contentEdit.setFocusable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores focusability after the saved state has been applied.
        contentEdit.setFocusable(true);
    }

    private void bindViews() {
        setTextById(R.id.topMenuTitle, "投诉");
        setTextById(R.id.btnTopMore, "发送");
        setClickListener(R.id.btn_back);
        showView(R.id.btnTopMore);
        Intent intent = getIntent();
        // The IDs and service type default to 0 when the extras are absent.
        requestInfo.setPatientUserID(intent.getLongExtra("patientUserID", 0));
        requestInfo.setDoctorUserID(intent.getLongExtra("doctorID", 0));
        requestInfo.setDoctorServiceType(intent.getIntExtra("serviceType", 0));
        // The handler flag is set once here, and every send reuses this same RequestInfo.
        requestInfo.setHandler_flag(7004);
        contentEdit = (EditText) findViewById(R.id.et_content);
        wordCountButton = (Button) findViewById(R.id.btn_word);
        sendButton = (Button) findViewById(R.id.btnTopMore);
        // The counter starts at the full limit, 300.
        wordCountButton.setText(maxLength + "");
    }

    private void bindListeners() {
        contentEdit.addTextChangedListener(new WordCountWatcher(this));
        sendButton.setOnClickListener(new SendClickListener(this));
    }

    /**
     * 发送: sends the complaint about the order's doctor; empty text is refused with a hint, and a
     * second tap while one is pending does nothing.
     */
    static final class SendClickListener implements View.OnClickListener {

        private final ComplaitDoctorActivity activity;

        SendClickListener(ComplaitDoctorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (!activity.canSend) {
                return;
            }
            String text = activity.content.trim();
            if (text.isEmpty()) {
                activity.showToast("请输入投诉内容");
                return;
            }
            // Sending is blocked before the request starts, so a double tap submits only once.
            activity.canSend = false;
            activity.requestInfo.setMessageContent(text);
            activity.showLoadingDialog("正在提交...");
            activity.pendingRequest = DoctorApi.complainDoctor(activity, activity.requestInfo, activity.handler);
        }
    }
}
