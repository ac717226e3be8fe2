/*
 * Hosts a WebView that loads the URL from the intent and sends every navigation through handleUrl.
 * handleUrl can open the dialer, open in-app screens, require login, start payment, show the share
 * popup, hand the link to another app or load it in place. Pages on the API host can call Java
 * through a prompt-based bridge whose script onPageFinished injects. Share data from the intent,
 * from getShareInfo or from a local broadcast goes into ShareTask, which fills the one shared
 * WeChat request, fetches a thumbnail and enables the popup buttons. Payment data collects in
 * payInfo and goes to PayServiceActivity with request code 103. A successful result marks
 * resultJson, and onResume hands it to the static pendingCallback.
 */
package com.hk515.patient.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.ShareInfo;
import com.hk515.patient.common.baseModule.h5.H5ModelUtils;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.utils.tools.BitmapUtil;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.h5.HKBridgeFun;
import com.hk515.patient.utils.jsbridge.JSBridge;
import com.hk515.jsbridge.callback.JsCallback;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.visit.HospitalHomePageActivity;
import com.hk515.patient.activity.pay.PayServiceActivity;
import com.hk515.patient.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态页面加载web页面<br/>
 * 使用<b>Intent</b>传递的数据列举如下：<br/>
 * <p/>
 * <ol>
 * <li>用于在{@link WebView}中加载的地址：<code><b>webViewUrl</b></code></li>
 * <li>是否隐藏分享按钮：<code><b>HIDE_SHARE_ICON</b></code>
 * ，布尔值，默认值是false</li>
 * <li>界面标题：<code><b>title</b></code>
 * ，字符串类型，若传入title，则界面显示传入的标题，否则显示网页的标题</li>
 * <li>分享标题：<code><b>SHARE_TITLE</b></code>
 * ，默认是" "</li>
 * <li>分享内容：<code><b>share_summary</b></code>
 * ，默认是"\u3000"</li>
 * <li>分享图片地址：<code><b>share_image_url</b></code>
 * ，默认是 <i>assets://ico_share.jpg</i> 的图标</li>
 * </ol>
 *
 * @see TitleBar.OnImageClickListener
 * @see JsCallback
 */
@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class DynamicWebViewActivity extends BaseActivity implements View.OnClickListener, TitleBar.OnImageClickListener {
    // Static, so all instances share one slot. initView clears it, and onResume delivers
    // resultJson to it once and then nulls it, so a result is never sent twice.
    public static JsCallback pendingCallback;
    // Rebuilt by initCallbackJson after each delivery. onActivityResult puts code 0 into it only
    // when request 103 ends with RESULT_OK.
    protected JSONObject resultJson;
    private TitleBar titleBar;
    // True when the intent carries a non-empty title; onReceivedTitle then leaves the title bar
    // alone.
    private boolean hasCustomTitle;
    private WebView webView;
    private String webViewUrl;
    // Keeps the first non-empty title received from the page. ShareTask sets it to a single space
    // when the share title is empty.
    private String pageTitle = "";
    private String defaultShareImage = "assets://ico_share.jpg";
    private ProgressBar progressBar;
    private boolean hideShareIcon;
    // Set by the first ShareTask to finish; showSharePopupIfReady checks it before showing the
    // popup.
    private boolean shareReady;
    private IWXAPI wxApi;
    private WebSettings webSettings;
    private String title;
    private View sharePopupView;
    private RelativeLayout cancelLayout;
    private RelativeLayout copyLinkLayout;
    private RelativeLayout wechatFriendLayout;
    private RelativeLayout wechatMomentsLayout;
    private ListPopupWindowUtils sharePopup;
    private Bitmap thumbBitmap;
    // Last value the progress animation reached. Each run on the executor starts from here, and it
    // is reset to 0 once 100 is reached.
    int currentProgress;
    private WebJsInterface shareBridge = new WebJsInterface();
    // One request, webpage object and message serve the whole activity. mediaMessage wraps
    // webpageObject, so each ShareTask overwrites them in place and the last task to finish
    // decides what is shared.
    private SendMessageToWX.Req shareRequest = new SendMessageToWX.Req();
    private WXWebpageObject webpageObject = new WXWebpageObject();
    private WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
    private PayInfo payInfo = new PayInfo();
    // A single thread makes progress animations run one after another, each resuming from the
    // currentProgress left by the previous one.
    private ExecutorService executor;
    private final String notFoundTitle = "找不到网页";

    @Override
    protected void initView() {
        // Order matters: the popup views and the title bar must exist before readIntentData, which
        // starts a ShareTask and wires listeners. The executor must exist before the first load
        // triggers progress callbacks.
        setContentView(R.layout.ev);
        // The app is registered with the WeChat API before any sendReq; onDestroy unregisters it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        sharePopupView = View.inflate(this, R.layout.ew, null);
        cancelLayout = (RelativeLayout) sharePopupView.findViewById(R.id.a3k);
        copyLinkLayout = (RelativeLayout) sharePopupView.findViewById(R.id.a3l);
        wechatFriendLayout = (RelativeLayout) sharePopupView.findViewById(R.id.a3n);
        wechatMomentsLayout = (RelativeLayout) sharePopupView.findViewById(R.id.a3p);
        bindViews();
        readIntentData();
        executor = Executors.newSingleThreadExecutor();
        initWebView();
        webView.loadUrl(webViewUrl);
        // Drops any callback left by an earlier instance and starts with a fresh result object.
        pendingCallback = null;
        initCallbackJson();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a payment result recorded there is already in
        // resultJson when it is delivered here.
        if (pendingCallback != null) {
            pendingCallback.sendResult(resultJson);
            pendingCallback = null;
            initCallbackJson();
        }
    }

    private void initCallbackJson() {
        resultJson = H5ModelUtils.initJsonCallBack();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.a3i);
        progressBar = (ProgressBar) findViewById(R.id.a3h);
        titleBar = (TitleBar) findViewById(R.id.ck);
    }

    /**
     * 读取{@link Intent} 传过来的数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        webViewUrl = intent.getStringExtra("webViewUrl");
        hideShareIcon = intent.getBooleanExtra("HIDE_SHARE_ICON", false);
        title = intent.getStringExtra("title");
        // The intent's share fields seed the first ShareTask, with the loaded URL as link. An
        // empty title, summary or image becomes a space, a full-width space or the default asset
        // inside ShareTask.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareTitle(intent.getStringExtra("SHARE_TITLE"));
        shareInfo.setShareDesc(intent.getStringExtra("share_summary"));
        shareInfo.setImgUrl(intent.getStringExtra("share_image_url"));
        shareInfo.setShareLink(webViewUrl);
        new ShareTask(shareInfo).execute();
        hasCustomTitle = !StringUtils.isEmpty(title);
        if (hasCustomTitle) {
            titleBar.setTextTitle(title);
        }
        titleBar.setImageClickListener(this);
        pageCode = intent.getStringExtra("pageCode");
        // pageCode is passed on only when the extra is non-empty.
        if (!StringUtils.isEmpty(pageCode)) {
            setPageCode(pageCode);
        }
        sharePopup = new ListPopupWindowUtils(this);
        // Only cancel is wired now. Copy-link and the two WeChat buttons get listeners in
        // ShareTask.onPostExecute, so they do nothing until share data is ready.
        cancelLayout.setOnClickListener(this);
        // Listens for both JS share and JS pay broadcasts; onDestroy unregisters the receiver.
        AppUtil.registerLocalReceiver(this, shareReceiver, new String[]{"ACTION_JS_SHARE", "ACTION_JS_PAY"});
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        LogUtils.e("initializeWebViewConfiguration...");
        webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // The suffix appended to the stock user agent lets pages detect that the bridge is
        // available.
        webSettings.setUserAgentString(userAgent + ";support_js_bridge jiuyibao_version_230");
        // 不支持js注入
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // 不允许https页面加载http混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        // Registers HKBridgeFun under that name, so prompt messages naming this class can be
        // dispatched by JSBridge.callJava.
        JSBridge.register("HKBridgeFun", HKBridgeFun.class);
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            if (!isAppPage(Uri.parse(url))) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            String ret = JSBridge.callJava(view, message);
            // confirm makes window.prompt return the Java result to the page, and returning true
            // marks the prompt as handled so no dialog appears.
            result.confirm(ret);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 显示页面标题，页面代码中可以修改其值，此处显示更新后的标题。
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!hasCustomTitle) {
                titleBar.setTextTitle(title);
            }
            // Only the first non-empty title is kept; later title changes do not replace it.
            if (StringUtils.isEmpty(pageTitle)) {
                pageTitle = title;
            }
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * 模拟进度响应，让进度条动起来
     */
    private void updateProgress(final int targetProgress) {
        // Steps one unit at a time from currentProgress to the target: 60 ms per step below 30,
        // then 2 ms. For example, from 0 to 50 steps 0..29 take 1800 ms and steps 30..50 take 42
        // ms. If the target is below currentProgress, the loop does nothing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = currentProgress; i <= targetProgress; i++) {
                    currentProgress = i;
                    if (i < 30) {
                        progressBar.setProgress(i);
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setProgress(i);
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // At 100 the bar is hidden through runOnUiThread, because view visibility must
                // change on the UI thread. handleUrl shows it again for the next ordinary
                // navigation.
                if (targetProgress == 100) {
                    currentProgress = 0;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 自定义的WebViewClient,使页面滑动点击时生效
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The title bar icon is hidden while loading; onPageFinished decides whether to show
            // the share icon again.
            titleBar.hideImageView();
            // 页面加载完成前阻止加载网络图片
            view.getSettings().setBlockNetworkImage(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never navigates by itself; handleUrl calls
            // view.loadUrl only for the cases that should stay in place.
            handleUrl(view, url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // 未隐藏分享图标且当前页面不能后退时，显示分享图标
            if (!hideShareIcon && !view.canGoBack()) {
                titleBar.setRightIconPic(R.drawable.cz);
            }
            String tempTitle = view.getTitle();
            // A page titled with notFoundTitle shows an empty title instead. The title bar is set
            // from the page even when a custom title was passed.
            if (notFoundTitle.equals(tempTitle)) {
                tempTitle = "";
            }
            titleBar.setTextTitle(tempTitle);
            // Defines window.HKJSBridge with call and onFinish, keeping any property that already
            // exists. call alerts and stops if the class, method or JSON is missing. With a
            // callback, it stores the callback under a random number used as the port; without
            // one, the URI has no port. It then passes the URI to window.prompt, which onJsPrompt
            // intercepts. onFinish(port, data) runs and deletes the stored callback.
            String callBackFun = "(function(f){var d=Object.prototype.hasOwnProperty;var a=f.HKJSBridge||(f.HKJSBridge={});var c=\"HKJSBridge\";var e={callbacks:{},call:function(j,m,k,l){console.log(j+\" \"+m+\" \"+k+\" \"+l);if(!j){alert(a+\": 类名不能为空！\");return}if(!m){alert(a+\": 调用方法名不能为空！\");return}if(!k){alert(a+\": json参数不能为空！\");return}var i=\"\";if(l){var h=g.getPort();this.callbacks[h]=l;i=g.getUri(j,m,k,h)}else{i=g.getUri2(j,m,k)}console.log(i);window.prompt(i,\"\")},onFinish:function(h,j){var i=this.callbacks[h];i&&i(j);delete this.callbacks[h]},};var g={getPort:function(){return Math.floor(Math.random()*(1<<30))},getUri:function(j,l,k,h){k=this.getParam(k);var i=c+\"://\"+j+\":\"+h+\"/\"+l+\"?\"+k;return i},getUri2:function(i,k,j){j=this.getParam(j);var h=c+\"://\"+i+\"/\"+k+\"?\"+j;return h},getParam:function(h){if(h&&typeof h===\"object\"){return JSON.stringify(h)}else{return h||\"\"}}};for(var b in e){if(!d.call(a,b)){a[b]=e[b]}}})(window);";
            view.loadUrl("javascript:" + callBackFun);
            // Network images blocked in onPageStarted are allowed again once the page has finished
            // and the script is injected.
            view.getSettings().setBlockNetworkImage(false);
        }
    }

    /**
     * 根据加载的不同地址 做不同的处理
     */
    private void handleUrl(WebView view, String url) {
        // Checks run in this order: tel opens the dialer; the app scheme goes to internal routes;
        // a same-host link with hk_need_login gets user parameters; anything else is opened
        // externally or loaded here.
        LogUtils.e("loadingUrl..." + url);
        LogUtils.e("getUri...");
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        LogUtils.e(uri.getHost());
        LogUtils.e("scheme:" + scheme);
        /*
         * 当跳转的地址是拨打电话的地址时，跳转到电话窗口
         */
        if ("tel".equals(scheme)) {
            Intent dis = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(dis);
            return;
        }
        // Under this scheme the URL is matched against fixed prefixes in order. A prefix that
        // matches none of them is silently ignored.
        if (getString(R.string.ah).equals(scheme)) {
            if (url.startsWith("hkjoybao://platformapi/doctorinfo?")) {
                String doctorID = uri.getQueryParameter("doctorid");
                // Defaults to 1 when doctortype is missing or not a number; Integer.parseInt(null)
                // also throws NumberFormatException and is caught here.
                int doctorType = 1;
                try {
                    doctorType = Integer.parseInt(uri.getQueryParameter("doctortype"));
                } catch (NumberFormatException e) {
                    LogUtils.e("doctorType is not a number");
                }
                Bundle bundle = new Bundle();
                bundle.putString("DoctorId", doctorID);
                bundle.putInt("Doctor_Type", doctorType);
                IntentUtils.startActivityWithBundle(this, DoctorHomePageActivity.class, bundle);
            } else if (url.startsWith("hkjoybao://platformapi/hospitalinfo?")) {
                String hospitalID = uri.getQueryParameter("hospitalid");
                Bundle bundle = new Bundle();
                bundle.putString("HOS_ID", hospitalID);
                IntentUtils.startActivityWithBundle(this, HospitalHomePageActivity.class, bundle);
            } else if (url.startsWith("hkjoybao://platformapi/redirectToHomePage")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("EXTRA_INDEX", 0);
                // CLEAR_TOP brings an existing MainActivity forward, closes the activities above
                // it, and opens the tab at index 0.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (url.startsWith("hkjoybao://platformapi/share_page")) {
                // Shows the popup only after getShareInfo has stored data and a ShareTask has
                // finished; otherwise nothing happens.
                shareBridge.showSharePopupIfReady();
            } else if (url.startsWith("hkjoybao://platformapi/hkqj_pay")) {
                // When logged in, the doctor id is set to the user id and the query values go
                // through getPayInfo's checks. startPayService then opens payment only if an order
                // id and product name are set. Without login, only the login screen opens.
                if (LoginManager.getInstance().isLoggedIn()) {
                    payInfo.setDoctorId(LoginManager.getInstance().getUser().getUserID());
                    String productNumber = uri.getQueryParameter("order_number");
                    String productName = uri.getQueryParameter("product_name");
                    String productPrice = uri.getQueryParameter("product_price");
                    String supplierName = uri.getQueryParameter("supplier_name");
                    shareBridge.getPayInfo(productNumber, productName, productPrice, supplierName);
                    shareBridge.startPayService();
                } else {
                    IntentUtils.startActivity(this, LoginActivity.class);
                }
            }
        } else if (uri.getBooleanQueryParameter("hk_need_login", false) && isAppPage(uri)) {
            if (LoginManager.getInstance().isLoggedIn()) {
                url += "&hkuid=" + LoginManager.getInstance().getUser().getUserID();
                if (uri.getBooleanQueryParameter("need_user_info", false)) {
                    // Adds the URI-encoded real name, gender and phone. The ID card number is
                    // added only when the certificate type is "1"; otherwise IDcard is empty.
                    url += "&user_name=" + Uri.encode(LoginManager.getInstance().getUser().getRealUserName()) + "&gender=" + LoginManager.getInstance().getUser().getSex()
                            + "&phone_number=" + LoginManager.getInstance().getUser().getMobileNumber()
                            + "&IDcard=" + ("1".equals(LoginManager.getInstance().getUser().getCertificateType()) ? LoginManager.getInstance().getUser().getCertificateNumber() : "");
                }
                LogUtils.e("url:" + uri);
                view.loadUrl(url);
            } else {
                IntentUtils.startActivity(this, LoginActivity.class);
            }
        } else {
            // Restarts the bar at 0 if an earlier load hid it at 100.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            // Non-http(s) schemes are handed to the system. If no app can handle them, the
            // ActivityNotFoundException is logged and the link is dropped.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(e.getMessage());
                }
            } else {
                view.loadUrl(url);
            }
        }
    }

    /**
     * 是否本应用的页面（与接口同一主机）：只有这些页面可调用JS桥、可带用户信息
     */
    private boolean isAppPage(Uri uri) {
        // Compares hosts case-insensitively. A URI with no host gives null, which equalsIgnoreCase
        // treats as no match.
        return Uri.parse(HttpManager.getBaseUrl(this)).getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * 监听Back事件，设置WebView网络前进后退, 当WebView中的页面能后退时，webview后退，否则退出当前界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the WebView history first and closes the screen only when no page is
        // left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_JS_SHARE":// JS分享
                    // A share broadcast without EXTRA_DATA is ignored. Otherwise a loading view is
                    // shown and ShareTask runs with showPopup true, so the popup opens after the
                    // thumbnail is fetched.
                    Serializable JSShareData = intent.getSerializableExtra("EXTRA_DATA");
                    if (JSShareData != null) {
                        ShareInfo shareInfo = (ShareInfo) JSShareData;
                        StatusViewUtils.showLoading(DynamicWebViewActivity.this, "正在加载中...");
                        new ShareTask(shareInfo, true).execute();
                    }
                    break;
                case "ACTION_JS_PAY":// JS支付
                    Serializable JSPayData = intent.getSerializableExtra("EXTRA_DATA");
                    if (JSPayData != null) {
                        // payInfo is replaced only when the broadcast carries data; otherwise the
                        // earlier values are checked.
                        payInfo = (PayInfo) JSPayData;
                    }
                    if (!LoginManager.getInstance().isLoggedIn()) {// 没有登录
                        IntentUtils.startActivity(DynamicWebViewActivity.this, LoginActivity.class);
                    } else {// 已经登录,并进行支付
                        // Same check as startPayService (order id and product name present), plus
                        // the user id as doctor id. Request code 103 is what onActivityResult
                        // handles.
                        if (payInfo != null
                                && !TextUtils.isEmpty(payInfo.getAppointmentOrderId())
                                && !TextUtils.isEmpty(payInfo.getProductName())) {
                            payInfo.setDoctorId(LoginManager.getInstance().getUser().getUserID());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
                            IntentUtils.startActivityForResult(DynamicWebViewActivity.this, PayServiceActivity.class, bundle, 103);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * JS与JAVA的Bridge桥
     */
    public class WebJsInterface {
        DynamicWebViewActivity activity = DynamicWebViewActivity.this;
        private ShareInfo shareInfo;

        /**
         * Js调用本地方法分享<br>
         * 备注：必须要为public，才能被JS调用
         */
        @JavascriptInterface
        public void getShareInfo(String shareImage, String shareWebPageUrl, String shareDesc, String shareTitle) {
            // Needs both a link and a title. The stored shareInfo also serves as the readiness
            // flag in showSharePopupIfReady, and the ShareTask it starts does not open the popup.
            if (!StringUtils.isEmpty(shareWebPageUrl) && !StringUtils.isEmpty(shareTitle)) {
                shareInfo = new ShareInfo();
                shareInfo.setImgUrl(shareImage);
                shareInfo.setShareLink(shareWebPageUrl);
                shareInfo.setShareDesc(shareDesc);
                shareInfo.setShareTitle(shareTitle);
                activity.new ShareTask(shareInfo).execute();
            }
        }

        public void showSharePopupIfReady() {
            if (shareInfo != null && activity.shareReady) {
                activity.sharePopup.showContent(activity.webView, activity.sharePopupView);
            }
        }

        /**
         * 从JS获取到支付信息
         */
        @JavascriptInterface
        public void getPayInfo(String productNumber, String productName, String productPrice, String supplierName) {
            // Needs an order number and a price. For example, "12.50" is stored as 12.5. An
            // unparseable price returns early and leaves payInfo as it was. The service type is
            // always set to 6.
            if (!StringUtils.isEmpty(productNumber) && !StringUtils.isEmpty(productPrice)) {
                double price;
                try {
                    price = Double.parseDouble(productPrice);
                } catch (NumberFormatException e) {
                    return;
                }
                activity.payInfo.setAppointmentOrderId(productNumber);
                activity.payInfo.setProductName(productName);
                activity.payInfo.setPrice(price);
                activity.payInfo.setServiceType(6);
                activity.payInfo.setSupplierName(supplierName);
            }
        }

        public void startPayService() {
            if (activity.payInfo != null
                    && !TextUtils.isEmpty(activity.payInfo.getAppointmentOrderId())
                    && !TextUtils.isEmpty(activity.payInfo.getProductName())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(PayServiceActivity.payInfoKey, activity.payInfo);
                IntentUtils.startActivityForResult(activity, PayServiceActivity.class, bundle, 103);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The WeChat install check runs before the switch, so cancel and copy-link work without
        // WeChat.
        if ((view.getId() == R.id.a3n || view.getId() == R.id.a3p) && !wxApi.isWXAppInstalled()) {
            ToastUtils.show("您还没有安装微信，请安装后再分享");
            return;
        }
        switch (view.getId()) {
            case R.id.a3k:
                sharePopup.dismiss();
                break;
            case R.id.a3l:
                sharePopup.dismiss();
                if (!StringUtils.isEmpty(webViewUrl)) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies webViewUrl, the URL from the intent, not the page currently shown.
                    ClipData clipData = ClipData.newRawUri("Label", Uri.parse(webViewUrl));
                    cmb.setPrimaryClip(clipData);
                    ToastUtils.show("复制链接成功");
                }
                break;
            case R.id.a3n:
                sharePopup.dismiss();
                // Stores 1 for a chat share or 2 for a timeline share in WXEntryActivity's static
                // field before sending.
                WXEntryActivity.shareRequestId = 1;
                shareRequest.scene = SendMessageToWX.Req.WXSceneSession;
                // Sends whatever the most recently finished ShareTask put into shareRequest.
                wxApi.sendReq(shareRequest);
                break;
            case R.id.a3p:
                sharePopup.dismiss();
                WXEntryActivity.shareRequestId = 2;
                shareRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(shareRequest);
                break;
        }

    }

    /**
     * 使用AsyncTask 从网络上获取分享缩略图
     */
    private class ShareTask extends AsyncTask<String, Integer, Bitmap> {
        private ShareInfo shareInfo;
        private boolean showPopup;

        public ShareTask(ShareInfo shareInfo, boolean showPopup) {
            this.shareInfo = shareInfo;
            this.showPopup = showPopup;
        }

        public ShareTask(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
            showPopup = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download. An empty title becomes a single space and
            // an empty description a full-width space (U+3000), so neither is left null.
            webpageObject.webpageUrl = shareInfo.getShareLink();
            String shareTitle = shareInfo.getShareTitle();
            if (!StringUtils.isEmpty(shareTitle)) {
                mediaMessage.title = shareTitle;
            } else {
                // 微信分享TITLE不能为null,否则分享失败
                mediaMessage.title = " ";
                pageTitle = " ";
            }
            String shareDesc = shareInfo.getShareDesc();
            if (!StringUtils.isEmpty(shareDesc)) {
                mediaMessage.description = shareDesc;
            } else {
                mediaMessage.description = "\u3000";
            }
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // With an image URL, decodes the downloaded stream. Any exception, or an empty URL,
            // falls back to the default asset through ImageLoader's synchronous load. The bitmap
            // is kept in thumbBitmap so onDestroy can recycle it.
            String imgUrl = shareInfo.getImgUrl();
            if (!StringUtils.isEmpty(imgUrl)) {
                try {
                    URL imageUrl = new URL(imgUrl);
                    URLConnection conn = imageUrl.openConnection();
                    InputStream is = conn.getInputStream();
                    thumbBitmap = BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    thumbBitmap = ImageLoader.getInstance().loadImageSync(defaultShareImage);
                    e.printStackTrace();
                }
            } else {
                thumbBitmap = ImageLoader.getInstance().loadImageSync(defaultShareImage);
            }
            return thumbBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Conversion errors are caught, so the buttons below are still enabled even if
            // thumbData or the message were not set.
            try {
                // 设置微信消息缩略图
                mediaMessage.thumbData = BitmapUtil.toByteArray(thumbBitmap, 32);
                // The transaction is "webpage" followed by the current milliseconds, so each share
                // request gets its own id.
                shareRequest.transaction = appendTimestamp("webpage");
                shareRequest.message = mediaMessage;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mediaMessage.thumbData != null) {
                // Size uses integer division, so 20480 bytes logs as 20KB.
                LogUtils.d("微信分享 " + mediaMessage.title + " 缩略图内存占用 " + mediaMessage.thumbData.length / 1024 + "KB");
            } else {
                LogUtils.e("微信分享缩略图数据为 null");
            }
            // From here on the share popup buttons respond and showSharePopupIfReady can open the
            // popup.
            shareReady = true;
            wechatFriendLayout.setOnClickListener(DynamicWebViewActivity.this);
            wechatMomentsLayout.setOnClickListener(DynamicWebViewActivity.this);
            copyLinkLayout.setOnClickListener(DynamicWebViewActivity.this);
            // Only broadcast-started shares open the popup here, and they also dismiss the loading
            // view the receiver showed.
            if (showPopup) {
                StatusViewUtils.dismissLoading();
                sharePopup.showContent(webView, sharePopupView);
            }
        }
    }

    // Returns just the milliseconds for a null prefix, otherwise the prefix followed by the
    // milliseconds.
    private String appendTimestamp(String o) {
        if (o == null) return String.valueOf(System.currentTimeMillis());
        return o + System.currentTimeMillis();
    }

    @Override
    public void onRightSecondIconClick() {
    }// ImageClickListener

    @Override
    public void onRightFirstIconClick() {
        // Opens the popup directly without checking shareReady; until a ShareTask finishes, only
        // cancel responds.
        sharePopup.showContent(webView, sharePopupView);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, the WeChat registration and the thumbnail bitmap before the base
        // class tears down.
        AppUtil.unregisterLocalReceiver(getApplicationContext(), shareReceiver);
        wxApi.unregisterApp();
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 103 with RESULT_OK sets code 0; any other result leaves resultJson as
        // initCallbackJson built it.
        switch (requestCode) {
            case 103:
                if (resultCode == RESULT_OK) {
                    try {
                        resultJson.put("code", 0);
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage());
                    }
                }
                break;

            default:
                break;
        }
    }
}
