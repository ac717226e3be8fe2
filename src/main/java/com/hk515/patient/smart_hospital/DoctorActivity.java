/*
 * Shows one doctor's profile and the question and registration or consultation actions. initViews
 * copies the doctor's id and name from the intent into one shared RequestInfo. It also uses
 * requestDoctorType to set the page code and the doctor and service types. Each onResume sets the
 * patient id and reloads the doctor through BespeakRequests, and replies arrive on DoctorHandler.
 * openOrder starts an order with the loaded doctor, and showQuestionPopup opens a full-screen
 * input popup. onStop releases pending requests.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.BespeakRequests;
import com.hk515.patient.remote_doctor.OrderActivity;

public class DoctorActivity extends BaseActivity {

    @Override
    protected void initView() {
    }
	DoctorInfo doctor;

	ImageView doctorImage;

	TextView gradeView;

	TextView managePeopleView;

	TextView titleView;

	TextView departmentView;

	TextView hospitalView;

	TextView goodAtDossierView;

	TextView servicePriceView;

	/**
	 * One RequestInfo built in onCreate and reused for every load: initViews fills the doctor
	 * fields once and onResume refreshes the patient id.
	 */
	RequestInfo request;

	View gradeLayout;

	private View goodAtDossierLayout;

	private View servicePriceLayout;

	Button regAndQuestionButton;

 
	Button questionButton;

	PopupWindow questionPopup;

	boolean resumed = false;

	private String viewUiCode = "";

	boolean needRefresh = true;

	int requestDoctorType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor);
		// Must exist before initViews, which writes intent values into it.
		request = new RequestInfo();
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// userId is read again on every resume, so a changed value goes into the next load.
		request.setPatientUserID(userId);
		loadDoctorInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	/**
	 * Runs on every resume: sets reply code 4001, shows the loading indicator and keeps the
	 * DoctorInfo returned by requestDoctorInfo; the reply is handled by handler.
	 */
	final void loadDoctorInfo() {
		needRefresh = true;
		request.setHandler_flag(4001);
		ActivityUtils.showLoading(this);
		doctor = BespeakRequests.requestDoctorInfo(this, request, handler);
	}

	final void requireLogin() {
		ActivityUtils.requestLogin(this,
				new DoctorLoginCallback(this));
	}

	/**
	 * Created at construction, so it is ready before the first onResume load.
	 */
	Handler handler = new DoctorHandler(this);

	private void initViews() {
		Intent intent = getIntent();
		requestDoctorType = intent.getIntExtra("requestDoctorType", 0);
		request.setDoctorUserID(intent.getLongExtra("doctorID", 0));
		request.setDoctorName(intent.getStringExtra("doctorName"));
		request.setRegisterDoctorID(intent.getLongExtra("registerDoctorID", 0));
		// Defaults to 1 when the extra is absent.
		request.setSendValidateSource(intent.getIntExtra("sendValidateSource", 1));
		setClickListener(R.id.btn_back);
		if (StringUtils.isNotEmpty(request.getDoctorName()))
			setTextById(R.id.topMenuTitle, request.getDoctorName());
		doctorImage = (ImageView) findViewById(R.id.img_doc);
		gradeView = (TextView) findViewById(R.id.txt_grade);
		managePeopleView = (TextView) findViewById(R.id.txt_managePeople);
		titleView = (TextView) findViewById(R.id.txt_title);
		departmentView = (TextView) findViewById(R.id.txt_department);
		hospitalView = (TextView) findViewById(R.id.txt_hospital);
		goodAtDossierView = (TextView) findViewById(R.id.txt_goodAtDossier);
		servicePriceView = (TextView) findViewById(R.id.txt_servicePrice);
		gradeLayout = findViewById(R.id.rl_grade); 
		goodAtDossierLayout = findViewById(R.id.rl_goodAtDossier);
		servicePriceLayout = findViewById(R.id.rl_servicePrice);
		questionButton = (Button) findViewById(R.id.btn_question);
		regAndQuestionButton = (Button) findViewById(R.id.btn_regAndQuestion);
		// Type 1: page YCYS1700, price row shown, doctor type 2, service 1. Type 0: button text
		// set to "挂号", doctor type 1, service 0. Type 2: doctor type 2, service 2. Any other value
		// leaves viewUiCode "" and the types unset.
		if (requestDoctorType == 1) {
			viewUiCode = "YCYS1700";
			setPageName(viewUiCode);
			servicePriceLayout.setVisibility(View.VISIBLE);
			request.setDoctorType(2);
			request.setDoctorServiceType(1);
		} else if (requestDoctorType == 0) {
			viewUiCode = "ZHYY1400";
			setPageName(viewUiCode);
			regAndQuestionButton.setText("挂号");
			request.setDoctorType(1);
			request.setDoctorServiceType(0);
		} else if (requestDoctorType == 2) {
			viewUiCode = "ZHYY1400";
			setPageName(viewUiCode);
			request.setDoctorType(2);
			request.setDoctorServiceType(2);
		}
		request.setViewUICode(viewUiCode);
	}

	private void bindListeners() {
		goodAtDossierLayout.setOnClickListener(new GoodAtDossierClickListener(this));

		questionButton.setOnClickListener(new QuestionClickListener(this));

		regAndQuestionButton.setOnClickListener(new RegAndQuestionClickListener(this));
	}

	/**
	 * Needs doctor to be non-null, since its icon URL is read; the id and name come from request,
	 * not from the loaded doctor.
	 */
	void openOrder(int serviceType) {
		Intent intent = new Intent(DoctorActivity.this, OrderActivity.class);
		intent.putExtra("doctorID", request.getDoctorUserID());
		intent.putExtra("doctorName", request.getDoctorName());
		intent.putExtra("doctorIconUrl", doctor.getDoctorIconUrl());
		intent.putExtra("serviceType", serviceType);
		startActivity(intent);
		applyEnterAnimation();
	}

	/**
	 * The popup and its listeners are built on the first call and reused. Its settings are
	 * reapplied on each show, and -1 by -1 is MATCH_PARENT, so it fills the screen.
	 */
	final void showQuestionPopup() {
		if (questionPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.validator_question, null);
			questionPopup = new PopupWindow(layout, -1, -1);
			final EditText editText = (EditText) layout
					.findViewById(R.id.et_search);
			Button okButton = (Button) layout.findViewById(R.id.btn_ok);
			Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
			okButton.setOnClickListener(new QuestionOkClickListener(this,
					editText));
			cancelButton.setOnClickListener(new QuestionCancelClickListener(this));
		}
		questionPopup.setFocusable(true);
		questionPopup.setOutsideTouchable(true);
		// A background drawable is set so outside touches can dismiss the popup; this one is a
		// translucent dark overlay.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		questionPopup.setBackgroundDrawable(dw);
		questionPopup.setAnimationStyle(android.R.style.Animation_Toast);
		// Lets the soft keyboard open for the EditText and resizes the popup around it.
		questionPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		questionPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		questionPopup.showAtLocation(questionButton, Gravity.CENTER, 0, 0);
	}
}
