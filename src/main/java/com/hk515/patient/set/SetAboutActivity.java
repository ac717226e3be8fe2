/*
 * Shows the about screen, filling in the title, the formatted about text from string resources and
 * the app's version name. The back button is registered through BaseActivity's setClickListener.
 */
package com.hk515.patient.set;

import android.os.Bundle;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class SetAboutActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about);
		setTextById(R.id.topMenuTitle, "关于就医宝");
		setTextById(R.id.line,
				StringUtils.formatText(getString(R.string.set_aboutinfo)));
		setTextById(R.id.txt_version, StringUtils.getVersionName(this));
		setClickListener(R.id.btn_back);
	}
}
