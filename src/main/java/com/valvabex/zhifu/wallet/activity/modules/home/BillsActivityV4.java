/*
 * Opens a bills screen by copying launch extras into one BillsFragment, then passes results and
 * back presses around it. initData must run before initView, because initView packs the fields
 * initData filled into the fragment's arguments. onActivityResult forwards every result to the
 * fragment before checking its own case, and onBack always returns backBills to the caller with
 * RESULT_OK.
 */
package com.valvabex.zhifu.wallet.activity.modules.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.control.GeneralStructuralActivity;

public class BillsActivityV4 extends GeneralStructuralActivity {
	private String accessToken;
	private String showBanner="0";
	private Fragment fragment;
	private String backBills;
	private FragmentManager fragmentManager;
	private String appId;
	private String pluginId;
	private String showTypeCode;
	private String mid;
	private String headStyleId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		fragment.onActivityResult(requestCode, resultCode, data);

		// Request code 10 answered with result 30 closes this screen through onBack, after the
		// fragment has already seen the result.
		if (requestCode==10&&resultCode==30) {
			onBack();
		}

	}

	@Override
	public void initData() {
		 // Absent or empty extras become "", except headStyleId, which falls back to "ps_000"; so
		 // showBanner keeps its "0" initializer only when there is no intent.
		 if (getIntent() != null) {
			 String at=getIntent().getStringExtra("accessToken");
			 accessToken = TextUtils.isEmpty(at)?"":at;
			 String go=getIntent().getStringExtra("backBills");
			 backBills = TextUtils.isEmpty(go)?"":go;
			 String pid=getIntent().getStringExtra("pluginId");
			 pluginId = TextUtils.isEmpty(pid)?"":pid;
			 String sb=getIntent().getStringExtra("showBanner");
			 showBanner= TextUtils.isEmpty(sb) ? "" : sb;;
			String appId=getIntent().getStringExtra("appId");
			 this.appId = TextUtils.isEmpty(appId)? "" : appId;
			 String showTypeCode=getIntent().getStringExtra("showTypeCode");
			 this.showTypeCode= TextUtils.isEmpty(showTypeCode)? "" : showTypeCode;
			 String mid=getIntent().getStringExtra("mid");
			 this.mid= TextUtils.isEmpty(mid)? "" : mid;
			 String headStyleId=getIntent().getStringExtra("headStyleId");
			 this.headStyleId= TextUtils.isEmpty(headStyleId)? "ps_000" : headStyleId;
		 }
	}

	@Override
	public void initView() {
		setContentView(R.layout.paf_activity_bills_activity_fragment);
		Bundle bundle= new Bundle();
		fragment = new BillsFragment();
		bundle.putString("accessToken", accessToken);
		bundle.putString("showBanner", showBanner);
		bundle.putString("appId", appId);
		bundle.putString("pluginId", pluginId);
		bundle.putString("showTypeCode", showTypeCode);
		bundle.putString("mid", mid);
		 bundle.putString("backBills",backBills);
		bundle.putString("headStyleId",headStyleId);
		fragment.setArguments(bundle);
		fragmentManager = getSupportFragmentManager();
		// After recreation the restored fragment already sits in the container; reusing it avoids
		// adding a second copy, and the freshly built fragment and its bundle are dropped.
		Fragment existing = fragmentManager.findFragmentById(R.id.bills_main_framlayout);
		if (existing != null) {
			fragment = existing;
		} else {
			// commitAllowingStateLoss does not throw when state is already saved, but the add may
			// then be lost on restore.
			fragmentManager.beginTransaction().add(R.id.bills_main_framlayout,fragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onBack() {
		Intent intent=new Intent();
		intent.putExtra("backBills", backBills);
		BillsActivityV4.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
