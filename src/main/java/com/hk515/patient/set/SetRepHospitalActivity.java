/*
 * Opens a list page whose title depends on the "flag" extra: 5 gives 电子病历, and anything else,
 * including a missing extra (0), gives 检验报告. It then wires the back button and asks
 * ActivityUtils.loadReports to fill the page.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.os.Bundle;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class SetRepHospitalActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
	private int sourceFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lv_has_top);
		Intent intent = getIntent();
		sourceFlag = intent.getIntExtra("flag", 0);
		if (sourceFlag == 5) {
			setTextById(R.id.topMenuTitle, "电子病历");
		} else {
			setTextById(R.id.topMenuTitle, "检验报告");
		}
		setClickListener(R.id.btn_back);
		ActivityUtils.loadReports(this);
	}
}
