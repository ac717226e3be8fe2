/*
 * Shows the in-clinic payment screen, setting its title and back button and calling
 * ActivityUtils.prepare when it is created.
 */
package com.hk515.patient.smart_hospital;

import android.os.Bundle;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class ExaminationPayActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examination_pay);
		initViews();
		setupSecondary();
		setupTertiary();
	}

	private void initViews() {
		setTextById(R.id.topMenuTitle, "诊间支付");
		setClickListener(R.id.btn_back);
		ActivityUtils.prepare(this);

	}

	private void setupSecondary() {

	}

	private void setupTertiary() {

	}

}
