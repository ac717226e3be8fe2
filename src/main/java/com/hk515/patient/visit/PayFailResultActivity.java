/*
 * Shows the payment-failed screen, whose single button returns to MainActivity through
 * ActivityNavigator.backToActivity. findViewById must run after initView has set layout ff,
 * because the button is looked up in that layout.
 */
package com.hk515.patient.visit;

import android.view.View;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.utils.tools.ActivityNavigator;

public class PayFailResultActivity extends BaseActivity implements View.OnClickListener {

	private Button payButton;

	@Override
	protected void initView() {
		setContentView(R.layout.ff);
		
	}

	@Override
	protected void findViewById() {
		payButton = (Button) findViewById(R.id.a6b);
		bindClickListeners();
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {
		payButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.a6b:
			ActivityNavigator.backToActivity(this, MainActivity.class);
			break;
		
		}
	}

}
