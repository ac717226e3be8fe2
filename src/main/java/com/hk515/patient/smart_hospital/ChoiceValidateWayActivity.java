/*
 * Collects a certificate number and type as the validation step before fetching a lab report or an
 * electronic medical record. The "flag" extra sets the title. onResume reloads the chosen type
 * from the "tempfile" preferences, and validateInput checks the input before the confirm listener
 * continues.
 */
package com.hk515.patient.smart_hospital;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.util.ErrorMessages;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class ChoiceValidateWayActivity extends BaseActivity {

    @Override
    protected void initView() {
    }
	private RelativeLayout choiceLayout;
	private TextView choiceEditText;
	private TextView wayNameView;
	private Button confirmButton;
	/**
	 * Screen mode from the intent: 3 gives the lab-report title and prompt, 5 the medical-record
	 * ones, and any other value keeps the layout's text.
	 */
	int flag;
	long hospitalId;
	String inputText;
	long certificateId;
	private String certificateName;
	private SharedPreferences tempPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_validate_way);
		initViews();
		bindListeners();
	}

	private void initViews() {
		flag = getIntent().getIntExtra("flag", 0);
		hospitalId = getIntent().getLongExtra("hospitalId", 0);

		if (flag == 3) {
			setTextById(R.id.topMenuTitle, "取检验报告");
			setTextById(R.id.choice_way, "请选择取报告验证方式");
		} else if (flag == 5) {
			this.setTextById(R.id.topMenuTitle, "电子病历");
			this.setTextById(R.id.choice_way, "请选择电子病历验证方式");
		}

		setTextById(R.id.btnTopMore, "确定");
		setClickListener(R.id.btn_back);

		showView(R.id.btnTopMore);
		confirmButton = (Button) findViewById(R.id.btnTopMore);
		choiceLayout = (RelativeLayout) findViewById(R.id.choice_lay);
		wayNameView = (TextView) findViewById(R.id.choice_wayname);
		choiceEditText = (TextView) findViewById(R.id.choice_et);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume rather than once, so a type saved to this file by another screen
		// shows on return; with nothing saved the type is the ID card with id 0.
		tempPrefs = getSharedPreferences("tempfile", MODE_PRIVATE);
		certificateName = tempPrefs.getString("certificateName", "身份证");
		certificateId = tempPrefs.getLong("certificateID", 0);
		wayNameView.setText(certificateName);
	}

	/**
	 * True only when the trimmed number is non-empty and a type name is set; the number is checked
	 * first, so with both empty only its message is toasted. Stores the trimmed text in inputText.
	 */
	final boolean validateInput() {
		inputText = choiceEditText.getText().toString().trim();
		String hint = null;
		if (TextUtils.isEmpty(inputText)) {
			hint = ErrorMessages.EMPTY_CERTIFICATE_NUMBER;
		} else if (TextUtils.isEmpty(certificateName)) {
			hint = ErrorMessages.EMPTY_CERTIFICATE_TYPE;
		}

		if (hint != null) {
			showToast(hint);
		}

		return hint == null;
	}

	private void bindListeners() {
		choiceLayout.setOnClickListener(new ValidateWayLayoutClickListener(this));
		confirmButton.setOnClickListener(new ValidateWayConfirmClickListener(this));

	}
}
