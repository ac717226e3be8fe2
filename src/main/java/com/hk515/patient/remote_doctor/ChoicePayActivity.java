/*
 * Shows the payment choice for a remote doctor service. It builds orderRequest from the logged-in
 * user and the doctor details passed in the intent, then asks the server for payment info with
 * flag 6004 through PayInfoHandler as soon as the views exist. The two payment radios are kept
 * mutually exclusive by selectAlipay and selectUnionpay. goBack either just closes the page for a
 * renewal or reopens OrderActivity with the same doctor extras. sendOrderMessage stores one order
 * message locally, sends another in the background, then opens the doctor chat.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.utils.NumberFormatUtils;
import com.hk515.util.UserManager;
import com.hk515.db.ChatMessageManager;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.xmpp.XmppConnectionManager;

import java.util.concurrent.ExecutorService;

import org.jivesoftware.smack.Chat;

public class ChoicePayActivity extends BaseActivity {

    TextView               priceView;
    private View           alipayLayout;
    private View           unionpayLayout;
    RadioButton            alipayRadio;
    RadioButton            unionpayRadio;
    Button                 payButton;
    private Button         backButton;

    RequestInfo            orderRequest;
    ChatMessageManager     messageStore;
    XmppConnectionManager  xmppManager;
    ExecutorService        executor;
    Chat                   chat;

    /**
     * resumed is true only between onResume and onPause. requesting is set when a pay info request
     * starts.
     */
    boolean                resumed = false;
    boolean                requesting = true;
    boolean                enabled = true;
    String                 remark = "";

    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_pay);
        setPageName("YCYS1810");
        userSession = UserManager.getInstance(this);
        // userId is assigned only for a logged-in user; otherwise it keeps its existing value, and
        // that value goes into the request.
        if (userSession.isLogin()) {
            userId = userSession.getUser().getUserID();
        }
        // orderRequest must exist before initViews, which fills in the doctor fields and
        // immediately calls requestPayInfo.
        orderRequest = new RequestInfo();
        orderRequest.setViewUICode("YCYS1810");
        orderRequest.setPatientUserID(userId);
        initViews();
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
    protected void onStop() {
        super.onStop();
        releasePendingRequests();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean eat = false;
        // The back key always goes through goBack, and the method then returns false. All other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            eat = super.onKeyDown(keyCode, event);
        }
        return eat;
    }

    /**
     * Load the payment information from server.
     */
    final void requestPayInfo() {
        requesting = true;
        ActivityUtils.showLoading(this);
        // Flag 6004 goes with the request so the handler can recognise this response.
        orderRequest.setHandler_flag(6004);
        pendingRequest = DoctorListLoader.requestPayInfo(this, orderRequest, handler);
    }

    final void showLoginPrompt() {
        ActivityUtils.showConfirmDialog(this, new PayConfirmListener(this));
    }

    private void initViews() {
        Intent intent = getIntent();
        // Missing extras fall back to doctorID 0, serviceType 0 and isRenew false. Missing string
        // extras come back as null.
        orderRequest.setDoctorUserID(intent.getLongExtra("doctorID", 0));
        orderRequest.setDoctorName(intent.getStringExtra("doctorName"));
        orderRequest.setDoctorIconUrl(intent.getStringExtra("doctorIconUrl"));
        orderRequest.setDoctorServiceType(intent.getIntExtra("serviceType", 0));
        orderRequest.setRenew(intent.getBooleanExtra("isRenew", false));
        setTextById(R.id.topMenuTitle, "\u652f\u4ed8");
        priceView = (TextView) findViewById(R.id.txt_servicePrice);
        alipayLayout = findViewById(R.id.ll_zhifubao);
        unionpayLayout = findViewById(R.id.ll_yinlian);
        alipayRadio = (RadioButton) findViewById(R.id.rdo_zhifubao);
        unionpayRadio = (RadioButton) findViewById(R.id.rdo_yinlian);
        payButton = (Button) findViewById(R.id.btn_pay);
        backButton = (Button) findViewById(R.id.btn_back);
        requestPayInfo();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new PayBackClickListener(this));
        payButton.setOnClickListener(new PayClickListener(this));
        alipayRadio.setOnClickListener(new AlipayRadioClickListener(this));
        unionpayRadio.setOnClickListener(new UnionpayRadioClickListener(this));
        alipayLayout.setOnClickListener(new AlipayLayoutClickListener(this));
        unionpayLayout.setOnClickListener(new UnionpayLayoutClickListener(this));
    }

    /**
     * Check Alipay and uncheck UnionPay.
     */
    final void selectAlipay() {
        // Each radio is unchecked by hand because the two are handled by their own listeners.
        if (unionpayRadio.isChecked()) {
            unionpayRadio.setChecked(false);
        }
        alipayRadio.setChecked(true);
    }

    /**
     * Check UnionPay and uncheck Alipay.
     */
    final void selectUnionpay() {
        if (alipayRadio.isChecked()) {
            alipayRadio.setChecked(false);
        }
        unionpayRadio.setChecked(true);
    }

    Handler handler = new PayInfoHandler(this);

    final void goBack() {
        // A renewal just closes this page. Otherwise OrderActivity is reopened with the doctor id,
        // name, icon URL and service type, and this page finishes.
        if(orderRequest.isRenew()){
            finish();
            applyExitAnimation();
        } else {
            Intent intent = new Intent(this, OrderActivity.class);
            intent.putExtra("doctorID", orderRequest.getDoctorUserID());
            intent.putExtra("doctorName", orderRequest.getDoctorName());
            intent.putExtra("doctorIconUrl", orderRequest.getDoctorIconUrl());
            intent.putExtra("serviceType", orderRequest.getDoctorServiceType());
            startActivity(intent);
            finish();
            applyEnterAnimation();
        }
    }

    /**
     * Open a chat with the doctor if the connection is authenticated.
     */
    final void connectChat() {
        // A chat is created only when the connection is both connected and authenticated.
        // Otherwise chat keeps whatever value it already had.
        if (xmppManager.getConnection().isConnected()
                && xmppManager.getConnection().isAuthenticated()) {
            chat = xmppManager.createChat(orderRequest.getDoctorUserID());
        }
    }

    /**
     * Send a chat message in the background.
     *
     * @param message Message to send.
     */
    private void sendChatMessage(final String message) {
        // The send runs on the executor, so this returns at once without waiting for delivery.
        executor.execute(new SendChatMessageTask(this, message));
    }

    /**
     * Save and send the order message, then open the doctor chat.
     */
    final void sendOrderMessage() {
        // The saved order message is stamped with the current time.
        String sendTime = NumberFormatUtils.getTimeString(0);
        // The stored text is remote_tip33, while the text sent over chat is remote_tip34.
        ChatMessageInfo msg = new ChatMessageInfo(userId, realUserName,
                orderRequest.getDoctorUserID(), orderRequest.getDoctorName(),
                orderRequest.getDoctorIconUrl(),
                getResources().getString(R.string.remote_tip33),
                sendTime, 1, 0, "", 0, "",
                "", 1, 1, "");
        // The message is saved before the send is queued and before the chat opens, so it is
        // already stored when the chat screen loads.
        messageStore.save(msg);
        sendChatMessage(getResources().getString(R.string.remote_tip34));
        openDoctorChat(this, isMedicalRecords,
                orderRequest.getDoctorUserID(), orderRequest.getDoctorName(),
                orderRequest.getDoctorIconUrl(),
                orderRequest.getDoctorServiceType(), true, true);
    }
}
