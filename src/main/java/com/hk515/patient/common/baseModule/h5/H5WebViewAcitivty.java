/*
 * Hosts an HKWebView that loads the URL from the "url" extra and connects the page to native code.
 * During initView it trims the URL, adds a time-stamp parameter, syncs cookies for the URL's host
 * and registers HKBridgeFun for JavaScript calls, then loads the page. The static jsbCallBack is
 * set by bridge calls that open another screen. onResume sends callBackJson through it once, then
 * clears it and resets the reply, so the result reaches the page after the user returns.
 * Subclasses fill in the empty hooks for URL loading, sharing and the original URL.
 */
package com.hk515.patient.common.baseModule.h5;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.jsbridge.JsBridge;
import com.hk515.jsbridge.callback.JsCallback;
import com.hk515.jsbridge.callback.PageUrlCallback;
import com.hk515.jsbridge.callback.TitleCallback;
import com.hk515.jsbridge.webView.HKWebView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提供 WebView 加载页面的 Activity Extras ：URL：要加载的页面 URL
 */
public class H5WebViewAcitivty extends BaseActivity
		implements View.OnClickListener {
	/**
	 * JS callback
	 */
	public static JsCallback jsbCallBack = null;
	/**
	 * webView
	 */
	protected HKWebView webView;
	/**
	 * callback object
	 */
	protected JSONObject callBackJson;
	/**
	 * web view container and title layout
	 */
	private LinearLayout llContainer, llTitle;
	/**
	 * WebView url extras
	 */
	public static final String URL = "url";

	/**
	 * WebView url
	 */
	protected String urlStr = "";
	/**
	 * WebView title
	 */
	private TextView tvTitle;
	/**
	 * Share ImageView
	 */
	private ImageView imageShare;
	/**
	 * back button ,at title layout
	 */
	private ImageButton ibBack;
	/**
	 * Whether need to call back
	 */
	protected boolean isCanCallBack = true;

	/**
	 * share layout
	 */
	private RelativeLayout rlShareLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The field is static and shared by every instance, so a callback left by an earlier page
		// is dropped here.
		jsbCallBack = null;
		setContentView(R.layout.fc);
		super.onCreate(savedInstanceState);
		initCallBackJson();
	}

	/**
	 * Resets the pending reply to the failure placeholder (code -1). Subclasses may override this
	 * to seed a different default.
	 */
	protected void initCallBackJson() {
		callBackJson = H5ModelUtils.initJsonCallBack();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// isCanCallBack lets subclasses hold a pending callback back. When it is true, the
		// callback receives whatever callBackJson holds at this point and is then cleared, so it
		// fires only once.
		if (jsbCallBack != null && isCanCallBack) {
			jsbCallBack.sendResult(callBackJson);
			jsbCallBack = null;
			initCallBackJson();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initView() {

		// The keyboard starts hidden, and the layout resizes when the keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		tvTitle = (TextView) findViewById(R.id.a7l);

		rlShareLayout = (RelativeLayout) findViewById(R.id.a9l);
		imageShare = (ImageView) findViewById(R.id.a9m);

		Intent intent = getIntent();

		// Order matters. The hooks see the raw Intent first. A null URL then becomes empty, the
		// time stamp is added, and setCookie parses the final urlStr, all before the page loads.
		urlStr = intent.getStringExtra(H5WebViewAcitivty.URL);
		getOriginalUrl(intent);
		getShareParameter(intent);
		urlStr = urlStr != null ? urlStr.trim() : "";
		urlStr = urlAppendTime(urlStr);
		setCookie();

		JsBridge.register("HKBridgeFun", HKBridgeFun.class);
		webView = new HKWebView(this, getTitleCallBack(),
				getOverideUrlCallBack());
		webView.setUserAgent("");
		llContainer = (LinearLayout) findViewById(R.id.a67);
		llTitle = (LinearLayout) findViewById(R.id.a66);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		llContainer.addView(webView);
		// Loads the timestamped URL built above.
		webView.loadPage(urlStr);

		ibBack = (ImageButton) findViewById(R.id.a7k);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		imageShare.setOnClickListener(this);

	}

	/**
	 * 给url 增加 时间戳
	 * 
	 * @param url
	 *            String
	 * @return String
	 */
	private String urlAppendTime(String url) {
		// Null or empty input returns an empty string. The separator is "&" when the URL has a "&"
		// or "?" after its first character; otherwise it is "?". For example, "page/book.html"
		// gets "?" and "page/x.html?id=3" gets "&".
		String timeUrl = "";
		if (url != null && !url.isEmpty()) {
			StringBuilder stringbuilder = new StringBuilder();
			stringbuilder.append(url);
			if (url.indexOf('&') > 0 || url.indexOf('?') > 0) {
				stringbuilder.append("&");
			} else {
				stringbuilder.append("?");
			}
			// 添加 时间戳 key + value
			stringbuilder.append("").append("=")
					.append(System.currentTimeMillis());
			timeUrl = stringbuilder.toString();
		}

		return timeUrl;
	}

	/**
	 * web view call back
	 * 
	 * @return {@link TitleCallback}
	 */
	public TitleCallback getTitleCallBack() {
		return new TitleCallback() {

			@Override
			public void onCallBack(WebView webView, String title) {
				// Title updates are skipped before the view exists or when the page reports no
				// title.
				if (tvTitle != null && title != null) {
					tvTitle.setText(title);
				}

			}
		};
	}

	/**
	 * web view call back
	 * 
	 * @return {@link PageUrlCallback}
	 */
	public PageUrlCallback getOverideUrlCallBack() {
		return new PageUrlCallback() {

			@Override
			public void onCallBack(WebView view, String url) {
                // Each new URL becomes the current one and has its cookies synced before the
                // subclass hook decides how to load it. A null URL skips the update but still
                // reaches the hook.
                if (url != null) {
                    urlStr = url;
                    setCookie();
                }
                loadingUrl(view, url);
            }
		};
	}

	/**
	 * refresh WebView
	 */
	public void refreshWebView() {
		// Reloads the last URL recorded by the override callback, which may differ from the first
		// page. The time stamp is added only in initView.
		webView.loadPage(urlStr);
	}

	/**
	 * Set web cookie
	 */
	protected void setCookie() {
		Uri url = Uri.parse(urlStr);
		// Uri.getPort returns -1 when the URL has no explicit port, so such a URL yields a domain
		// of the form "host:-1".
		String domain = url.getHost() + ":" + Integer.toString(url.getPort());
		HashMap<String, String> cookies = new HashMap<String, String>();
		UserInfo user = LoginManager.getInstance().getUserInfo();
		// The login token and phone number are added only when the page's host matches the base
		// URL's host, ignoring case.
		if (user != null && !StringUtils.isEmpty(user.getLoginToken())
				&& Uri.parse(HttpManager.getBaseUrl(this)).getHost().equalsIgnoreCase(url.getHost())) {
			cookies.put("token", user.getLoginToken());
			cookies.put("userphone", user.getMobileNumber());
		}
		cookies.put("", "1");
		cookies.put("appType", "4");
		cookies.put("",
				String.valueOf(AppUtil.getVersionCode(this)));
		cookies.put("appSrc",
				ChannelUtil.getChannelValue(this, ""));
		cookies.put("cType", "1");
		cookies.put("osUUID", DeviceUtil.getDeviceUuid(this));
		cookies.put("", Build.VERSION.SDK);
		cookies.put("cityId",
				LocationUtil.getLocationCityId(this));

		HKWebView.syncCookies(this, domain, cookies);
	}

	/**
	 * get original url
	 * 
	 * @param data
	 *            Intent
	 */
	protected void getOriginalUrl(Intent data) {

	}

	/**
	 * load webview url
	 * 
	 * @param view
	 *            WebView
	 * @param url
	 *            String
	 */
	protected void loadingUrl(WebView view, String url) {

	}

	/**
	 * start real name auth
	 */
	protected void startRealNameAuth() {
		// Opens the patient info screen as the main account and expects a result under the
		// certificate request code.
		Bundle b = new Bundle();
		b.putBoolean("EXTRA_MAIN_ACCOUNT", true);
		ActivityNavigator.navigateToForResult(this, AddPatientInfoActivity.class, b,
				H5ReqCodeConsts.REQUEST_CODE_CERTIFICATE);
	}

	/**
	 * had real name auth
	 */
	protected boolean hadRealNameAuth() {
		UserInfo mainUser = LoginManager.getInstance().getUserInfo();
		// Returns false when no user is logged in.
		return mainUser != null ? mainUser.isRealNameAuth() : false;
	}

	/**
	 * 显示 分享按钮
	 * 
	 * @param isShow
	 *            boolean
	 */
	private void setShowShareIconVisiable(boolean isShow) {
		// Visibility changes only when it differs from the wanted state.
		if (isShow) {
			if (rlShareLayout.getVisibility() != View.VISIBLE) {
				rlShareLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (rlShareLayout.getVisibility() == View.VISIBLE) {
				rlShareLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 分享控件 点击事件
	 */
	protected void shareOnClickListener() {

	}

	/**
	 * get Share information
	 * 
	 * @param data
	 *            Intent
	 */
	protected void getShareInfo(Intent data) {

	}

	/**
	 * get share parameter
	 * 
	 * @param data
	 *            Intent
	 */
	private void getShareParameter(Intent data) {
		// The extra name is read as spelled here. A missing extra hides the share layout, and
		// share info is read only when the layout is shown.
		boolean isShow = data.getBooleanExtra("showSharIcon",
				false);
		setShowShareIconVisiable(isShow);
		// 设置 分享信息
		if (isShow)
			getShareInfo(data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		// The view is detached from its container before it is released. The static callback is
		// cleared so that a finished page is not called back.
		super.onDestroy();
		if (webView != null) {
			llContainer.removeAllViews();
			webView.release();
			webView = null;
		}
		jsbCallBack = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Back first moves through the page's own history, and the activity finishes only when no
		// earlier page is left.
		if (webView.canGoBackPage()) {
			webView.showContent();
			webView.goBackIfPossible();
		} else {
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a9m:
			shareOnClickListener();
			break;
		default:
			break;
		}
	}
}
