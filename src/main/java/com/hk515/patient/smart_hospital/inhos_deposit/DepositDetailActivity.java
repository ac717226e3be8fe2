/*
 * Shows one inpatient deposit order in one of two modes, chosen by the PAYED_DETAIL extra. Paid
 * mode hides the payment input and button, offers an inpatient-list function in the title bar, and
 * requests the paid order's detail. Unpaid mode keeps the amount input, remembers the record id
 * and title name, and requests the unpaid detail. Both modes post the shared selection from
 * SmartHospitalBaseActivity to the same endpoint and differ only in PaymentStatus and callback. A
 * pay tap hands the entered amount to PayServiceActivity.
 */
package com.hk515.patient.smart_hospital.inhos_deposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.EditTextUtil;
import com.hk515.common.IntentUtil;
import com.hk515.common.LoadingUtil;
import com.hk515.common.StringUtil;
import com.hk515.common.ToastUtil;
import com.hk515.entity.DepositInfo;
import com.hk515.http.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.PayServiceActivity;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;
import com.hk515.patient.smart_hospital.SysApplication;
import com.hk515.view.MineOptionBar;
import com.hk515.view.TitleBar;

import java.util.HashMap;

public class DepositDetailActivity extends BaseActivityNew implements View.OnClickListener, TitleBar.FunctionClickListener {
	/**
	 * False unless the launcher passes PAYED_DETAIL as true; onInitComplete reads it to choose the
	 * mode.
	 */
	private boolean payedDetail = false;

	/**
	 * Forwarded to InHosPayDetailActivity by onFunctionClick under ADMISSIONNUMBER and
	 * IN_HOSPITAL_NUMBER.
	 */
	String admissionNumber;
	String inHospitalNumber;
	MineOptionBar serialNumberBar, identityCardBar, patientNameBar, treatmentNumberBar, inHospitalIdBar,
			departmentBar, sickbedNumberBar, conditionBar, dateBar, sumBar;

	private RelativeLayout paymentLayout;
	private Button payButton;
	private EditText paymentEdit;
	private TitleBar titleBar;

	/**
	 * Set only in unpaid mode, from the DepositInfo extra, and forwarded to the payment screen; in
	 * paid mode both stay null.
	 */
	private String titleName;
	private String recordId;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_deposit);
		sumBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_sum);
		serialNumberBar = (MineOptionBar) findViewById(R.id.bar_serial_number);
		identityCardBar = (MineOptionBar) findViewById(R.id.bar_identity_card);
		patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
		treatmentNumberBar = (MineOptionBar) findViewById(R.id.bar_treatment_number);
		inHospitalIdBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_id);
		departmentBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_department);
		sickbedNumberBar = (MineOptionBar) findViewById(R.id.bar_sickbed_number);
		conditionBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_condition);
		dateBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_date);
		sumBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_sum);
		paymentLayout = (RelativeLayout) findViewById(R.id.rl_pay_money);
		payButton = (Button) findViewById(R.id.button_pay);
		paymentEdit = (EditText) findViewById(R.id.edit_pay_sum);
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		// 添加金额输入框监听
		addAmountWatcher(paymentEdit);
		EditTextUtil.configure(paymentEdit);

		// 将该页面加到堆栈
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onInitComplete() {
		titleBar.setFunctionClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			payedDetail = bundle.getBoolean("PAYED_DETAIL");
		}
		if (payedDetail) {
			/* 已补缴 */
			titleBar.setFunctionText("住院清单");
			titleBar.setTextTitle("住院押金补缴明细");
			conditionBar.setVisibility(View.GONE);
			// Paid mode relabels the sum and serial rows from string resources, while unpaid mode
			// gives the same two rows literal texts.
			sumBar.setLeftText(getResources().getString(R.string.in_hos_sum));
			serialNumberBar.setLeftText(getResources().getString(R.string.serial_number));
			paymentLayout.setVisibility(View.GONE);
			payButton.setVisibility(View.GONE);

			// Paid mode reads the record from DEPOSIT_PAYED, the key DepositRecordActivity uses;
			// unpaid mode reads DEPOSIT_UNPAY, the key HospitalizationDepositActivity uses.
			DepositInfo depositInfo = (DepositInfo) bundle.getSerializable("DEPOSIT_PAYED");

			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("UserId", SmartHospitalBaseActivity.userId2);
			postParams.put("FamilyId", SmartHospitalBaseActivity.selectedFamilyId);
			postParams.put("HospitalId", SmartHospitalBaseActivity.registerHospitalId);
			// PaymentStatus true is sent for a paid order; the unpaid branch sends false to the
			// same endpoint.
			postParams.put("PaymentStatus", true);
			postParams.put("RecordId", depositInfo.getRecordId());
			postParams.put("CardId", SmartHospitalBaseActivity.selectedCardId);

			LoadingUtil.showLoading(this);
			HttpClient.getInstance(this).request("SapientialHospitalForHC/GetHospitalizationOrderDetail", "", postParams, false, this,
					new DepositPayedCallback(this));
		}
		else {
			/* 未补缴 */
			sumBar.setLeftText("住院总费用");
			serialNumberBar.setLeftText("住院押金余额");

			HashMap<String, Object> postParams = new HashMap<String, Object>();
			postParams.put("UserId", SmartHospitalBaseActivity.userId2);
			postParams.put("FamilyId", SmartHospitalBaseActivity.selectedFamilyId);
			postParams.put("HospitalId", SmartHospitalBaseActivity.registerHospitalId);
			postParams.put("PaymentStatus", false);

			DepositInfo depositInfo = (DepositInfo) bundle.getSerializable("DEPOSIT_UNPAY");
			titleName = depositInfo.getTitleName();
			recordId = depositInfo.getRecordId();
			postParams.put("RecordId", recordId);
			postParams.put("CardId", SmartHospitalBaseActivity.selectedCardId);

			LoadingUtil.showLoading(this);
			HttpClient.getInstance(this).request("SapientialHospitalForHC/GetHospitalizationOrderDetail", "", postParams, false, this,
					new DepositUnpaidCallback(this));

			// The pay click listener is attached only in unpaid mode, the only mode where the
			// button stays visible.
			payButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Empty input shows a prompt. Otherwise the text is parsed as a double, and only a value
		// above zero opens payment: "0" or "0.00" gets the greater-than-zero prompt, while "12.5"
		// goes on.
		String money = paymentEdit.getText().toString();
		if (StringUtil.isEmpty(money)) {
			ToastUtil.show("请输入补缴金额！");
		}
		else if (Double.valueOf(money) > 0) {
			Intent mIntent = new Intent(this, PayServiceActivity.class);
			// PayServiceActivity receives PAY_TYPE 3, the entered text as PAY_PRICE, the record id
			// and the title name. The amount is passed as the original string, not as the parsed
			// double.
			mIntent.putExtra("PAY_TYPE", 3);
			mIntent.putExtra("PAY_PRICE", money);
			mIntent.putExtra("PAYMENT_RECORDID", recordId);
			mIntent.putExtra("TITLENAME", titleName);
			startActivity(mIntent);
			animateEnter();
		}
		else {
			ToastUtil.show("请输入大于0的金额！");
		}
	}

	@Override
	public void onFunctionClick() {
		Bundle bundle = new Bundle();
		bundle.putString("ADMISSIONNUMBER", admissionNumber);
		bundle.putString("IN_HOSPITAL_NUMBER", inHospitalNumber);
		IntentUtil.startActivity(this, InHosPayDetailActivity.class, bundle);
	}

	/**
	 * 添加缴费金额输入框监听器
	 * */
	public static void addAmountWatcher(EditText mEditText) {
		mEditText.addTextChangedListener(new AmountTextWatcher(mEditText));
	}

}
