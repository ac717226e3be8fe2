/*
 * Shows the web page reached after a registration payment and decides where the back key leads.
 * Back first steps through the page's own web history. Once that history is used up, a non-empty
 * hospitalId extra with BaseApplication.registerFromType 2 or 1 unwinds the shared activity list
 * to the registration order page or the hospital home page. Any other case just closes this page.
 */
package com.hk515.patient.advice.register;

import android.os.Bundle;

import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.h5.H5WebViewAcitivty;
import com.hk515.patient.mine.registration.RegistrationOrderActivity;
import com.hk515.patient.utils.StrUtil;
import com.hk515.patient.visit.HospitalHomePageActivity;

/**
 * 预约挂号 --支付成功--我的预约--查看就诊服务  的web页 ，根据不同来源做修正
 */

public class PaySuccessCheckServiceWebViewActivity extends H5WebViewAcitivty {

	private String hospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Only read here; an empty or missing value means back always just finishes this page once
		// the web history is used up.
		hospitalId = getIntent().getStringExtra("hospitalId");

	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			webView.refreshTitle();
		} else {
			if (!StrUtil.isEmpty(hospitalId) && BaseApplication.registerFromType == 2) {
				this.finishActivitiesUntil(RegistrationOrderActivity.class);
			} else if (!StrUtil.isEmpty(hospitalId) && BaseApplication.registerFromType == 1) {
				this.finishActivitiesUntil(HospitalHomePageActivity.class);
			} else {
				this.finish();
			}
		}
	}

	/**
	 * 关闭所有activity直到某指定页面
	 * 
	 */
	@SuppressWarnings("rawtypes")
	private void finishActivitiesUntil(Class nextActivity) {
		int length = BaseApplication.activities.size();
		// Walks from the newest entry down, so removing index i never shifts entries still to be
		// visited. It stops at a null entry or at the first activity whose simple name matches the
		// target, and that target stays open.
		for (int i = length - 1; i >= 0; i--) {
			if (BaseApplication.activities.get(i) == null) {
				break;
			}
			if (BaseApplication.activities.get(i).getClass().getSimpleName().toString().equals(nextActivity.getSimpleName().toString())) {
				break;
			}
			// MainActivity and activities already finishing are skipped, not finished, and stay in
			// the list.
			boolean condition = !BaseApplication.activities.get(i).isFinishing() &&
					!BaseApplication.activities.get(i).getClass().getSimpleName().toString().equals(MainActivity.class.getSimpleName().toString());
			if (condition) {
				BaseApplication.activities.get(i).finish();
				BaseApplication.activities.remove(i);
			}
		}
	}

}
