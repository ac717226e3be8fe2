/*
 * Shows the service protocol HTML from the serviceProtocol intent extra in a WebView, wrapped in a
 * minimal page that declares UTF-8; when the extra is empty or missing, nothing is loaded and the
 * WebView stays blank.
 */
package com.hk515.patient.remote_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class PayProtocolActivity extends BaseActivity {

	private WebView protocolView;
	private String protocolContent = "";
	private final String mimeType = "text/html";
	private final String encoding = "UTF-8";

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		loadProtocol();
	}

	private void loadProtocol() {
		Intent intent = getIntent();
		setTextById(R.id.topMenuTitle, "\u670d\u52a1\u534f\u8bae");
		protocolContent = intent.getStringExtra("serviceProtocol");
		setClickListener(R.id.btn_back);
		protocolView = (WebView) findViewById(R.id.wb_protocol);// 协议展示界面
		// The fragment is placed inside the body unchanged, and null is passed as both the base
		// URL and the history URL.
		if (StringUtils.isNotEmpty(protocolContent)) {
			protocolView
					.loadDataWithBaseURL(
							null,
							"<html>"
									+ "<head>"
									+ "<meta http-equiv='Content-Type' content='text/html;charset=UTF-8'>"
									+ "</head>" + "<body>" + protocolContent
									+ "</body>" + "</html>",
							mimeType, encoding, null);
		}

	}
}
