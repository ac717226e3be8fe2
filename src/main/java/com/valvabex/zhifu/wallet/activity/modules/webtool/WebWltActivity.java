/*
 * Shows a web page in a WebView: when urlType is "wlt" it first posts the target url to the
 * server's token endpoint and loads the returned jumpUrl, otherwise it loads url directly.
 * initData fills the fields, initView binds the views and starts loading, and initListener
 * configures the WebView, which it reads from the field initView sets. Pages call back through
 * JavaScript prompts; navigation-config calls reach applyTitleConfig, which restyles the title bar
 * and stores scripts that back and filter taps later run. onBack prefers such a script, then
 * WebView history, then finishing.
 */
package com.valvabex.zhifu.wallet.activity.modules.webtool;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvabex.common.device.AppInfo;
import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.pluginboard.vehicle.BillsLauncher;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.control.GeneralStructuralActivity;
import com.valvabex.zhifu.wallet.activity.control.widget.TitleBar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承载网页；urlType 为 wlt 时先请求带 token 的跳转地址再加载
 */
public class WebWltActivity extends GeneralStructuralActivity {
    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            // Everything comes from the bundle under "bundleKey"; with no intent or bundle,
            // urlType and url stay null, hasTitle false, and accessToken, appId and pluginId keep
            // their "" initializers. The keys differ from the field names, e.g. the token is read
            // from "accessTokenIntent".
            Bundle bundle = intent.getBundleExtra("bundleKey");
            if (bundle != null) {
                urlType = bundle.getString("urlType", "");
                url = bundle.getString("url", "");
                // getBoolean defaults to false, so the title bar is hidden unless the caller sets
                // hasTitle.
                hasTitle = bundle.getBoolean("hasTitle");
                accessToken=bundle.getString("accessTokenIntent", "");
                appId=bundle.getString("appIdIntent", "");
                pluginId=bundle.getString("pluginIntent", "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, which otherwise return null.
        setContentView(R.layout.paf_activity_web_wlt);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // initTitleBar registers the binders that fill backButton, closeButton, titleText and
        // rightButton; applyTitleConfig dereferences those fields, so they must be bound before a
        // page sends navigation config.
        initTitleBar();
        if (hasTitle) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        webLayout = (ViewGroup) findViewById(R.id.layout_web);
        progressBar = (ProgressBar) findViewById(R.id.progress_webview);
        webView = (WebView) findViewById(R.id.webview);
        //loadurl
        if(TextUtils.isEmpty(urlType)) return;
        // The "wlt" type loads asynchronously once the token call answers; any other type loads
        // url as is, skipping an empty one.
        if ("wlt".equals(urlType)){
            loadTokenAndJump();
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Puts the fields shared by every request body into the given object and returns that same
     * object; sessionId is always sent empty.
     */
    private JSONObject addCommonParams(JSONObject jsonObject) throws JSONException {
        jsonObject.put("appVersion",20160413L);
        jsonObject.put("clientId", ClientIdProvider.getClientId(getActivity()));
        jsonObject.put("sessionId", "");
        jsonObject.put("appId", appId);
        return jsonObject;
    }


/**
 * Posts urlType, url and pluginBusinessId plus the common fields as JSON to the server base url
 * plus the token path, with accessToken and devInfo headers. The call is enqueued, so its
 * callbacks run on an OkHttp worker thread.
 */
private void loadTokenAndJump(){
    OkHttpClient httpClient = NetworkSession.getInstance().getHttpClient();
    String tokenUrl = BillsLauncher.getServerUrl() + "plugin/op_gen_token_with_url.json";
    JSONObject jsonObject=new JSONObject();
    try {
        // A JSONException while building the body returns before any request is sent, leaving the
        // WebView empty.
        addCommonParams(jsonObject);
        jsonObject.put("operationType","plugin/op_gen_token_with_url");
        jsonObject.put("urlType","wlt");
        jsonObject.put("url",url);
        jsonObject.put("pluginBusinessId",pluginId);
    } catch (JSONException e) {
        e.printStackTrace();
        return;
    }
     RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            jsonObject.toString());
    String devInfo = AppInfo.getDevInfo(getActivity());
    httpClient.newCall(new Request.Builder()
            .url(tokenUrl)
            .header("accessToken", accessToken)
            .addHeader("devInfo", devInfo)
            .post(requestBody)
            .build()).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            // string() reads the whole body and closes it; the else branch closes the body of a
            // non-2xx reply so its connection can be released.
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Only the string "1000" counts as success. getString throws JSONException
                    // when resultCode or jumpUrl is absent, caught below, so either gap loads
                    // nothing. Example: {"resultCode":"1000","jumpUrl":"X"} loads X; any other
                    // code returns without loading.
                    if (json.getString("resultCode").equals("1000")) {
                        final String jumpUrl=json.getString("jumpUrl");
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            // WebView methods must run on the UI thread, so the load is posted
                            // there from this worker-thread callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(jumpUrl);
                                }
                            });
                        }
                    } else {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                response.body().close();
            }

        }

    });

}

    /**
     * Back taps go through onBack, so page scripts and WebView history are honoured, while the
     * close button calls finish directly and skips both.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setupBackAndClose(new TitleBar.BackClickListener() {
            @Override
            public void onBackClick(View leftView) {
                onBack();
            }
        }, new TitleBar.ImageViewBinder() {
            @Override
            public void bind(View backBtn) {
                backButton = (ImageView) backBtn;
            }
        }, new TitleBar.CloseButtonBinder() {
            @Override
            public void bind(View closeBtn) {
                closeButton = (ImageButton) closeBtn;
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
        // The filter taps run the scripts applyTitleConfig stored for a "TitleWithTab" title;
        // while they are null or empty a tap does nothing.
        titleBar.setupTitleWithCustomFilter(new TitleBar.TitleBinder() {
            @Override
            public void bindTitle(View title) {
                titleText = (TextView) title;
            }

            @Override
            public void bindFilter(View imageBtn) {
                rightButton = (ImageButton) imageBtn;
            }
        }, new TitleBar.FilterClickListener() {
            @Override
            public void onFilterOpen(View clickView) {
                if (!TextUtils.isEmpty(onOpenCallback)) {
                    webView.loadUrl("javascript:" + onOpenCallback);
                }
            }

            @Override
            public void onFilterClose(View clickView) {
                if (!TextUtils.isEmpty(onCloseCallback)) {
                    webView.loadUrl("javascript:" + onCloseCallback);
                }
            }
        });

    }

    /**
     * Applies a JSON navigation config from the page, reading the objects "title", "left" and
     * "theme"; a string that fails to parse is caught before anything changes. Each block is
     * handled on its own, and a missing "theme" keeps the current colours.
     */
    public void applyTitleConfig(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject title = jsonObject.optJSONObject("title");
            jsonObject.optJSONArray("right");
            JSONObject left = jsonObject.optJSONObject("left");
            JSONObject theme = jsonObject.optJSONObject("theme");
            jsonObject.optJSONObject("dropRefresh");
            if (left != null) {
                goBackCallback = left.optString("goBackCallBackEval");
                String escapeContainerShow = left.optString("isEscapeContainerShow");
                // Each button is shown only for the exact value "show"; any other value, including
                // absence, hides it. Example: {"left":{"isShow":"show"}} shows back and hides
                // close.
                String backBtnShow = left.optString("isShow", "");
                if (backBtnShow.equals("show")) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(escapeContainerShow) && escapeContainerShow.equals("show")) {
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    closeButton.setVisibility(View.GONE);
                }
            } else {
                // Without "left" the bar returns to its default: back visible, close hidden, and
                // no page script intercepting back.
                goBackCallback = null;
                backButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
            }
            rightButton.clearAnimation();
            if (title != null) {
                String value = title.optString("value");
                if (!TextUtils.isEmpty(value)) {
                    titleText.setText(value);
                }
                String type = title.optString("type", "");
                // Only the "TitleWithTab" type shows the right button and keeps the open and close
                // scripts; any other type clears both scripts.
                if (titleWithTabType.equals(type)) {
                    onOpenCallback = title.optString("onOpenCallBackEval");
                    onCloseCallback = title.optString("onCloseCallBackEval");
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    onOpenCallback = null;
                    onCloseCallback = null;
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                // Without "title" the text and the stored filter scripts are left as they were;
                // only the right button is hidden.
                rightButton.setVisibility(View.GONE);
            }
            if (subtitleLayout != null) {
                subtitleLayout.setVisibility(View.GONE);
            }
            if (hiddenLayout != null) {
                hiddenLayout.setVisibility(View.GONE);
            }
            if (theme != null) {
                String bgColor = theme.optString("bgColorValue", "");

                // The white icon set is used only when bgColorType is "BgColorCustom" and
                // bgColorValue is non-empty; anything else restores the gray icons on the light
                // default background.
                if ("BgColorCustom".equals(theme.optString("bgColorType")) && !TextUtils.isEmpty(bgColor)) {
                    backButton.setImageResource(R.drawable.paf_ic_back_white);
                    titleText.setTextColor(getResources().getColor(R.color.paf_white));
                    rightButton.setImageResource(R.drawable.paf_downward_icon_white);
                    if (titleSubText != null) {
                        titleSubText.setTextColor(getResources().getColor(R.color.paf_white));
                    }
                    if (tabText != null) {
                        tabText.setTextColor(getResources().getColor(R.color.paf_white));
                    }
                    // Color.parseColor takes forms such as "#FF8800" or "#80FF8800", alpha first.
                    titleLayout.setBackgroundColor(Color.parseColor(bgColor));
                    closeButton.setImageResource(R.drawable.paf_close_icon_white);
                    if (titleBar.getBottomLine() != null) {
                        titleBar.getBottomLine().setVisibility(View.GONE);
                    }
                } else {
                    backButton.setImageResource(R.drawable.paf_title_back_selector);
                    titleText.setTextColor(getResources().getColor(R.color.paf_color_listitem_majortext));
                    rightButton.setImageResource(R.drawable.paf_title_filter_close_img);
                    if (titleSubText != null) {
                        titleSubText.setTextColor(getResources().getColor(R.color.paf_color_listitem_majortext));
                    }
                    if (tabText != null) {
                        tabText.setTextColor(getResources().getColor(R.color.paf_color_listitem_majortext));
                    }
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.paf_color_F7F7F7));
                    closeButton.setImageResource(R.drawable.paf_close_icon_gray);
                    if (titleBar.getBottomLine() != null) {
                        titleBar.getBottomLine().setVisibility(View.VISIBLE);

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListener() {
        super.initListener();
        WebSettings setting = webView.getSettings();
        // Appends a suffix with the SDK version to the default user agent, so pages and servers
        // can read it.
        setting.setUserAgentString(setting.getUserAgentString() + ";examplewallet-android-" + Portals.getSdkVersion(this));
        // JavaScript must be on for the injected bridge script and for the "javascript:" scripts
        // this class runs; DOM storage and database let pages use web storage.
        setting.setJavaScriptEnabled(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                // The bridge script is injected after each finished page, and skipped once the
                // activity is finishing.
                if (!isFinishing()) {
                    com.valvabex.zhifu.wallet.activity.js.JsBridge.injectScript(WebWltActivity.this.webView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return super.shouldInterceptRequest(webView, s);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar; below that the value is shown, and an INVISIBLE bar
                // is made visible first. Example: 40 sets the bar to 40, then 100 sets it GONE.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles replace the bar title only when hasTitle is set.
                if (hasTitle) {
                    titleBar.setTitle(title);
                }
                super.onReceivedTitle(view, title);
            }

            // Prompts are the bridge channel: message names the function and defaultValue carries
            // its payload. Empty messages and the five named functions get "", and only the
            // universal function reaches JsBridge.dispatch, whose return value becomes the prompt
            // result.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                String returnResult = "";
                try {
                    if (!TextUtils.isEmpty(message) && !message.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.versionFunction)
                            && !message.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.userTrackerFunction)
                            && !message.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.clientShareInstallConfigFunction)
                            && !message.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.deviceInfoFunction)
                            && !message.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.postCreateOrderFunction)) {
                        if (message.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.universalJsFunction)) {
                            returnResult = com.valvabex.zhifu.wallet.activity.js.JsBridge.dispatch(new com.valvabex.zhifu.wallet.activity.js.JsBridge.JsCallback() {


                                @Override
                                public void onCall(String methodName, String params,
                                              String methodCallBack, String currentURL, String operationType) {
                                    // This callback acts only on navigation config, handing its
                                    // params JSON to applyTitleConfig.
                                    if (methodName.equals(com.valvabex.zhifu.wallet.activity.js.JsBridge.navigationConfigFunction)) {
                                        applyTitleConfig(params);
                                    }
                                }


                            }, defaultValue, WebWltActivity.this);
                        }
                    }
                } catch (Exception e) {
                    // 出错时返回空结果
                } finally {
                    // confirm runs in finally so the page's prompt call always returns, with ""
                    // after any exception; returning true stops the WebView from showing its own
                    // prompt dialog.
                    result.confirm(returnResult);
                }
                return true;
            }
        });
    }

    /**
     * Script the page set through navigation config; onBack runs it once, then clears it so the
     * next back press navigates.
     */
    private String goBackCallback;
    private String onOpenCallback;
    private String onCloseCallback;
    private String urlType;
    private String url;
    private WebView webView;
    private ViewGroup webLayout;
    private ProgressBar progressBar;

    private TitleBar titleBar;
    private RelativeLayout titleLayout;
    private ImageButton closeButton;
    private ImageView backButton;
    private TextView titleText;
    private ImageButton rightButton;
    private RelativeLayout subtitleLayout;
    private TextView titleSubText;
    private TextView tabText;
    private RelativeLayout hiddenLayout;
    private boolean hasTitle;
    private final String titleWithTabType = "TitleWithTab";
    private final String onlyImageType = "OnlyImage";
    private final String onlyTitleType = "OnlyTitle";
    private final String bothType = "Both";
    private  String accessToken="";
    private  String appId="";
    private String pluginId="";
    @Override
    public void onBack() {
        // Order of a back press: a stored page script runs and is cleared; otherwise the WebView
        // goes back in its history; only with no history does the activity finish.
        if (goBackCallback != null) {
            webView.loadUrl("javascript:" + goBackCallback);
            goBackCallback = null;
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // History and child views are cleared and the WebView is detached from its parent before
        // destroy(), which expects a view no longer attached to a window.
        if (webView != null) {
            webView.clearHistory();
            webLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
