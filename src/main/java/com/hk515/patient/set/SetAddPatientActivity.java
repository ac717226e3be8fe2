/*
 * Collects a new patient's name, birth date, sex, certificate type and number, and sends them with
 * the family member id from the launching intent through ChangePwdRequest.addPatient. The reply
 * goes to the handler under flag 8005. While the page is open, the form lives in the "addPatient"
 * preferences. onResume restores it into the views through loadPreferences, onPause reads the
 * views back and saves them, and onDestroy wipes the file. validate and submitPatient are not
 * called in this class, so checking before sending rests with their callers, and onStop releases
 * any request still pending.
 */
package com.hk515.patient.set;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.entity.SetPatientInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.util.ErrorMessages;
import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * 添加就诊人
 */
public class SetAddPatientActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	/**
	 * Both files are opened only in loadPreferences, so they stay null until the first onResume;
	 * onPause can use them because onResume always runs before it.
	 */
	SharedPreferences addPatientPrefs, registerPrefs;
	private Button backButton;
	private Button confirmButton;
	private EditText userNameInput;
	private EditText cardNumInput;
	private TextView cardTypeText;
	private View cardTypeLayout;
	private String userName;
	TextView birthDateText;
	private String birthDate;
	String cardType;
	/**
	 * Certificate type sent with the patient; 1 is handled as the ID card and is the default
	 * whenever fromState is not 1.
	 */
	long certificateId;
	/**
	 * Type read from the registration preferences; savePreferences stores this value, not
	 * certificateId, under "certificateID", so the next load compares the registered type against
	 * itself.
	 */
	long registerCertificateId;
	String certificateName = "";
	private View birthdayLayout;
	
	private String certificateNum;
	private View maleLayout;
	private View femaleLayout;
	SharedPreferences.Editor editor;
	RadioButton maleRadio;
	RadioButton femaleRadio;
	/**
	 * Sent as the parent family user id; 0 when the intent has no "FamilyMemberId" extra.
	 */
	private long familyMemberId;
	
	/**
	 * Only the value 1 makes loadPreferences restore the registered certificate; any other value
	 * resets the form to an ID card with an empty number.
	 */
	int fromState=0;
	private int patientSex;
	/**
	 * Set to 1 only when the stored type differs from the registered one; nothing in this class
	 * resets it.
	 */
	int certificateChanged = 0;			//证件状态改变标志
	
	/**
	 * True only between onResume and onPause.
	 */
	boolean resumed = false;
	private Handler handler = new AddPatientHandler(this);
	private View.OnClickListener clickListener = new AddPatientClickListener(this);
	private CompoundButton.OnCheckedChangeListener checkedListener = new SexCheckedListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_add_patient);
		setPageName("SZ1232");
		initViews();
		initListeners();
	}
	
	private void initViews() {
		setTextById(R.id.topMenuTitle, "添加就诊人");
		showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore, "确定");
		backButton = (Button)findViewById(R.id.btn_back);

		familyMemberId = getIntent().getLongExtra("FamilyMemberId", 0);

		confirmButton = (Button) findViewById(R.id.btnTopMore);
		maleRadio = (RadioButton) findViewById(R.id.rdo_male);
		femaleRadio = (RadioButton) findViewById(R.id.rdo_female);
		cardTypeLayout = findViewById(R.id.lay_cardType);
		userNameInput = (EditText) findViewById(R.id.et_userNmae);
		cardNumInput = (EditText) findViewById(R.id.et_cardNum);
		cardTypeText = (TextView) findViewById(R.id.txt_cardType);
		birthDateText = (TextView) findViewById(R.id.txt_birthDate);
		birthdayLayout = findViewById(R.id.lay_birthday);
		maleLayout = findViewById(R.id.ll_male);
		femaleLayout = findViewById(R.id.ll_female);
	}
	
	private void initListeners() {
		readInputs();
		backButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		birthdayLayout.setOnClickListener(clickListener);
		cardTypeLayout.setOnClickListener(clickListener);
		maleLayout.setOnClickListener(clickListener);
		femaleLayout.setOnClickListener(clickListener);
	    maleRadio.setOnCheckedChangeListener(checkedListener);
	    femaleRadio.setOnCheckedChangeListener(checkedListener);
		
	}

	/**
	 * Sets both radios so exactly one is checked, since readInputs derives sex from maleRadio
	 * alone.
	 */
	final void selectFemale() {
		maleRadio.setChecked(false);
		femaleRadio.setChecked(true);

	}

	final void selectMale() {
		maleRadio.setChecked(true);
		femaleRadio.setChecked(false);
	}

	/**
	 * Re-reads the views and stops at the first failing rule: empty name, placeholder birth date,
	 * birth date after now, empty card type, then empty number. An empty birth date passes both
	 * date checks. Example: a filled name with the birth date placeholder gives
	 * BIRTH_DATE_NOT_SELECTED and returns false without checking the card fields.
	 */
	final boolean validate(){
		readInputs();
		String msg = null;
		if(TextUtils.isEmpty(userName)){
			msg = ErrorMessages.USER_NAME_EMPTY;
		}else if(!TextUtils.isEmpty(birthDate)&& birthDate.equals("请选择")){
            msg = ErrorMessages.BIRTH_DATE_NOT_SELECTED;
		}else if(!TextUtils.isEmpty(birthDate)&& !(DateUtils.isNotAfterNow(birthDate))){
			msg = ErrorMessages.BIRTH_DATE_AFTER_NOW;
		}else if(TextUtils.isEmpty(cardType)){
            msg = ErrorMessages.CARD_TYPE_EMPTY;
		}else if(TextUtils.isEmpty(certificateNum)){
			msg = ErrorMessages.CARD_NUM_EMPTY;
		}

		if(msg != null){
			showToast(msg);
		}

		return msg==null;
	}

	private void readInputs() {
		userName = userNameInput.getText().toString().trim();
		cardType = cardTypeText.getText().toString().trim();
		certificateNum = cardNumInput.getText().toString().trim();
		birthDate = birthDateText.getText().toString().trim();
		// 0 when male is checked and 1 otherwise, so a pair with neither checked also reads as
		// female.
		patientSex=(maleRadio.isChecked()?0:1);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		savePreferences();	//临时保存
		
	}
	private void savePreferences() {
		readInputs();
		// commit writes synchronously, so the draft is stored before onPause returns.
		addPatientPrefs.edit().putString("realUserName", userName).putString("certificateNum", certificateNum).putString("certificateName", certificateName)
		.putLong("certificateID", registerCertificateId).putString("birthDate", birthDate).putInt("sex", patientSex).commit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		loadPreferences();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	/**
	 * Called on every resume, so returning to the page overwrites the views with the stored draft.
	 */
	private void loadPreferences() {
		registerPrefs = getSharedPreferences("hk_yy_register.txt",
				MODE_PRIVATE);
		addPatientPrefs = getSharedPreferences("addPatient",
				MODE_PRIVATE);
		
		//注册页面数据
		registerCertificateId = registerPrefs.getLong("certificateID", 0);		//证件ID
		certificateName = registerPrefs.getString("certificateName","");		//证件名称
		
		//添加就诊人信息
		userName = addPatientPrefs.getString("realUserName", "");
		certificateNum = addPatientPrefs.getString("certificateNum", "");
		patientSex = addPatientPrefs.getInt("sex",0);
		certificateId = addPatientPrefs.getLong("certificateID", 0);			//SharedPreference获取Long类型时默认会是0
		birthDate = addPatientPrefs.getString("birthDate", "");
		
		userNameInput.setText(userName);
		// With no stored date the view shows the placeholder, which validate rejects as not
		// selected.
		if(StringUtils.isNotEmpty(birthDate)){
			birthDateText.setText(birthDate);
		}else{
			birthDateText.setText("请选择");
		}
		
		// Example: registered type 3 with stored type 3 keeps the saved number. A stored 0
		// (nothing saved) against registered 3 switches to 3, sets certificateChanged and clears
		// the number.
		if(fromState==1){
			if(certificateId == registerCertificateId){ 	//选择的证件类型是注册的证件类型
				cardTypeText.setText(certificateName);
				cardNumInput.setText(certificateNum);
			}else{		//选择的证件类型不是注册的证件类型
				certificateId = registerCertificateId;
				certificateChanged = 1;
				cardTypeText.setText(certificateName);
				cardNumInput.setText("");
			}
			// Runs after the branch above, so a registered ID card shows the saved number and the
			// ID card label even when that branch cleared them.
			if(certificateId==1){		//注册使用身份证
				cardNumInput.setText(certificateNum);
				cardTypeText.setText("身份证");
			}
			
		}else{
			
			certificateId = 1;	//默认为身份证
			cardNumInput.setText("");
			cardTypeText.setText("身份证");
		}
		// Any stored code other than 1, including the default 0, selects male.
		if(patientSex!=1){		//sex默认为男性
			selectMale();
		}else{
			selectFemale();
		}
	}

	/**
	 * Sends the fields exactly as the last readInputs left them, so a read such as validate must
	 * come first or stale values go out; the request is kept in pendingRequest so onStop can
	 * release it.
	 */
	final void submitPatient() {
		SetPatientInfo info = new SetPatientInfo();
		info.setUserID(userId);
		info.setBirthDate(birthDate);
		info.setRealName(userName);
		info.setSex(patientSex);
		info.setCertificateId(certificateId);
		info.setCertificateNum(certificateNum);
		info.setParentFamilyUserID(familyMemberId);
		pendingRequest=ChangePwdRequest.addPatient(this, handler, 8005, info,
				"SZ1232");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键
		// The page finishes before its exit animation starts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			applyExitAnimation();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the file is cleared here, the draft survives only pauses and stops of this
		// instance, not a fresh visit; the reference is still null if onResume never ran.
		if (addPatientPrefs != null) {
			addPatientPrefs.edit().clear().commit();
		}		
	}
}
