/*
 * Shows the currently chosen patient and treatment card and opens a chooser screen for each.
 * onCreate turns the serialized card list from the launching intent into two parallel lists, then
 * finds views and wires listeners. onResume reads the saved choice from the shared preferences
 * file, falling back to the first list entry. onClick forwards the same intent, extras included,
 * to ChoicePatientActivity or ChoiceCardNumActivity, which read the same extra and the same
 * preferences file.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.entity.CardInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Left empty; this screen finds its views in initViews, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

	private Button confirmButton;
	private RelativeLayout cardLayout;
	private RelativeLayout patientLayout;
	private TextView patientNameText;
	private TextView cardNumText;
	/**
	 * The launching intent, kept so onClick can retarget it while the chooser screens still
	 * receive its cardInfoList extra.
	 */
	private Intent intent;
	// 将要显示的列表集合
	private List<String> patientNames = new ArrayList<String>();
	/**
	 * Parallel to patientNames: index i of both lists comes from the same CardInfo entry.
	 */
	private List<String> cardNums = new ArrayList<String>();
	// 当前选中的patientName和cardNum
	private String selectedPatientName;
	private String selectedCardNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_card);
		loadCardList();
		initViews();
		setListeners();
	}

	private void setListeners() {
		patientLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(new ConfirmCardClickListener(this));
	}

	/**
	 * 加载数据集
	 */
	private void loadCardList() {
		intent = getIntent();
		List<CardInfo> cardInfoList = (List<CardInfo>) intent.getSerializableExtra("cardInfoList");

		String patientName = null;
		String cardNum = null;

		for (int i = 0; i < cardInfoList.size(); i++) {
			patientName = cardInfoList.get(i).getMemberName();
			cardNum = cardInfoList.get(i).getTreatmentCardNum();
			patientNames.add(patientName);
			cardNums.add(cardNum);
		}

	}

	private void initViews() {
		setBackButton(R.id.btn_back);
		patientNameText = (TextView) findViewById(R.id.txt_patient_Name);
		cardNumText = (TextView) findViewById(R.id.medical_card_num);
		confirmButton = (Button) findViewById(R.id.btn_asure);
		patientLayout = (RelativeLayout) findViewById(R.id.patient);
		cardLayout = (RelativeLayout) findViewById(R.id.medical_card);
	}

	@Override
	protected void onResume() {
		// Runs every time the screen returns to the front, so a change to the saved keys made
		// while a chooser screen was open is shown here.
		super.onResume();
		// 读取已经保存的数据
		SharedPreferences perferences = getSharedPreferences("hk_select_patient_card", MODE_PRIVATE);
		// Saved choices take precedence. The first entry is only the default, and an empty list
		// has no default.
		selectedPatientName = perferences.getString("selectedPatientName", patientNames.isEmpty() ? null : patientNames.get(0));
		selectedCardNum = perferences.getString("selectedPatientCardNum", cardNums.isEmpty() ? null : cardNums.get(0));
		// 绑定控件
		patientNameText.setText(selectedPatientName);
		cardNumText.setText(selectedCardNum);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择就诊人页面
		case R.id.patient: {
			intent.setClass(this, ChoicePatientActivity.class);
			break;
		}
		// 选择就诊卡页面
		case R.id.medical_card:
			intent.setClass(this, ChoiceCardNumActivity.class);
			break;

		default:
			break;
		}
		// Starts whichever class the switch set; the intent's extras go along unchanged.
		startActivity(intent);
		playOpenAnimation();
	}

}
