/*
 * Hosts a payment page in a WebView and turns its outcome into app navigation. onCreate gets the
 * chat message store and XMPP connection singletons and a single-thread executor. initViews then
 * reads the doctor and service extras, loads the payment URL and attaches the web clients and back
 * listener. initChat opens a chat with the doctor only if the connection is both connected and
 * authenticated. The back key compares wapPayUrl with success and failure markers. Success saves a
 * local welcome message, queues an automatic message and opens the doctor chat. Failure, or
 * leaving mid-payment, returns to ChoicePayActivity.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import com.hk515.utils.NumberFormatUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.db.ChatMessageManager;
import com.hk515.entity.ChatMessageInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.xmpp.XmppConnectionManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;

/**
 * 支付宝、银联支付
 */
public class WebviewPayActivity extends BaseActivity {
    WebView webView;
    Handler handler;
    private Button backButton;
    /**
     * Back-signal markers for success and error. onKeyDown compares wapPayUrl against them with
     * exact string equality.
     */
    String jsBackUrl = "JS2OC://button:back";
    String jsErrorBackUrl = "JS2OCERROR://button:back";
    String backSuffix = "://button:back";
    /**
     * Landing pages matched by exact equality. Either sync callback page counts as a successful
     * payment, and the fail page counts as a failure.
     */
    String failUrl = "http://pay-callback.example/fail.html";
    String chinapayCallbackUrl = "http://pay-callback.example/ChinapaySyncCallback.aspx";
    String alipayCallbackUrl = "http://pay-callback.example/AlipaySyncCallback.aspx";
    
    long doctorID;
    String doctorName;
    String doctorIconUrl;
    private int serviceType;
    private boolean isRenew;
    Chat chat;
    private XmppConnectionManager xmppManager;
    private ExecutorService executor;
    private ChatMessageManager chatMessageManager;
    
    /**
     * initViews replaces this with the intent's wapPayUrl extra, and onKeyDown chooses the back
     * action from that value.
     */
    String wapPayUrl = "";
    @Override
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol);
        chatMessageManager = ChatMessageManager.getInstance(this);
        executor = Executors.newSingleThreadExecutor();
        xmppManager = XmppConnectionManager.getInstance(this);
        
        setPageName("YCYS18110");
        initViews();
        initChat();
    }
    
    private void initViews() {
        setTextById(R.id.topMenuTitle, "支付");
        hideView(R.id.btnTopMore);
        backButton = (Button) findViewById(R.id.btn_back);
        webView = (WebView) findViewById(R.id.wb_protocol);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条位于网页内部，覆盖在内容上
        
        Intent intent = getIntent();
        // Missing extras default to doctorID 0, serviceType 0 and isRenew false. These values are
        // passed on unchanged to ChoicePayActivity or to the chat.
        doctorID = intent.getLongExtra("doctorID", 0);
        doctorName = intent.getStringExtra("doctorName");
        doctorIconUrl = intent.getStringExtra("doctorIconUrl");
        serviceType = intent.getIntExtra("serviceType", 0);
        isRenew = intent.getBooleanExtra("isRenew", false);
        
        wapPayUrl = intent.getStringExtra("wapPayUrl");
        // The handler must exist before loadPayUrl runs, because loadPayUrl posts to it first.
        // Swapping these two steps would hit a null handler.
        handler = new PayHandler(this);
        if (StringUtils.isNotEmpty(wapPayUrl)) {
            loadPayUrl(webView, wapPayUrl);
        }

        webView.setWebViewClient(new PayWebViewClient(this));
        webView.setDownloadListener(new PayDownloadListener(this));
        webView.setWebChromeClient(new PayWebChromeClient(this));
        backButton.setOnClickListener(new BackClickListener(this));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history, each of the three branches consumes the key by returning true. Without
        // history, back opens ChoicePayActivity and still reaches super.onKeyDown, while other
        // keys go straight to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //退出支付
            if(wapPayUrl.equals(jsBackUrl) || wapPayUrl.equals(chinapayCallbackUrl) || wapPayUrl.equals(alipayCallbackUrl)){
                //下好订单后发送自动信息
                sendOrderSuccessMessage();
            }else if (wapPayUrl.equals(jsErrorBackUrl) || wapPayUrl.equals(failUrl)) {
                //支付失败返回
                goToChoicePay();
            }else {
                // Only a page matching none of the markers steps back through web history.
                webView.goBack();
            }
                return true;
        } else {
            //支付中途退出
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goToChoicePay();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void loadPayUrl(WebView webView, String wapPayUrl) {
        // Posts an empty message with what 0 to PayHandler ahead of each page load.
        handler.sendEmptyMessage(0);
        webView.loadUrl(wapPayUrl);
    }
    
    /**
     * Reopens payment method choice with the doctor and service extras, but not the icon URL. It
     * finishes this activity so back cannot return to the payment page, and the enter animation is
     * applied after finish.
     */
    final void goToChoicePay() {
        Intent intent = new Intent(this, ChoicePayActivity.class);
        intent.putExtra("doctorID", doctorID);
        intent.putExtra("doctorName", doctorName);
        intent.putExtra("serviceType", serviceType);
        intent.putExtra("isRenew", isRenew);
        startActivity(intent);
        finish();
        applyEnterAnimation();
    }
    
    private void initChat() {
        // chat stays null unless both checks pass at creation time. Nothing here retries later.
        if (xmppManager.getConnection().isConnected() && xmppManager.getConnection().isAuthenticated()) {
            chat = xmppManager.createChat(doctorID);
        }
    }
    
    private void sendAutoMessage(String msg) {
        // The single-thread executor runs send tasks one at a time, in submission order, off the
        // calling thread.
        executor.execute(new SendMessageTask(this, msg));
    }
    
    final void sendOrderSuccessMessage() {
        String sendTime = NumberFormatUtils.getTimeString(0);
        ChatMessageInfo message = new ChatMessageInfo(userId, realUserName, doctorID, doctorName,
                doctorIconUrl, "您已成功订购医生服务，欢迎提问！医生的回答仅作为辅助参考，不能作为诊断依据，诊断以最终医院检查结果为准。", sendTime,
                1, 0, "", 0, "", "", 1,
                1, "");
        // The notice is stored locally before the greeting is queued and the chat is opened.
        chatMessageManager.saveMessage(message);
        // The greeting is sent asynchronously, so openDoctorChat below runs without waiting for it
        // to be delivered.
        sendAutoMessage("您好！我已经订购您的服务！");
        openDoctorChat(this, isMedicalRecords, doctorID, doctorName, doctorIconUrl, serviceType, true,
                true);
    }
}
