/*
 * Shows the signed-in user's profile. requestUserInfo reads the user from UserManager and posts
 * PatientUser/GetPatientInfo, and fillUserInfo copies the reply into that same UserInfo object.
 * From there the values go to the screen and to the "sp_set_individual.txt" preferences. An empty
 * reply starts a relogin whose handler runs the request again. The public static needRefresh flag
 * makes onRestart repeat the request. The rows open the phone, patient-management and edit
 * screens, and the edit screen receives the same user object.
 */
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
	private Button backButton, upDataButton;
	private View phoneBindLayout, patientManagerLayout;
	private ImageView userImage;
	private SharedPreferences preferences;
	private UserManager userManager;
	/**
	 * Copied from the logged-in user in requestUserInfo; stays 0 when no one is logged in.
	 */
	private long familyId = 0L;
	private UserInfo loggedInUser;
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
		// SetPatientManagerActivity writes the picked patient into this same file under the same
		// keys, so whichever screen saved last decides what it holds.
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
	 * loggedInUser is only set when logged in; fillUserInfo writes into it, so a response is only
	 * shown when it has been set.
	 */
	final void requestUserInfo() {
		// Read again on every call, so a retry started by refreshData works on whatever user
		// UserManager holds at that moment.
		userManager = UserManager.getInstance(this);
		if (userManager.isLoggedIn()) {
			loggedInUser = userManager.getUserInfo();
			familyId = loggedInUser.getFamilyId();
		}
		// Dismissed only inside fillUserInfo, on a non-empty reply.
		ActivityUtils.showProgress(this);
		HashMap<String, Object> values = new HashMap<String, Object>();
		// The reply is expected to carry MembersCount, which fillUserInfo reads into the patient
		// count.
		values.put("IsGetPatientMembers", true);
		ApiClient.getInstance(this).request("PatientUser/GetPatientInfo", "SZ1200",
				values, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						fillUserInfo(response);

					}
				});
		
	}

	final void refreshData() {
		// relogin's handler runs requestUserInfo again, so an empty reply leads to one relogin and
		// one new request per empty reply.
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
				applyToParent();
				break;
			case R.id.lay_phoneBind:
				startActivity(new Intent(SetIndividualDataActivity.this,
						SetPhoneRemoveActivity.class));
				// Unlike the patient row, this row closes the profile screen;
				// SetPhoneBindActivity's back path opens SetPhoneRemoveActivity rather than
				// returning here.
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
				// Passes the UserInfo object that fillUserInfo filled; it is null when no one is
				// logged in.
				intent.putExtra("user", loggedInUser);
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

	private void saveUserInfo() {
		// Writes with commit(), so the save is synchronous on the UI thread; "index" is always 1
		// from this screen.
		preferences.edit()
				.putString("realUserName", loggedInUser.getRealUserName())
				.putLong("familyId", loggedInUser.getFamilyId())
				.putString("cityName", loggedInUser.getCityName())
				.putString("certificateNum", loggedInUser.getCertificateNum())
				.putLong("provincesId", loggedInUser.getProvincesId())
				.putString("ProvinceName", loggedInUser.getProvinceName())
				.putLong("cityID", loggedInUser.getCityID())
				.putString("certificateName", loggedInUser.getCertificateName())
				.putLong("certificateID", loggedInUser.getCertificateID())
				.putString("birthDate", loggedInUser.getBirthDate())
				.putString("phone", loggedInUser.getPhone())
				.putInt("index", 1)
				.putInt("sex", loggedInUser.getSex())
				.commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before reloading, so each time it is set causes one reload.
		if (needRefresh != false) {
			needRefresh = false;
			requestUserInfo();
		}

	}

	private void fillUserInfo(JSONObject user) {
		// A non-empty object is taken as profile data; an empty one means no data and goes to
		// refreshData instead of updating the screen.
		if (user.length() > 0) {
			// Not logged in: there is no object to write into, so only the progress is closed and
			// the reply is dropped.
			if (loggedInUser == null) {
				ActivityUtils.dismissProgress(this);
				return;
			}
			// Setters run in order, so a missing or mistyped key throws at that point and later
			// fields keep their previous values; the save and display below still run.
			try {
				loggedInUser.setFamilyId(user.getLong("PatientId"));
				loggedInUser.setRealUserName(user.getString("RealName"));
				loggedInUser.setCityName(user.getString("CityName"));
				loggedInUser.setProvincesId(user.getLong("ProvinceId"));
				loggedInUser.setProvinceName(user.getString("ProvinceName"));
				loggedInUser.setCityID(user.getLong("CityId"));
				loggedInUser.setCertificateID(user.getLong("IdentificationType"));
				loggedInUser.setCertificateName(user
						.getString("IdentificationTypeName"));
				loggedInUser.setCertificateNum(user
						.getString("IdentificationNumber"));
				// Masked before storing, so both the saved "phone" and the shown number are the
				// masked form.
				loggedInUser.setPhone(StringUtils.maskMobile(user
						.getString("MobileNumber")));
				loggedInUser.setSex(user.getInt("Sex"));
				loggedInUser.setPatientCount(user.getInt("MembersCount"));
				loggedInUser.setBirthDate(user.getString("BirthDate"));
				loggedInUser.setAge(user.getInt("Age"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ActivityUtils.dismissProgress(this);
			saveUserInfo();
			setTextById(R.id.txt_realName, loggedInUser.getRealUserName());
			setTextById(R.id.txt_age, loggedInUser.getAge() + "");
			setTextById(R.id.txt_card, loggedInUser.getCertificateNum());
			setTextById(R.id.card, loggedInUser.getCertificateName());
			// Null or a single space both display as a single space; any other value is shown as
			// is.
			if (loggedInUser.getCityName() == null
					|| loggedInUser.getCityName().equals(" ")) {
				setTextById(R.id.txt_city, " ");
			} else {
				setTextById(R.id.txt_city, loggedInUser.getCityName());
			}
			setTextById(R.id.txt_phoneBind, loggedInUser.getPhone());
			setTextById(R.id.txt_patientManager, loggedInUser.getPatientCount()
					+ "");
			// Sex 1 shows female with the female picture; any other value, 0 included, shows male.
			if (loggedInUser.getSex() == 1) {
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
