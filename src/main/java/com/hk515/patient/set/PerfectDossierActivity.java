/*
 * Collects a patient's personal details and an optional record of one doctor visit, validates
 * them, and then opens either a chat with a doctor or the dossier screen. Personal fields go into
 * bean and visit fields into visitLog; collectInput copies the on-screen values into both before
 * validateInput checks them. For a logged-in user, initview fills the form from the stored profile
 * and writes city and province into the "hk_yy_dossier.txt" preferences. initPreferences reads
 * those back, together with the chosen department, whenever the activity restarts or restores
 * state. Rows, buttons and radio pairs react through listener objects created in initevent with
 * this activity.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.util.UserManager;
import com.hk515.entity.PatientDossierInfo;
import com.hk515.entity.SetDossierInfo;
import com.hk515.entity.UserInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.mine.ChatActivity;

import org.json.JSONObject;

public class PerfectDossierActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	private Button confirmBtn, cancelBtn;
	RadioButton rbtnMale, rbtnFemale;
	RadioButton rbtnTrue, rbtnFalse;
	private View llyoutMale,birthLayout, llyoutFemale, cityLayout, llyoutTrue, llyoutFalse, llyoutTreatTime,
			llyoutDept;
	private String doctorName, doctorIconUrl;
	private int serviceType;
	private long doctorID;
	private boolean isQuestion;
	private EditText etUserName, etIllness, etIllnessHistory, etOrg,
			etMainDoc, etConfirmIllness, etDoctorsOrder;
	TextView txtBirthday;
	private TextView provinceName, cityName;
	TextView txtTreatTime;
	private TextView txtDept;
	PatientDossierInfo bean;
	SetDossierInfo visitLog;
	/**
	 * A single listener instance serves all eight clickable rows registered in initevent.
	 */
	private View.OnClickListener listener = new DossierClickListener(this);
	private SharedPreferences sp;
	/**
	 * True only between onResume and onPause.
	 */
	boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfect_dossier);
		setPageName("SZ1110");
		initview();
		initevent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
		// Focus is dropped from every text field when the screen pauses.
		etUserName.clearFocus();
		etIllness.clearFocus();
		etIllnessHistory.clearFocus();
		etOrg.clearFocus();
		etMainDoc.clearFocus();
		etConfirmIllness.clearFocus();
		etDoctorsOrder.clearFocus();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from another screen, the department and location are reread from preferences,
		// which picks up values saved while this screen was stopped.
		initPreferences();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initPreferences();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so the hardware back key cannot leave this
		// form.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reloads department, province and city into the two beans and their labels from the dossier
	 * preferences.
	 */
	private void initPreferences() {
		// sp is set for a logged-in user in initview; otherwise it is opened here.
		if (sp == null) {
			sp = getSharedPreferences("hk_yy_dossier.txt", Context.MODE_PRIVATE);
		}
		// A missing department becomes ID 0 with an empty name; the label then keeps its old text,
		// because it is only set for a non-empty name.
		visitLog.setDepartmentId(sp.getLong("departmentID", 0));
		visitLog.setDepartmentName(sp.getString("departmentName", ""));
		bean.setProvinceId(sp.getLong("provinceID", 0));
		bean.setProvinceName(sp.getString("provinceName", ""));
		bean.setCityId(sp.getLong("cityID", 0));
		bean.setCityName(sp.getString("cityName", ""));
		if (StringUtils.isNotEmpty(visitLog.getDepartmentName())) {
			txtDept.setText(visitLog.getDepartmentName());
		}

		// 省与市相同时不显示省
		String province = bean.getProvinceName();
		String str = bean.getCityName().equals(province) ? "" : province;
		provinceName.setText(str);
		cityName.setText(bean.getCityName());
	}

	final void clearPreferences() {
		if (sp != null) {
			// Removes every key in the dossier preferences file, including the department ID and
			// name that the department chooser reads for flag 1.
			sp.edit().clear().commit();
		}
	}

	private void initview() {
		bean = new PatientDossierInfo();
		visitLog = new SetDossierInfo();
		Intent intent = getIntent();
		doctorID = intent.getLongExtra("doctorID", 0);
		doctorName = intent.getStringExtra("doctorName");
		doctorIconUrl = intent.getStringExtra("doctorIconUrl");
		isQuestion = intent.getBooleanExtra("isQuestion", false);
		// serviceType defaults to 3, which goNext maps to entry type 0, as it does any value other
		// than 1 or 2.
		serviceType = intent.getIntExtra("serviceType", 3);

		setTextById(R.id.topMenuTitle, "完善病历夹");
		setTextById(R.id.btnTopMore, "确定");
		setTextById(R.id.btn_top_cancel, "取消");
		showView(R.id.btnTopMore);
		showView(R.id.btn_top_cancel);
		hideView(R.id.btn_back);

		cancelBtn = (Button) findViewById(R.id.btn_top_cancel);// 取消
		confirmBtn = (Button) findViewById(R.id.btnTopMore);// 确定

		rbtnMale = (RadioButton) findViewById(R.id.rdo_male);// 男
		rbtnFemale = (RadioButton) findViewById(R.id.rdo_female);// 女
		rbtnTrue = (RadioButton) findViewById(R.id.rdo_true);
		rbtnFalse = (RadioButton) findViewById(R.id.rdo_false);
		birthLayout = findViewById(R.id.rl_birthday);
		llyoutMale = findViewById(R.id.lay_male);
		llyoutFemale = findViewById(R.id.lay_female);
		cityLayout = findViewById(R.id.rl_city);
		llyoutTrue = findViewById(R.id.ll_true);
		llyoutFalse = findViewById(R.id.ll_false);
		llyoutTreatTime = findViewById(R.id.rl_treatTime);
		llyoutDept = findViewById(R.id.rl_departments);
		etUserName = (EditText) findViewById(R.id.et_userNmae);//真实姓名
		etIllness = (EditText) findViewById(R.id.et_illness);//病情
		etIllnessHistory = (EditText) findViewById(R.id.et_illnessHistory);
		etOrg = (EditText) findViewById(R.id.et_organization);
		etMainDoc = (EditText) findViewById(R.id.et_mainDoc);
		etConfirmIllness = (EditText) findViewById(R.id.et_confirmIllness);
		etDoctorsOrder = (EditText) findViewById(R.id.et_doctorsOrder);
		txtBirthday = (TextView) findViewById(R.id.txt_birthday);
		provinceName = (TextView) findViewById(R.id.txt_provinceName);//省
		cityName = (TextView) findViewById(R.id.txt_city);//市
		txtTreatTime = (TextView) findViewById(R.id.txt_treatTime);
		txtDept = (TextView) findViewById(R.id.txt_departments);

		userSession = UserManager
				.getInstance(PerfectDossierActivity.this);
		if (userSession.isLogined()) {
			UserInfo info = userSession.getUserInfo();
			bean.setMobilePhone(info.getPhone());
			visitLog.setUserId(info.getUserID());
			bean.setRealName(info.getRealUserName());
			bean.setSex(info.getSex());
			// Sex 0 checks male and any other value checks female; collectInput writes the same
			// encoding back.
			if (bean.getSex() == 0) {
				setMaleChecked();
			} else {
				setFemaleChecked();
			}
			bean.setBirthDate(info.getBirthDate());
			bean.setCityId(info.getCityID());
			bean.setCityName(info.getCityName());
			bean.setProvinceId(info.getProvincesId());
			bean.setProvinceName(info.getProvinceName());
			sp = getSharedPreferences("hk_yy_dossier.txt",
					Context.MODE_PRIVATE);
			// The profile's location is saved so that initPreferences can restore it later.
			sp.edit().putLong("cityID", bean.getCityId())
					.putString("cityName", bean.getCityName())
					.putLong("provinceID", bean.getProvinceId())
					.putString("provinceName", bean.getProvinceName()).commit();
			if (bean.getRealName() != null && !"".equals(bean.getRealName())) {
				etUserName.setText(bean.getRealName());
				// Moves the cursor to the end of the prefilled name.
				CharSequence text = etUserName.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}

			String province = bean.getProvinceName();
			// The province label stays blank when the province equals the city, the same rule
			// initPreferences applies.
			String str = bean.getCityName().equals(province) ? "" : province;
			provinceName.setText(str);
			cityName.setText(bean.getCityName());
			
			if (StringUtils.isNotEmpty(bean.getBirthDate())) {
				txtBirthday.setText(bean.getBirthDate());
			}
		}
	}

	private void initevent() {
		birthLayout.setOnClickListener(listener);
		cityLayout.setOnClickListener(listener);
		llyoutTreatTime.setOnClickListener(listener);
		llyoutDept.setOnClickListener(listener);
		llyoutMale.setOnClickListener(listener);
		llyoutFemale.setOnClickListener(listener);
		llyoutTrue.setOnClickListener(listener);
		llyoutFalse.setOnClickListener(listener);
		cancelBtn.setOnClickListener(new CancelClickListener(this));
		confirmBtn.setOnClickListener(new SubmitClickListener(this));
		rbtnMale.setOnCheckedChangeListener(new MaleCheckListener(this));
		rbtnFemale.setOnCheckedChangeListener(new FemaleCheckListener(this));

		rbtnTrue.setOnCheckedChangeListener(new TrueCheckListener(this));
		rbtnFalse.setOnCheckedChangeListener(new FalseCheckListener(this));
	}

	/**
	 * Each helper sets both buttons of its pair, so exactly one of the two ends up checked.
	 */
	final void setMaleChecked() {
		rbtnMale.setChecked(true);
		rbtnFemale.setChecked(false);
	}

	final void setFemaleChecked() {
		rbtnMale.setChecked(false);
		rbtnFemale.setChecked(true);
	}

	final void setTrueChecked() {
		rbtnTrue.setChecked(true);
		rbtnFalse.setChecked(false);
	}

	final void setFalseChecked() {
		rbtnTrue.setChecked(false);
		rbtnFalse.setChecked(true);
	}

	final boolean validateInput() {
		// Checks run in order, and only the first failure is shown as a toast.
		collectInput();
		String toast = null;

		if (TextUtils.isEmpty(bean.getRealName())) {
			toast = ErrorMessages.EMPTY_REAL_NAME;
		} else if (!DateUtils.isValidName(bean.getRealName())) {
			toast = ErrorMessages.INVALID_REAL_NAME;
		} else if (TextUtils.isEmpty(bean.getBirthDate())) {
			toast = ErrorMessages.EMPTY_BIRTH_DATE;
		} else if (!DateUtils.isValidDate(bean
				.getBirthDate())) {
			toast = ErrorMessages.INVALID_BIRTH_DATE;
		} else if (TextUtils.isEmpty(bean.getCityName())) {
			toast = ErrorMessages.EMPTY_CITY;
		} else if (!(TextUtils.isEmpty(visitLog.getSeeDactorDate())
				&& TextUtils.isEmpty(visitLog.getHospitalName())
				&& TextUtils.isEmpty(visitLog.getDepartmentName())
				&& TextUtils.isEmpty(visitLog.getDoctorName())
				&& TextUtils.isEmpty(visitLog.getDisease()) && TextUtils
					.isEmpty(visitLog.getDoctorAdvice()))) {
			// The visit record is optional. These checks run only when at least one of its six
			// fields is filled, and then both treatment time and diagnosis are required. For
			// example, a hospital name with no treatment time fails with EMPTY_TREAT_TIME.
			if (!(StringUtils.isNotEmpty(visitLog.getSeeDactorDate()) && StringUtils
					.isNotEmpty(visitLog.getDisease()))) {
				if (!StringUtils.isNotEmpty(visitLog.getSeeDactorDate())) {
					toast = ErrorMessages.EMPTY_TREAT_TIME;
				} else if (!StringUtils.isNotEmpty(visitLog.getDisease())) {
					toast = ErrorMessages.EMPTY_DIAGNOSIS;
				}
			} else {
				// Once both required fields are present, the treatment time must be a valid date,
				// and a doctor name, when given, must pass the same name check as the patient's.
				if (!DateUtils.isValidDate(visitLog
						.getSeeDactorDate())) {
					toast = ErrorMessages.INVALID_TREAT_TIME;
				}else if(!(TextUtils.isEmpty(visitLog.getDoctorName())||DateUtils.isValidName(visitLog.getDoctorName()))){
					toast = ErrorMessages.INVALID_DOCTOR_NAME;
				} 
			}
		}
		if (toast != null)
			showToast(toast);
		// true means the form passed every check.
		return toast == null;
	}

	private void collectInput() {
		// All text is trimmed, so whitespace-only input counts as empty in validateInput.
		bean.setRealName(etUserName.getText().toString().trim());
		bean.setBirthDate(txtBirthday.getText().toString().trim());
		bean.setCityName(cityName.getText().toString().trim());
		// The province is updated only when a city is present.
		if (StringUtils.isNotEmpty(bean.getCityName())) {
			String province = provinceName.getText().toString().trim();// 重新获取省
			if (StringUtils.isNotEmpty(province)) {
				bean.setProvinceName(province);// 省
			} else {
				// A blank province label means it equalled the city when displayed, so it is read
				// back as the city name: city "X" with a blank province stores province "X".
				bean.setProvinceName(bean.getCityName());
			}
		}
		bean.setDisease(etIllness.getText().toString().trim());
		bean.setDiseaseHistory(etIllnessHistory.getText().toString().trim());
		visitLog.setSeeDactorDate(txtTreatTime.getText().toString().trim());
		visitLog.setHospitalName(etOrg.getText().toString().trim());
		visitLog.setDepartmentName(txtDept.getText().toString().trim());
		visitLog.setDoctorName(etMainDoc.getText().toString().trim());
		visitLog.setDisease(etConfirmIllness.getText().toString().trim());
		visitLog.setDoctorAdvice(etDoctorsOrder.getText().toString().trim());

		bean.setSex(rbtnMale.isChecked() ? 0 : 1);
		// Married is true only when the "true" radio is checked, so a form with neither button
		// checked records false.
		bean.setMarried(rbtnTrue.isChecked() ? true : false);
		// The home address is always sent as an empty string.
		bean.setHomeAddress("");
	}

	final void goNext() {
		// The question flow opens a chat, mapping serviceType 1 and 2 to the same entry type and
		// anything else to 0; otherwise the dossier screen opens. In either case this activity
		// finishes before the enter animation is applied.
		if (isQuestion) {
			int entryType;
			switch (serviceType) {
			case 1:
				entryType = 1;
				break;
			case 2:
				entryType = 2;
				break;
			default:
				entryType = 0;
				break;
			}
			Intent intent = new Intent(PerfectDossierActivity.this,
					ChatActivity.class);
			intent.putExtra("doctorID", doctorID);
			intent.putExtra("doctorName", doctorName);
			intent.putExtra("doctorIconUrl", doctorIconUrl);// 医生头像
			intent.putExtra("enterType", entryType);
			startActivity(intent);
			finish();
			applyEnterAnimation();
		} else {
			startActivity(new Intent(PerfectDossierActivity.this,
					SetDossierActivity.class));
			finish();
			applyEnterAnimation();
		}

	}

	final void markFirstDossier() {
		// Sets the firstDossier flag to true in the "hk_yy_main.txt" preferences.
		getSharedPreferences("hk_yy_main.txt", Context.MODE_PRIVATE)
				.edit().putBoolean("firstDossier", true).commit();
	}

	/**
	 * Saves the user profile from a JSON object. The login state is read before saving, and
	 * onUserLogin runs with the new user ID only when the user was not logged in beforehand.
	 */
	public static void updateSession(Context context, JSONObject json) {
		UserManager userSession = UserManager
				.getInstance(context);
		boolean isLogined = userSession.isLogined();
		userSession.saveUserInfo(json);
		if (!isLogined) {
			StringUtils.onUserLogin(context, userSession.getUserInfo().getUserID());
		}
	}

}
