/*
 * Form for adding a treatment card to a family member: the user picks a hospital and a card type
 * on SetSeeDoctorFromActivity, types a card number and submits. bindListeners hands one Intent
 * instance to both row listeners. Picker results arrive in onActivityResult, which updates the
 * hospital and card-type fields and clears data that no longer matches. submitCard posts the
 * family id from the launching intent together with hospitalId, cardType and the trimmed number,
 * and keeps the request in pendingRequest.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.net.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

import java.util.HashMap;

public class SetAddSeeDoctorActivity extends BaseActivity {
	@Override
	protected void initView() {
	}


	private Button saveButton;
	private View seeDoctorFormView;
	private View hospitalView;
	EditText cardNumberEdit;
	private TextView hospitalText;
	private TextView seeDoctorFormText;

	/**
	 * Constants matched against the result code in onActivityResult: 1 for a hospital pick, 2 for
	 * a card-type pick.
	 */
	private final int hospitalRequestCode = 1;
	private final int cardTypeRequestCode = 2;

	/**
	 * Set true once a pick arrives; cardTypeSelected drops back to false whenever a hospital with
	 * a different name is chosen.
	 */
	boolean hospitalSelected = false;
	boolean cardTypeSelected = false;
	String hospitalId = "";
	private String cardType = "";
	/**
	 * Name of the last chosen hospital, compared with each new hospital result; it starts empty,
	 * so a first pick with a non-empty name takes the clearing branch.
	 */
	private String hospitalName = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_addseedoctor);

		initViews();
		bindListeners();

	}

	public void initViews() {
		setTextById(R.id.topMenuTitle, "添加就诊卡");
		setTextById(R.id.btnTopMore, "确定");
		showView(R.id.btnTopMore);
		setClickListener(R.id.btn_back);

		saveButton = (Button)findViewById(R.id.btnTopMore);
		seeDoctorFormView = findViewById(R.id.rl_seedoctorform);
		hospitalView = findViewById(R.id.rl_hospital);
		cardNumberEdit = (EditText)findViewById(R.id.et_cd);
		hospitalText = (TextView)findViewById(R.id.txt_hospital);
		seeDoctorFormText = (TextView)findViewById(R.id.txt_seedoctorform);

	}

	public void bindListeners() {
		// Both listeners receive this same Intent object rather than separate ones.
		final Intent intent = new Intent(getApplicationContext(), SetSeeDoctorFromActivity.class);
		
		seeDoctorFormView.setOnClickListener(new SeeDoctorFormClickListener(this, intent));
			
		hospitalView.setOnClickListener(new HospitalClickListener(this, intent)); 
			

		saveButton.setOnClickListener(new SaveButtonListener(this));
	}

	final void submitCard() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A missing FamilyId extra is sent as 0.
		params.put("FamilyMemberId", getIntent().getLongExtra("FamilyId", 0L));
		params.put("HospitalId", hospitalId);
		params.put("CardType", cardType); // 类型部分.
		params.put("CardNum", cardNumberEdit.getText().toString().trim());

		pendingRequest = HttpClient.getInstance(this).post("FamilyMember/AddTreatmentCard", "",
				params, new SubmitCardCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The switch reads resultCode, so the picker must finish with 1 or 2 as its result code
		// for a branch to run; any other code leaves the form unchanged.
		switch (resultCode) {
		case hospitalRequestCode:  //选择医院返回为1，选择就诊卡类型返回为2
			hospitalText.setText(data.getStringExtra("YY_FROM"));
			hospitalId = data.getStringExtra("Type_Id");
			hospitalSelected = true;
			if (!hospitalName.equals(data.getStringExtra("YY_FROM"))) {  //若原来所选医院和现在所选不同，则需输入新的就诊卡，清空原数据
				hospitalName = data.getStringExtra("YY_FROM");
				cardTypeSelected = false;
				cardType = "";
				seeDoctorFormText.setText("");
				cardNumberEdit.setText("");
			}
			break;
		case cardTypeRequestCode:
			if (!cardType.equals(data.getStringExtra("Type_Id"))) {  //若选择的就诊卡类型和原数据不同，清空卡号
				cardNumberEdit.setText("");
			}
			seeDoctorFormText.setText(data.getStringExtra("JZK_FROM"));
			// cardType is overwritten only after the comparison above, which needs the previous
			// value to decide whether to clear the number.
			cardType = data.getStringExtra("Type_Id");
			cardTypeSelected = true;
			break;
		default:
			break;
		}

	}
}
