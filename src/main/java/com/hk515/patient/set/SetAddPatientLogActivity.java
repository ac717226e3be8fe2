/*
 * Form for one visit log entry: visit date, hospital, department, doctor, disease and advice. The
 * department name and ID come from the "hk_yy_dossier.txt" preferences. The visit date is saved to
 * the "findcity" preferences under "SeeDate" on each pause and restored on restart or instance
 * restore. Both preference files are cleared in onDestroy. Clicks go to AddPatientLogClickListener
 * and results to AddPatientLogHandler, both built with this activity. validate rereads the views
 * before checking them.
 */
package com.hk515.patient.set;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * 
 * 添加就诊日志
 *
 */
public class SetAddPatientLogActivity extends BaseActivity{
	@Override
	protected void initView() {
	}

	private Button	backButton;
	private Button	confirmButton;

	private View	seeDoctorDateLayout;
	private View	departmentLayout;
	TextView		seeDoctorDateText;
	private EditText hospitalNameInput;
	private TextView departmentText;
	private EditText doctorNameInput;
	private EditText diseaseInput;// 疾病
	private EditText doctorAdviceInput;// 医生建议

	/**
	 * These strings are refilled from the views by readInputs.
	 */
	String 			seeDate		;
	String 			hospitalName;
	/**
	 * Read from "departmentID" in the dossier preferences, 0 when absent.
	 */
	long		departmentId;
	String 			departmentName;
	String 			doctorName	;
	String 			disease		;
	String			doctorAdvice;
	

	
	boolean			resumed=false;	

	private SharedPreferences cityPrefs;		//findcity
	private SharedPreferences dossierPrefs;	//病历夹
	Handler handler = new AddPatientLogHandler(this);
	private View.OnClickListener clickListener = new AddPatientLogClickListener(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setPageName("SZ1130");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_addpatientlog);
		// 输入法弹出时平移窗口
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initViews();
		initListeners();
	}


	private void initViews() {
		setTextById(R.id.topMenuTitle,"添加就诊日志");
		showView(R.id.btnTopMore);
		setTextById(R.id.btnTopMore,"确定");

		backButton = (Button)findViewById(R.id.btn_back);
		confirmButton = (Button)findViewById(R.id.btnTopMore);
		seeDoctorDateLayout = findViewById(R.id.lay_SeeDactorDate);
		departmentLayout = findViewById(R.id.lay_DepartmentName);
		seeDoctorDateText = (TextView) findViewById(R.id.SeeDactorDate);
		hospitalNameInput = (EditText) findViewById(R.id.hospitalName);
		departmentText = (TextView) findViewById(R.id.DepartmentName);
		doctorNameInput = (EditText) findViewById(R.id.doctorName);
		diseaseInput = (EditText) findViewById(R.id.Disease);
		doctorAdviceInput = (EditText) findViewById(R.id.DoctorAdvice);
		
		// Opened once here, because onPause and restoreFromPrefs both use them.
		cityPrefs = getSharedPreferences("findcity",MODE_PRIVATE);
		dossierPrefs = this.getSharedPreferences("hk_yy_dossier.txt", MODE_PRIVATE);
	}


	private void initListeners() {
		
		backButton.setOnClickListener(clickListener);
		seeDoctorDateLayout.setOnClickListener(clickListener);
		departmentLayout.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		
	}

	/**
	 * 从本地获取数据
	 */
	private void restoreFromPrefs() {
		if(dossierPrefs.getString("departmentName","")!=null){
			departmentName = dossierPrefs.getString("departmentName","");
			
			
			// An empty department name shows the "请选择" placeholder instead.
			if(StringUtils.isNotEmpty(departmentName)){
				departmentText.setText(departmentName);
			}else {
				departmentText.setText("请选择");
			}
			
			
		}
		departmentId =  dossierPrefs.getLong("departmentID",0);
		if(cityPrefs.getString("SeeDate","")!=null){
			seeDate = cityPrefs.getString("SeeDate","");
			// Shown as stored, even when empty.
			seeDoctorDateText.setText(seeDate);
		}
	}
	
	
	/**
	 * Disease is checked first, so a missing disease gives the combined message even when the date
	 * is also missing. A date after now fails through DateUtils.isNotAfterNow.
	 */
	final boolean validate(){
		readInputs();
		String msg = null;
		if(TextUtils.isEmpty(disease)){
			msg = "请完善就诊时间和确诊疾病";
		}else if(TextUtils.isEmpty(seeDate)){
			msg = "请选择就诊时间";
		}else if(!DateUtils.isNotAfterNow(seeDate)){
			msg = "选择的时间不能大于当前时间";
		}
		if(msg != null){
			showToast(msg);
		}
		
		return msg==null;
	}
	private void readInputs() {
		seeDate =seeDoctorDateText.getText().toString().trim();
		hospitalName = hospitalNameInput.getText().toString().trim();
		// Taken from the label, so this can be the "请选择" placeholder.
		departmentName =departmentText.getText().toString().trim(); 
		doctorName  =doctorNameInput.getText().toString().trim();
		disease = diseaseInput.getText().toString().trim();
		doctorAdvice = doctorAdviceInput.getText().toString().trim();
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// The date label is read here so that "SeeDate" holds what the screen showed when it was
		// left.
		readInputs();
		cityPrefs.edit().putString("SeeDate", seeDate).commit();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		restoreFromPrefs();
		// Restores clickability of the advice field after a restart.
		doctorAdviceInput.setClickable(true);
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreFromPrefs();
		doctorAdviceInput.setClickable(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both files means the next log entry starts with no department or date.
		getSharedPreferences("findcity", MODE_PRIVATE).edit().clear().commit();
		getSharedPreferences("hk_yy_dossier.txt", MODE_PRIVATE).edit().clear().commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			applyExitAnimation();
			// Back is consumed. Every other key returns false without calling super.onKeyDown.
			return true;
		} else
			return false;
	}
	
	
}
