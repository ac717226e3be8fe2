/*
 * Hosts the settings menu: each row opens a sub-screen, and the login and cancel rows switch with
 * the login state. On every onResume, refreshLoginState reads the inherited isLogin and
 * realUserName and redraws the name and rows. It also calls refreshBubbles, which reads flags from
 * "hk_yy_main.txt". Tapping the dossier row clears its flag in that file, so its bubble stays
 * hidden on later resumes. The cancel row logs out, marks the screen logged out and finishes.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.common.setting.SettingActivity;
import com.hk515.patient.activity.im.pushMessage.HospitalMessageListActivity;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.common.utils.tools.ActivityNavigator;

/**
 * 设置主页面
 */
public class SetMainActivity extends BaseActivity {
	View versionLayout; // 检查新版

	private View individualLayout, dossierLayout, registerLayout,
			reportLayout, pwdLayout, noticeLayout, complainLayout,

			aboutLayout, loginLayout, cancelLayout;
	/**
	 * Hidden at once when the dossier row is tapped; refreshBubbles decides its state on each
	 * resume.
	 */
	ImageView dossierBubble;
	private TextView userNameText;
	private ImageView upgroupBubble; // 检查版本气泡提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_main);
		initViews();
		bindListeners();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login done in LoginActivity is shown when the
		// user comes back.
		refreshLoginState();
	}

	/**
	 * Messages re-run refreshLoginState on the main thread; the cancel row posts here after logging
	 * out, just before finishing.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			refreshLoginState();
			// The Handler is built from a callback, not a subclass, so returning false only falls
			// through to Handler's default handleMessage.
			return false;
		}
	});

	/**
	 * 初始化UI
	 */
	private void initViews() {
		setTextById(R.id.topMenuTitle, "设置");
		hideView(R.id.btn_back);
		individualLayout = findViewById(R.id.lay_individual);
		dossierLayout = findViewById(R.id.lay_dossier);
		registerLayout = findViewById(R.id.lay_register);
		reportLayout = findViewById(R.id.lay_report);
		pwdLayout = findViewById(R.id.lay_pwd);
		noticeLayout = findViewById(R.id.lay_notice);
		complainLayout = findViewById(R.id.lay_complain);
		versionLayout = findViewById(R.id.lay_version);
		aboutLayout = findViewById(R.id.lay_about);
		loginLayout = findViewById(R.id.lay_login);
		cancelLayout = findViewById(R.id.lay_cancel);
		userNameText = (TextView) findViewById(R.id.txt_userName);
		dossierBubble = (ImageView) findViewById(R.id.bubbling_dossier);
		upgroupBubble = (ImageView) findViewById(R.id.bubbling_upgroup);

	}

	private void refreshLoginState() {
		refreshBubbles();
		// Logged in shows the name and the cancel row; logged out clears the name and shows the
		// login row instead.
		if (isLogin) {
			userNameText.setText(realUserName);
			loginLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
		} else {
			userNameText.setText("");
			loginLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.GONE);
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lay_individual:
				startActivity(new Intent(SetMainActivity.this,
						SetIndividualDataActivity.class));
				break;
			case R.id.lay_dossier:
				// The bubble is hidden now and false is committed, so refreshBubbles keeps it
				// hidden on later resumes.
				dossierBubble.setVisibility(View.GONE);
				SharedPreferences preferences = getSharedPreferences(
						"hk_yy_main.txt", MODE_PRIVATE);
				preferences.edit().putBoolean("isPopMedicalRecord", false)
						.commit();
				startActivity(new Intent(SetMainActivity.this,
						SetDossierActivity.class));
				break;
			case R.id.lay_register:
				startActivity(new Intent(SetMainActivity.this,
						SetFragmentActivity.class));
				break;
			case R.id.lay_report:
				startActivity(new Intent(SetMainActivity.this,
						SetRepHospitalActivity.class));
				break;
			case R.id.lay_pwd:
				startActivity(new Intent(SetMainActivity.this,
						SetUpPwdActivity.class));
				break;
			case R.id.lay_notice:
				startActivity(new Intent(SetMainActivity.this,
						HospitalMessageListActivity.class));
				break;
			case R.id.lay_complain:
				startActivity(new Intent(SetMainActivity.this,
						SetComplainActivity.class));
				break;
			case R.id.lay_version:
				  Intent intent = new Intent(SetMainActivity.this,
				  SettingActivity.class);
				  startActivity(intent);
				  // Slides to SettingActivity and finishes this screen, so this screen is not kept
				  // under it.
				  SetMainActivity.this.overridePendingTransition(
						  R.anim.translate_right_to_center,
				  R.anim.translate_center_to_left);
				  finish(); break;
			case R.id.lay_about:
				startActivity(new Intent(SetMainActivity.this,
						SetAboutActivity.class));
				break;
			case R.id.lay_login:
				startActivity(new Intent(SetMainActivity.this,
						LoginActivity.class));
				applyEnterAnimation();
				break;
			case R.id.lay_cancel:
				// After the logout call, isLogin is set false locally and a refresh is queued on
				// the handler; finish() follows, so that refresh runs on a finishing activity.
				ActivityNavigator.logout(SetMainActivity.this, getString(R.string.dialog_alert_logout));
				isLogin = false;
				handler.sendEmptyMessage(0);
				finish();
				break;
			}
		}
	};

	private void bindListeners() {
		individualLayout.setOnClickListener(clickListener);
		dossierLayout.setOnClickListener(clickListener);
		registerLayout.setOnClickListener(clickListener);
		reportLayout.setOnClickListener(clickListener);
		pwdLayout.setOnClickListener(clickListener);
		noticeLayout.setOnClickListener(clickListener);
		complainLayout.setOnClickListener(clickListener);
		versionLayout.setOnClickListener(clickListener);
		aboutLayout.setOnClickListener(clickListener);
		loginLayout.setOnClickListener(clickListener);
		cancelLayout.setOnClickListener(clickListener);
	}

	/**
	 * 刷新气泡显示
	 */
	private void refreshBubbles() {
		SharedPreferences preferences = getSharedPreferences("hk_yy_main.txt",
				MODE_PRIVATE);
		// Both flags default to false when the key has never been written.
		boolean isPop = preferences.getBoolean("isPopMedicalRecord", false);
		boolean popNewVersion = preferences.getBoolean("popNewVersion", false);
		// 判断是否有新版
		if (popNewVersion) {
			upgroupBubble.setVisibility(View.VISIBLE);
		} else {
			upgroupBubble.setVisibility(View.GONE);
		}
		// The version bubble ignores login state, but the dossier bubble shows only when logged in
		// and its flag is true.
		if (isLogin) {
			if (isPop) {
				dossierBubble.setVisibility(View.VISIBLE);
			} else {
				dossierBubble.setVisibility(View.GONE);
			}
		} else {
			dossierBubble.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, so requests started from this screen are released whenever it leaves
		// the foreground.
		releasePendingRequests();
	}
}
