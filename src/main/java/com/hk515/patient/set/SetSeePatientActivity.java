/*
 * Edits a patient's name, sex, birth date and identity document, holding them in fields that
 * mirror the form. loadFromPrefs fills fields and views from two preference files:
 * "sp_set_individual.txt" for the stored patient and "hk_yy_register.txt" for a selected document
 * type. readInputs copies the form back into the fields. validateInput, saveToPrefs and submit all
 * work from those fields, and submit sends the patient through ChangePwdRequest.savePatient with
 * the handler. Click and check handling live in separate listeners built with this activity.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.entity.SetPatientInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.request.ChangePwdRequest;

/**
 * 设置-查看患者页面
 */

public class SetSeePatientActivity extends BaseActivity {

	@Override
	protected void initView() {
	}

	RadioButton maleRadio;
	RadioButton femaleRadio;
	private Button saveButton;
	SharedPreferences registerPrefs;

	private EditText nameEdit;
	private EditText cardNumEdit;
	private View cardTypeLayout;
	private TextView cardTypeView;

	TextView birthDateView;
	/**
	 * When 1, loadFromPrefs takes the document type from the register preferences instead of the
	 * stored patient.
	 */
	int sourceFlag = 0;
	/** The patient's treatment cards (set by the see-doctor page). */
	public static int cardCount;

	private View birthdayLayout;

	/**
	 * Set to 1 when the selected document differs from the stored one.
	 */
	int certificateChanged = 0;

	long loadedCertificateId;

	String loadedCertificateName = "";

	private SharedPreferences editPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPageName("SZ1231");
		this.setContentView(R.layout.set_add_patient);
		// initViews must run first because loadFromPrefs needs the preference objects and views it
		// assigns. The readInputs that follows normalises the fields from the form. For example, a
		// stored sex of 3 checks the male radio, and patientSex then becomes 0.
		initViews();
		loadFromPrefs();
		readInputs();
		bindListeners();
	}

	final void saveToPrefs() {
		readInputs();
		// readInputs runs first so the saved values match the form. familyId and
		// parentFamilyMemberId are not on the form and are written back as loaded. commit() writes
		// synchronously.
		editPrefs.edit().putString("realUserName", realName)
				.putString("certificateNum", certificateNum)
				.putString("certificateName", certificateType)
				.putLong("certificateID", certificateId)
				.putLong("parentFamilyMemberId", parentFamilyMemberId)
				.putLong("familyId", familyId).putString("birthDate", birthDate)
				.putInt("sex", patientSex).commit();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the stored values, so unsaved typing in the form is replaced by what the
		// preferences hold.
		loadFromPrefs();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	private void loadFromPrefs() {
		// Any exception, such as a key stored under another type, stops filling partway, leaving
		// earlier views set and later ones untouched.
		try {

			loadedCertificateId = registerPrefs.getLong("certificateID", 0);

			loadedCertificateName = registerPrefs.getString("certificateName",
					"");

			// 获取存入SharedPreferences的键值
			realName = editPrefs.getString("realUserName", "");
			certificateNum = editPrefs.getString("certificateNum", "");
			certificateType = editPrefs.getString("certificateName", "");
			patientSex = editPrefs.getInt("sex", 3);
			certificateId = editPrefs.getLong("certificateID", 0);
			familyId = editPrefs.getLong("familyId", 0);
			birthDate = editPrefs.getString("birthDate", "");
			parentFamilyMemberId = editPrefs.getLong("parentFamilyMemberId", 0);

			// The loaded* fields keep a snapshot of the stored values, separate from the working
			// fields that readInputs overwrites.
			loadedRealName = editPrefs.getString("realUserName", "");
			loadedSex = editPrefs.getInt("sex", 3);
			loadedBirthDate = editPrefs.getString("birthDate", "");
			loadedCertificateType = editPrefs.getString("certificateName", "");
			loadedCertificateNum = editPrefs.getString("certificateNum", "");

			nameEdit.setText(realName);
			setTextById(R.id.topMenuTitle, realName);

			if (sourceFlag == 1) {
				if (certificateId == loadedCertificateId) {
					certificateId = loadedCertificateId;
					cardTypeView.setText(loadedCertificateName);
					cardNumEdit.setText(certificateNum);
				} else {
					certificateId = loadedCertificateId;
					certificateChanged = 1;
					cardTypeView.setText(loadedCertificateName);
					cardNumEdit.setText("");
				}
			} else {
				cardNumEdit.setText(certificateNum);
				cardTypeView.setText(certificateType);
			}

			birthDateView.setText(birthDate);
			// Any stored sex other than 1, including the default 3, checks male.
			if (patientSex != 1) {
				maleRadio.setChecked(true);
				femaleRadio.setChecked(false);
			} else {
				maleRadio.setChecked(false);
				femaleRadio.setChecked(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String loadedRealName;
	int loadedSex;
	String loadedBirthDate;
	String loadedCertificateType;
	String loadedCertificateNum;

	private void initViews() {
		this.showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore, "确定");
		setClickListener(R.id.btn_back);

		saveButton = (Button) findViewById(R.id.btnTopMore);
		maleRadio = (RadioButton) this.findViewById(R.id.rdo_male);
		femaleRadio = (RadioButton) this.findViewById(R.id.rdo_female);
		cardTypeLayout = this.findViewById(R.id.lay_cardType);
		nameEdit = (EditText) findViewById(R.id.et_userNmae);
		cardNumEdit = (EditText) findViewById(R.id.et_cardNum);
		cardTypeView = (TextView) findViewById(R.id.txt_cardType);
		birthDateView = (TextView) findViewById(R.id.txt_birthDate);
		birthdayLayout = this.findViewById(R.id.lay_birthday);

		registerPrefs = getSharedPreferences(
				"hk_yy_register.txt",
				Context.MODE_PRIVATE);
		editPrefs = getSharedPreferences("sp_set_individual.txt",
				Context.MODE_PRIVATE);
	}

	private void bindListeners() {
		saveButton.setOnClickListener(clickListener);
		birthdayLayout.setOnClickListener(clickListener);
		cardTypeLayout.setOnClickListener(clickListener);
		maleRadio.setOnCheckedChangeListener(checkedListener);
		femaleRadio.setOnCheckedChangeListener(checkedListener);
	}

	// 男、女单选按钮的选中处理
	private CompoundButton.OnCheckedChangeListener checkedListener = new SexCheckedChangeListener(this);

	// 确定、出生日期、证件类型的点击处理
	private View.OnClickListener clickListener = new SeePatientClickListener(this);

	/**
	 * Checks run in order and the first failure gives the toast. The birth date is optional, but a
	 * non-empty one must not be later than now. With a name, an empty birth date and no document
	 * type, the message is the missing-type one.
	 */
	final boolean validateInput() {

		readInputs();

		String errorMsg = null;
		if (TextUtils.isEmpty(realName)) {
			errorMsg = "请输入真实姓名";
		} else if (!TextUtils.isEmpty(birthDate)
				&& !DateUtils.isNotAfterNow(birthDate)) {
			errorMsg = "选择的时间不能大于当前时间";
		} else if (TextUtils.isEmpty(certificateType)) {
			errorMsg = "证件类型没有进行选择";
		} else if (TextUtils.isEmpty(certificateNum)) {
			errorMsg = "请输入证件号码";
		}

		if (errorMsg != null) {
			showToast(errorMsg);
		}

		return errorMsg == null;
	}

	String realName;
	String certificateNum;
	String certificateType;
	long certificateId;

	private long familyId;
	String birthDate;
	private long parentFamilyMemberId;
	int patientSex;

	private void readInputs() {
		realName = nameEdit.getText().toString().trim();
		certificateType = cardTypeView.getText().toString().trim();
		certificateNum = cardNumEdit.getText().toString().trim();
		birthDate = birthDateView.getText().toString().trim();

		// Sex is encoded as 0 for male and 1 for female.
		patientSex = maleRadio.isChecked() ? 0 : 1;
	}

	/**
	 * Works from the fields without calling readInputs, so they must already hold the form's
	 * values, as after validateInput.
	 */
	final void submit() {
		SetPatientInfo info = new SetPatientInfo();
		info.setUserID(this.userId);
		info.setFamilyID(this.familyId);
		info.setParentFamilyUserID(this.parentFamilyMemberId);

		info.setBirthDate(birthDate);
		info.setRealName(realName);
		info.setSex(patientSex);
		info.setCertificateId(this.certificateId);
		info.setCertificateNum(this.certificateNum);

		// The returned request is kept in pendingRequest, and the handler is passed along with
		// code 8005 and the page name.
		this.pendingRequest = ChangePwdRequest.savePatient(this, this.handler, 8005,
				info, "SZ1231");
	}

	private Handler handler = new SeePatientHandler(this);
}
