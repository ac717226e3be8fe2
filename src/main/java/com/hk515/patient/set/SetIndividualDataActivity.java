package com.hk515.patient.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.hk515.entity.UserInfo;
import com.hk515.net.ApiClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.ActivityUtils;
import com.hk515.util.UserManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class SetIndividualDataActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
	/**
	 * Shows the patient's profile; data comes from PatientUser/GetPatientInfo and is cached in
	 * sp_set_individual.txt.
	 */
	private Button backButton, upDataButton;
	private View phoneBindLayout, patientManagerLayout;
	private ImageView userImage;
	private SharedPreferences preferences;
	private UserManager userManager;
	private long familyId = 0L;
	private UserInfo userInfo2;
	/** 为 true 时在 onRestart 中重新加载资料 */
	public static boolean needRefresh = false;
	boolean dirty = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SZ1200");
		setContentView(R.layout.set_individual_data);
		initViews();
		bindListeners();
	}

	private void initViews() {
		preferences = getSharedPreferences("sp_set_individual.txt",
				Context.MODE_PRIVATE);
		setTextById(R.id.topMenuTitle, "个人资料");
		backButton = (Button) findViewById(R.id.btn_back);
		
		phoneBindLayout = findViewById(R.id.lay_phoneBind);
		patientManagerLayout = findViewById(R.id.lay_patientManager);
		upDataButton = (Button) findViewById(R.id.btn_upData);
		userImage = (ImageView) findViewById(R.id.user_image);
		/** 刷新数据 **/
		requestUserInfo();
	}

	/**
	 * userInfo2 is only set when logged in; fillUserInfo writes into it, so a response is only
	 * shown when it has been set.
	 */
	final void requestUserInfo() {
		userManager = UserManager.getInstance(this);
		if (userManager.isLoggedIn()) {
			userInfo2 = userManager.getUserInfo();
			familyId = userInfo2.getFamilyId();
		}
		ActivityUtils.showProgress(this);
		HashMap<String, Object> values = new HashMap<String, Object>();
		// Asks the server to include family members, which is where MembersCount comes from.
		values.put("IsGetPatientMembers", true);
		ApiClient.getInstance(this).request("PatientUser/GetPatientInfo", "SZ1200",
				values, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						fillUserInfo(response);

					}
				});
		
	}

	/**
	 * Logs in again first, then reloads once the handler is called.
	 */
	final void refreshData() {
		ActivityUtils.relogin(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				requestUserInfo();
			}

		});
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				
				finish();
				// Runs after finish() so the exit transition applies to this closing activity.
				applyToParent();
				break;
			case R.id.lay_phoneBind:
				startActivity(new Intent(SetIndividualDataActivity.this,
						SetPhoneRemoveActivity.class));
				// This screen closes when going to phone removal; the phone flow reopens it
				// afterwards.
				finish();
				applyEnterAnimation();
				break;
			case R.id.lay_patientManager:
				startActivity(new Intent(SetIndividualDataActivity.this,
						SetPatientManagerActivity.class));
				break;
			case R.id.btn_upData:
				Intent intent = new Intent(SetIndividualDataActivity.this,
						SetSeePatientActivity.class);
				// Passes the in-memory copy, so edits made there do not change this copy.
				intent.putExtra("user", userInfo2);
				startActivity(intent);
				break;
			}
		}
	};

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		phoneBindLayout.setOnClickListener(clickListener);
		patientManagerLayout.setOnClickListener(clickListener);
		upDataButton.setOnClickListener(clickListener);
	}

	/**
	 * commit() writes synchronously, so the values are on disk before the screen is drawn.
	 */
	private void saveUserInfo() {
		preferences.edit()
				.putString("realUserName", userInfo2.getRealUserName())
				.putLong("familyId", userInfo2.getFamilyId())
				.putString("cityName", userInfo2.getCityName())
				.putString("certificateNum", userInfo2.getCertificateNum())
				.putLong("provincesId", userInfo2.getProvincesId())
				.putString("ProvinceName", userInfo2.getProvinceName())
				.putLong("cityID", userInfo2.getCityID())
				.putString("certificateName", userInfo2.getCertificateName())
				.putLong("certificateID", userInfo2.getCertificateID())
				.putString("birthDate", userInfo2.getBirthDate())
				.putString("phone", userInfo2.getPhone())
				.putInt("index", 1)
				.putInt("sex", userInfo2.getSex())
				.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needRefresh != false) {
			needRefresh = false;
			requestUserInfo();
		}

	}

	private void fillUserInfo(JSONObject user) {
		// An empty response is taken as an expired session: log in again and retry.
		if (user.length() > 0) {
			if (userInfo2 == null) {
				ActivityUtils.dismissProgress(this);
				return;
			}
			try {
				userInfo2.setFamilyId(user.getLong("PatientId"));
				userInfo2.setRealUserName(user.getString("RealName"));
				userInfo2.setCityName(user.getString("CityName"));
				userInfo2.setProvincesId(user.getLong("ProvinceId"));
				userInfo2.setProvinceName(user.getString("ProvinceName"));
				userInfo2.setCityID(user.getLong("CityId"));
				userInfo2.setCertificateID(user.getLong("IdentificationType"));
				userInfo2.setCertificateName(user
						.getString("IdentificationTypeName"));
				userInfo2.setCertificateNum(user
						.getString("IdentificationNumber"));
				userInfo2.setPhone(StringUtils.maskMobile(user
						.getString("MobileNumber")));
				userInfo2.setSex(user.getInt("Sex"));
				userInfo2.setPatientCount(user.getInt("MembersCount"));
				userInfo2.setBirthDate(user.getString("BirthDate"));
				userInfo2.setAge(user.getInt("Age"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ActivityUtils.dismissProgress(this);
			saveUserInfo();
			setTextById(R.id.txt_realName, userInfo2.getRealUserName());
			setTextById(R.id.txt_age, userInfo2.getAge() + "");
			setTextById(R.id.txt_card, userInfo2.getCertificateNum());
			setTextById(R.id.card, userInfo2.getCertificateName());
			if (userInfo2.getCityName() == null
					|| userInfo2.getCityName().equals(" ")) {
				setTextById(R.id.txt_city, " ");
			} else {
				setTextById(R.id.txt_city, userInfo2.getCityName());
			}
			setTextById(R.id.txt_phoneBind, userInfo2.getPhone());
			setTextById(R.id.txt_patientManager, userInfo2.getPatientCount()
					+ "");
			// Sex 1 shows female; every other value, including 0, shows male.
			if (userInfo2.getSex() == 1) {
				setTextById(R.id.txt_sex, "女");
				userImage.setBackgroundResource(R.drawable.female);
			} else {
				setTextById(R.id.txt_sex, "男");
				userImage.setBackgroundResource(R.drawable.male);
			}
		} else {
			refreshData();
		}

	}
}
