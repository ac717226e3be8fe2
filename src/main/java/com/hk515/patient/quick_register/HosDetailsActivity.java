/*
 * Displays a hospital's details: a web view renders the description as HTML, and text rows show
 * phone, address and bus route. When the launching intent's "isRegister" flag is true, the four
 * strings come straight from intent extras and are shown. Otherwise the hospital id from the
 * extras drives a network request that fills hospitalInfo and reports to hospitalHandler. Empty
 * rows and dividers are hidden, and pending requests are released on destroy.
 */
package com.hk515.patient.quick_register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.net.RequestHelper;

public class HosDetailsActivity extends BaseActivity {
	private WebView aboutWebView;
	HospitalInfo hospitalInfo;
	private boolean isRegister;
	private long hospitalId;
	String description, telephone, address, busLine;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private Handler hospitalHandler = new HosDetailsHandler(this);

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hos_details);
		initViews();
	}

	private void initViews() {
		setClickListener(R.id.btn_back);
		setTextById(R.id.topMenuTitle, "医院详细");
		aboutWebView = (WebView) findViewById(R.id.hos_abouthos);
		Intent intent = getIntent();
		// A missing extra defaults to true, so the extras path is taken unless the sender passes
		// false.
		isRegister = intent.getBooleanExtra("isRegister", true);
		loadIntentExtras(intent);
	}

	private void loadIntentExtras(Intent intent) {
		if (isRegister) {
			// 不需要重新网络请求，直接显示
			description = intent.getStringExtra("description");
			telephone = intent.getStringExtra("telphone");
			address = intent.getStringExtra("address");
			busLine = intent.getStringExtra("busLine");
			checkAndShowDetails();
		} else {
			// 需要重新发送网络请求
			hospitalId = intent.getLongExtra("hospitalId", 0L);
			checkNetworkAndRequest();
		}
	}

	final void checkAndShowDetails() {
		// The four fields are joined so that one emptiness check covers them all; if the joined
		// text is empty, the no-data view is shown instead.
		StringBuilder _temp = new StringBuilder();
		_temp.append(description);
		_temp.append(telephone);
		_temp.append(address);
		_temp.append(busLine);
		if (StringUtils.isNotEmpty(_temp.toString())) {
			showDetails();
		} else {
			ActivityUtils.showNoData(this);
		}
	}

	final void requestHospitalInfo() {
		hospitalInfo = new HospitalInfo();
		pendingRequest = RequestHelper.requestHospitalDetails(this, hospitalId,
				5005, hospitalHandler, hospitalInfo,
				"ZHYY1210");
	}

	private void checkNetworkAndRequest() {
		// The request is sent only when checkNetwork returns true.
		if (ActivityUtils.checkNetwork(this, new HosDetailsPermissionCallback(this))) {
			requestHospitalInfo();
		}
	}

	private void showDetails() {
		try {
			// 医院详细信息
			if (StringUtils.isNotEmpty(description)) {
				aboutWebView.setVisibility(View.VISIBLE);
				// The description is wrapped in a minimal page with a UTF-8 meta tag, and the
				// encoding argument also names UTF-8, so the Chinese text decodes consistently.
				aboutWebView
						.loadDataWithBaseURL(
								null,
								"<html>"
										+ "<head>"
										+ "<meta http-equiv='Content-Type' content='text/html;charset=UTF-8'>"
										+ "</head>" + "<body>"
										+ description + "</body></html>",
								mimeType, encoding, null);
			} else {
				aboutWebView.setVisibility(View.GONE);
				hideView(R.id.ll_tips);
			}
			// 标签
			setInfoRow("医院电话：", telephone, R.id.hos_phone, R.id.set_setrelaone);
			setInfoRow("医院地址：", address, R.id.hos_address, R.id.set_setrelatwo);
			setInfoRow("乘车路线：", busLine, R.id.txt_busLine, R.id.set_setrelabus);

			// 分割线控制
			if (!StringUtils.isNotEmpty(busLine) && !StringUtils.isNotEmpty(telephone)
					&& !StringUtils.isNotEmpty(address)) {
				hideView(R.id.lay_out); // 乘车路线、医院电话、医院地址全部没有的情况
			}
			if (!StringUtils.isNotEmpty(busLine) && !StringUtils.isNotEmpty(address)) {
				hideView(R.id.line); // 乘车路线、医院地址全部没有的情况
			}
			if (!StringUtils.isNotEmpty(busLine)) {
				hideView(R.id.line2); // 乘车路线为空的情况
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setInfoRow(String prefix, String content, int idText,
			int idRow) {
		// An empty value hides the whole row, not just its text, so no bare label remains.
		if (StringUtils.isNotEmpty(content)) {
			setTextById(idText, StringUtils.formatText(prefix + content));
		} else {
			hideView(idRow);
		}
	}

	final void showPermissionDialog() {
		ActivityUtils.showDialog(this, new HosDetailsDialogCallback(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are released when the screen is destroyed, so a response that arrives
		// after that is not handled.
		releasePendingRequests();
	}
}
