/*
 * Displays the details of one outpatient payment order and opens its item breakdown. The order
 * arrives as a serialized PaymentInfo under "PAYMENT_INFO". initLayout binds the nine info bars
 * and the detail button, and onInitComplete fills those bars from the PaymentInfo. onClick
 * repackages the record id, status, total amount and title into the extras that
 * OutpatientDetailActivity reads.
 */
package com.hk515.patient.smart_hospital.outpatient_payment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.IntentUtil;
import com.hk515.entity.PaymentInfo;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.SysApplication;
import com.hk515.view.MineOptionBar;

import java.text.DecimalFormat;

public class OutpatientInformationActivity extends BaseActivityNew implements View.OnClickListener {

	private MineOptionBar patientNameBar;
	private MineOptionBar identityBar;
	private MineOptionBar treatmentCardBar;
	private MineOptionBar orderNumberBar;
	private MineOptionBar checkNameBar;
	private MineOptionBar doctorBar;
	private MineOptionBar healthMoneyBar;
	private MineOptionBar selfMoneyBar;
	private MineOptionBar sumMoneyBar;
	private Button detailButton;

	/**
	 * Set only in onInitComplete when extras are present; while it stays null, onClick does
	 * nothing.
	 */
	private PaymentInfo paymentInfo;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_payment_infomation);
		detailButton = (Button) findViewById(R.id.button_detail);
		detailButton.setOnClickListener(this);
		
		patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
		identityBar = (MineOptionBar) findViewById(R.id.bar_identity_card_number);
		treatmentCardBar = (MineOptionBar) findViewById(R.id.bar_treatment_card_number);
		orderNumberBar = (MineOptionBar) findViewById(R.id.bar_order_number);
		checkNameBar = (MineOptionBar) findViewById(R.id.bar_check_name);
		doctorBar = (MineOptionBar) findViewById(R.id.bar_doctor_name);
		healthMoneyBar = (MineOptionBar) findViewById(R.id.bar_health_money);
		selfMoneyBar = (MineOptionBar) findViewById(R.id.bar_self_money);
		sumMoneyBar = (MineOptionBar) findViewById(R.id.bar_sum_money);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onInitComplete() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			paymentInfo = (PaymentInfo) bundle.getSerializable("PAYMENT_INFO");
			String value = paymentInfo.getPatientSex();
			String sex;
			// "0" is shown as 男; any other value, including an empty one, is shown as 女.
			if (value.equals("0")) {
				sex = "男";
			}
			else {
				sex = "女";
			}
			// Joins name, sex and age with commas, e.g. "Name,男,30".
			patientNameBar.setRightText(paymentInfo.getPatientName() + "," + sex + "," + paymentInfo.getPatientAge());
			identityBar.setRightText(paymentInfo.getPatientIdentifierNumber());
			treatmentCardBar.setRightText(paymentInfo.getPatientCardNumber());
			orderNumberBar.setRightText(paymentInfo.getHospitalOrderNumber());
			checkNameBar.setRightText(paymentInfo.getDepartmentName());
			doctorBar.setRightText(paymentInfo.getDoctorName());
			String healthMoney = paymentInfo.getMedicareAmount();
			// "#.00" drops the leading zero, so 0.5 formats as ".50"; the check below turns that
			// into "0.50". An empty or non-numeric amount is shown as it came.
			DecimalFormat decimalFormat = new DecimalFormat("#.00");
			String healthMoneyText;
			try {
				healthMoneyText = decimalFormat.format(Double.valueOf(healthMoney));
			} catch (NumberFormatException e) {
				healthMoneyText = healthMoney;
			}
			if (healthMoneyText.startsWith(".")) {
				healthMoneyText = "0" + healthMoneyText;
			}
			healthMoneyBar.setRightText("￥" + healthMoneyText);
			// Own-expense and total amounts are shown unformatted, unlike the medicare amount
			// above.
			selfMoneyBar.setRightText("￥" + paymentInfo.getOwnExpenseAmount());
			sumMoneyBar.setRightText("￥" + paymentInfo.getTotalAmount());
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		if (paymentInfo != null) {
			bundle.putString("RECORD_ID",paymentInfo.getRecordId());
			bundle.putString("PAYMENT_STATUS",paymentInfo.getPaymentStatus());
			// The total amount becomes PAYMENT_PRICE, which the detail screen both shows and
			// forwards as the amount to pay.
			bundle.putString("PAYMENT_PRICE",paymentInfo.getTotalAmount());
			bundle.putString("TITLENAME",paymentInfo.getTitleName());
			IntentUtil.startActivity(OutpatientInformationActivity.this, OutpatientDetailActivity.class, bundle);
		}
	}


}
