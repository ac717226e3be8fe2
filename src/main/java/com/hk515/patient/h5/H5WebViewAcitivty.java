/*
 * Hosts an HKWebView in an activity. It reads the "url" extra, appends a timestamp parameter, sets
 * login and device cookies for the page's host and port, registers HKBridgeFun with the bridge and
 * loads the page. Bridge calls that open other screens store their JSCallBack in the static
 * jsbCallBack. When this activity resumes, that pending callback receives callBackJson and is
 * cleared, and callBackJson is reset to the default failure object. The page title feeds the
 * header, and back presses walk the web history before the activity finishes.
 */
package com.hk515.patient.h5;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.jsbridge.JSBridge;
import com.hk515.jsbridge.callback.JSCallBack;
import com.hk515.jsbridge.callback.TitleCallBack;
import com.hk515.jsbridge.webView.HKWebView;
import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.utils.ActivityUtil;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.UserManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于提供h5页面显示
 */
public class H5WebViewAcitivty extends BaseActivity {

    private ImageButton ibBack;
    private TextView tvTitle;
    private String urlStr = "";
    protected HKWebView webView;
    private LinearLayout llContainer;
    private LinearLayout llTitle;
    /**
     * Reply handed to the pending JS callback on resume. It starts as the code -1 object and is
     * reset after each delivery, so a subclass that fills it in must do so before onResume runs.
     */
    protected JSONObject callBackJson;

    // JS回调
    public static JSCallBack jsbCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static field is shared by every instance and by the bridge functions that set it.
        // Clearing it here keeps a callback left by an earlier instance from being answered when
        // this one first resumes.
        jsbCallBack = null;
        setContentView(R.layout.fb);
        super.onCreate(savedInstanceState);

        initCallBackJson();
    }

    /**
     * 初始化callBackJson
     */
    private void initCallBackJson() {
        callBackJson = H5ModelUtils.initJsonCallBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only when a bridge call left a callback. Clearing the callback right after
        // answers each callback once, and the fresh callBackJson keeps one reply from carrying
        // into the next.
        if(jsbCallBack != null) {
            jsbCallBack.callBack(callBackJson);
            jsbCallBack = null;
            initCallBackJson();
        }
    }

    @Override
    protected void initView() {
        //切换activity需要重新设置键盘模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        urlStr = getIntent().getStringExtra("url");
        // A missing extra becomes an empty string, which urlAppendTime returns unchanged; any
        // other URL is trimmed and gets a timestamp parameter.
        urlStr = urlStr != null ? urlStr.trim() : "";
        urlStr = urlAppendTime(urlStr);

        // Cookies are set before the page loads, so the first request can carry them; setCookie
        // parses urlStr, so it must follow the URL preparation above.
        setCookie();

        // Registration happens before the web view is built and the page is loaded.
        JSBridge.register("", HKBridgeFun.class);
        webView = new HKWebView(this, getTitleCallBack());
        llContainer = (LinearLayout) findViewById(R.id.a4j);
        llTitle = (LinearLayout) findViewById(R.id.a4i);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        llContainer.addView(webView);
        webView.loadPage(urlStr);

        ibBack = (ImageButton) findViewById(R.id.a59);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                H5WebViewAcitivty.this.onBackPressed();
            }
        });
        tvTitle = (TextView) findViewById(R.id.a5_);
    }

    private String urlAppendTime(String url) {
        if(url == null || url.isEmpty()) {
            return "";
        }
        //url拼接时间戳
        final String UID_PARAMS = "";
        StringBuilder uidLink = new StringBuilder();
        uidLink.append(url);
        // If a '?' or '&' appears after the first character, the parameter is joined with '&';
        // otherwise a '?' starts the query. For example, "page/book.html" gets '?' and
        // "page/book.html?id=2" gets '&', each followed by the parameter and the current time in
        // milliseconds.
        if(url.indexOf('&') > 0 || url.indexOf('?') > 0) {
            uidLink.append("&");
        } else {
            uidLink.append("?");
        }
        uidLink.append(UID_PARAMS).append("=").append(System.currentTimeMillis());
        return uidLink.toString();
    }

    public TitleCallBack getTitleCallBack() {
        return new TitleCallBack() {
            @Override
            public void onCallBack(WebView webView, String s) {
                // Null titles are ignored, so the header keeps its previous text.
                if (tvTitle != null && s != null) {
                    tvTitle.setText(s);
                }
            }
        };
    }

    public void refreshWebView() {
        // Reloads the URL stored in initView, timestamp included, so the stamp stays the same
        // across reloads.
        webView.loadPage(urlStr);
    }

    /**
     * 设置cookie
     */
    protected void setCookie() {
        Uri hostUri = Uri.parse(urlStr);
        // The key is the host and port exactly as Uri reports them; for a URL with no explicit
        // port, getPort returns -1, so the key ends in ":-1".
        String domain = hostUri.getHost() + ":" + Integer.toString(hostUri.getPort()); // 得到域名
        HashMap<String, String> map = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // The token is added only for a logged-in user with a non-empty login token; the remaining
        // app and device entries are added every time.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getLoginToken())) {
            map.put("token", userInfo.getLoginToken());
        }
        map.put("","1");
        map.put("appType","4");
        map.put("",String.valueOf(CacheKeyUtils.getVersionCode(this)));
        map.put("appSrc", ActivityUtil.getAppSrc(this,""));
        map.put("cType","1");
        map.put("osUUID", DeviceUtils.getUuid());//uuid
        map.put("", Build.VERSION.SDK);//android版本号

        HKWebView.setCookies(this, domain, map);
    }

    /**
     * 开始实名认证页面
     */
    protected void startRealNameAuth() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
        // Started for a result with REQUEST_CODE_CERTIFICATE; unlike the bridge calls, this does
        // not set jsbCallBack.
        IntentUtils.startActivity(this, AddPatientInfoActivity.class, bundle, H5ReqCodeConsts.REQUEST_CODE_CERTIFICATE);
    }

    /**
     * 是否已经实名认证
     */
    protected boolean hadRealNameAuth() {
        boolean hadRealNameAuth = false;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // Having no signed-in user counts as not authenticated.
        if (userInfo != null) {
            hadRealNameAuth = userInfo.isRealNameAuth();
        }
        return hadRealNameAuth;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its container before release, and the field is then nulled.
        if (webView != null) {
            llContainer.removeAllViews();
            webView.release();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; the activity finishes only when the web view
        // has no history left.
        if(webView.hasHistory()) {
            webView.prepareGoBack();
            webView.goBackPage();
        } else {
            finish();
        }
    }
}
