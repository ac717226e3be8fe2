package com.hk515.patient.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

/**
 * 服务协议<br>
 */

public class ProtocolActivity extends BaseActivity {

	private WebView webView;
	private String url = "http://www.health-portal.example/patientsAgreement.html";

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);

		initViews();
	}

	// 初始化视图
	private void initViews() {
		setTextById(R.id.topMenuTitle, getResources().getString(R.string.str_protocol));
		setClickListener(R.id.btn_back);

		webView = (WebView) findViewById(R.id.wb_protocol);
		initWebView();
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings s = webView.getSettings();
		s.setAllowFileAccess(false); // 禁止访问文件数据
		s.setJavaScriptEnabled(true); // 设置是否支持JavaScript,默认是false
		s.setBuiltInZoomControls(true);
		ProtocolWebViewClient webViewClient = new ProtocolWebViewClient();
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new ProtocolChromeClient(this));
		try {
			if (StringUtils.isNotEmpty(url)&& url.indexOf("http://") != -1) {
					handler.sendEmptyMessage(0);
					webView.loadUrl(url);
			}else{
			showToast("链接不存在");}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Being a field initializer, the handler already exists when onCreate reaches initWebView.
	 */
	Handler handler=new ProtocolHandler(this);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise it falls through to the
		// normal behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ProtocolWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url); // 使用当前WebView处理跳转
			return true; // true表示此事件在此处被处理，不需要再广播
		}
	}

}
