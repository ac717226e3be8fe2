/*
 * A payment web page for appointments that reports results back to its H5 content through the
 * inherited callBackJson. It writes code 0 there when an add-card or add-patient screen returns
 * RESULT_OK, and also when a local ACTION_EXIT_PLUGIN broadcast arrives. The back key opens the
 * registration order screen from the booking detail page, goes back in web history when it can,
 * and otherwise finishes.
 */
package com.hk515.patient.activity.visit.register.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.common.baseModule.h5.H5ReqCodeConsts;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;

import org.json.JSONException;

/**
 * Pay 页面
 */
public class AppointmentWebViewActivity extends PayWebViewActivity{

	// 退出插件的监听广播
	private ExitPluginReceiver pluginReceiver;
	/**
	 * This manager is registered in onCreate and unregistered in onDestroy with the same receiver.
	 */
	private LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pluginReceiver = new ExitPluginReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter("ACTION_EXIT_PLUGIN");
		broadcastManager.registerReceiver(pluginReceiver, filter);
	}

	/***
	 * 用来处理回调 h5页面内容
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored. Both request codes write the same code 0.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == H5ReqCodeConsts.REQUEST_CODE_ADD_CARD) {
				try {
					callBackJson.put("code", 0);
				} catch (JSONException e) {
					LogUtils.AppLogger.e(e.getMessage());
				}

			}
			if (requestCode == H5ReqCodeConsts.REQUEST_CODE_ADD_PATIENT) {
				try {
					callBackJson.put("code", 0);
				} catch (JSONException e) {
					LogUtils.AppLogger.e(e.getMessage());
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// With no web view, currUrl stays empty, so the history branch is taken.
		String currUrl="";
		try {
			if (webView != null && webView.webView != null) {
				currUrl=webView.webView.getUrl();
			}

			// On the booking detail page, the order screen opens and this page then finishes
			// below.
			if(currUrl!=null&&currUrl.contains("page/bookdetail.html")){
				Intent intent = new Intent(AppointmentWebViewActivity.this,
						RegistrationOrderActivity.class);
				ActivityNavigator.startActivity(AppointmentWebViewActivity.this, intent);
			}else{
				// Going back in web history returns early without finishing. Any exception is
				// logged and falls through to finish().
				if (webView.canGoBack()) {
					webView.showContent();
					webView.goBack();
					return;
				}
			}
		} catch (Exception e) {
			LogUtils.AppLogger.e(e.getMessage());
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered after super.onDestroy and the reference is then dropped.
		super.onDestroy();
		// 注销广播
		broadcastManager.unregisterReceiver(pluginReceiver);
		if (pluginReceiver != null) {
			pluginReceiver = null;
		}
	}

	/**
	 * Each exit broadcast marks callBackJson with code 0; a JSON failure is only logged.
	 */
	private class ExitPluginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				callBackJson.put("code", 0);
			} catch (JSONException e) {
				LogUtils.AppLogger.e(e.getMessage());
			}
		}
	}

}
