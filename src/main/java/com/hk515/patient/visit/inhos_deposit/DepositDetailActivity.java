/*
 * Shows one hospitalization deposit top-up and, in make-payment mode, lets the user pay a further
 * amount toward it. initView binds the views and attaches an amount watcher to the input. initData
 * reads the DepositInfo and status extras, sets the page code and title, and posts a query. The
 * query is built from the deposit's payment id plus the patient, hospital and card statics on
 * SmartHospitalBaseActivity, and DepositDetailCallback handles the reply. The pay button checks
 * the typed amount and hands a PayInfo to PayServiceActivity, while the title bar's function
 * button opens InHosPayDetailActivity. initData dereferences titleBar and payButton, so it depends
 * on initView having run first.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.DepositInfo;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.activity.pay.PayServiceActivity;

import java.math.BigDecimal;
import java.util.HashMap;

/** 住院押金补缴详情页 */
public class DepositDetailActivity extends BaseActivity implements View.OnClickListener, TitleBar.OnFunctionClickListener{

	/**
	 * Extra key for the int mode: 0 selects make-payment mode and any other value selects detail
	 * mode. HospitalizationDepositActivity sends 0 and DepositRecordActivity sends 1.
	 */
	public static String paymentStatusKey = "PAYMENT_STATUS";
	/**
	 * Extra key for the serialized DepositInfo whose payment id keys both the detail query and the
	 * later payment.
	 */
	public static String depositInfoKey = "DEPOSIT_INFO";

	TitleBar titleBar;
	MineOptionBar serialNumberBar; // 流水号
	MineOptionBar identityCardBar; // 身份证号
	MineOptionBar patientNameBar; // 患者姓名
	MineOptionBar treatmentNumberBar; // 就诊号
	MineOptionBar inHospitalIdBar; // 住院号
	MineOptionBar departmentBar; // 住院科室
	MineOptionBar sickbedNumberBar; // 病床号
	MineOptionBar conditionBar; // 住院状态
	MineOptionBar admissionDateBar; // 入院日期
	MineOptionBar inHospitalSumBar; // 住院押金总计
	RelativeLayout payMoneyLayout; // 支付金额
	Button payButton; // 支付按钮

	private Bundle intentExtras;

	/**
	 * Copied from the DepositInfo in initData, sent with the query, and reused as the PayInfo
	 * order id in onClick.
	 */
	private String hospitalizationDepositPaymentId; // 住院押金补缴id
	private EditText paySumEdit;

	/**
	 * These three values are forwarded by onFunctionClick under the keys that
	 * InHosPayDetailActivity.initData reads back.
	 */
	String admissionNumber;
	String inHospitalNumber;
	String hospitalizationId;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_deposit);
		inHospitalSumBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_sum);
		serialNumberBar = (MineOptionBar) findViewById(R.id.bar_serial_number);
		identityCardBar = (MineOptionBar) findViewById(R.id.bar_identity_card);
		patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
		treatmentNumberBar = (MineOptionBar) findViewById(R.id.bar_treatment_number);
		inHospitalIdBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_id);
		departmentBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_department);
		sickbedNumberBar = (MineOptionBar) findViewById(R.id.bar_sickbed_number);
		conditionBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_condition);
		admissionDateBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_date);
		inHospitalSumBar = (MineOptionBar) findViewById(R.id.bar_in_hospital_sum);
		payMoneyLayout = (RelativeLayout) findViewById(R.id.rl_pay_money);
		payButton = (Button) findViewById(R.id.button_pay);
		paySumEdit = (EditText) findViewById(R.id.edit_pay_sum);
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		bindAmountWatcher(paySumEdit);
	}

	@Override
	public void initData() {

		titleBar.setFunctionClickListener(this);
		// Without extras nothing is requested and the pay button gets no click listener.
		intentExtras = getIntent().getExtras();
		if(intentExtras != null){
			DepositInfo spi = (DepositInfo) intentExtras
					.getSerializable(depositInfoKey);
			// Bundle.getInt yields 0 for a missing key, so an absent status falls into
			// make-payment mode.
			int paymentStatus = intentExtras.getInt(paymentStatusKey);
			// Status 0 gives page code ZYYJ1200 and the top-up title; any other value, such as 1
			// from the record list, gives ZYYJ1300 and the detail title.
			setPageCode(paymentStatus == 0 ? "ZYYJ1200" : "ZYYJ1300");
			titleBar.setTextTitle(paymentStatus == 0 ? "住院押金补缴" : "住院押金补缴明细");

			LoadingUtils.showLoading(this);

			HashMap<String, Object> map = new HashMap<String, Object>();
			hospitalizationDepositPaymentId = spi.getHospitalizationDepositPaymentId();
			map.put("HospitalizationDepositPaymentId", hospitalizationDepositPaymentId);
			map.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
			map.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
			map.put("MedicalCardNumber", SmartHospitalBaseActivity.selectedCardName);
			map.put("MedicalCardType", SmartHospitalBaseActivity.selectedCardType);
			map.put("UserId", SmartHospitalBaseActivity.userId);
			map.put("CardId", SmartHospitalBaseActivity.selectedCardId);
			map.put("PaymentStatus", paymentStatus);
			// DepositDetailCallback receives the same status value that went into the request map.
			HttpClient
					.getInstance(this)
					.request("Treating/GetHospitalizationDepositPaymentInfo", true, map, true, this, new DepositDetailCallback(this, paymentStatus));
			// The listener is registered only here, so onClick can run only after the payment id
			// has been set.
			payButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		String sumStr = paySumEdit.getText().toString();
		BigDecimal moneySum = null;
		// Any unparsable text, including an empty string, falls back to zero instead of throwing.
		try {
			moneySum = new BigDecimal(sumStr);
		} catch (Exception e) {
			moneySum = new BigDecimal("0");
		}
		// Emptiness is tested first, so blank input gets the enter-amount message rather than the
		// greater-than-zero one.
		if(StringUtils.isEmpty(sumStr)){
			ToastUtils.showToast("请输入补缴金额");
		}else if(moneySum.compareTo(new BigDecimal("0")) == 0){
			ToastUtils.showToast("请输入大于0的补缴金额");
		}else{
			PayInfo payInfo = new PayInfo();
			payInfo.setAppointmentOrderId(hospitalizationDepositPaymentId);
			// The price is parsed from the raw text, which reaches here only after parsing as a
			// non-zero BigDecimal; "12.50" gives 12.5.
			payInfo.setPrice(Double.parseDouble(sumStr));
			payInfo.setCardId(SmartHospitalBaseActivity.selectedCardId);
			payInfo.setHospitalId(SmartHospitalBaseActivity.selectedHospitalId);
			payInfo.setPatientID(SmartHospitalBaseActivity.selectedPatientId);
			payInfo.setUserId(SmartHospitalBaseActivity.userId);
			payInfo.setServiceType(5);
			Bundle bundle = new Bundle();
			bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
			IntentUtils.startActivityWithExtras(this, PayServiceActivity.class, bundle);
		}
	}
	
	public static void bindAmountWatcher(final EditText amountEdit) {
		amountEdit.addTextChangedListener(new AmountTextWatcher(amountEdit));
	}

	/**
	 * Opens the fee list with the three identifier fields, carrying whatever values they hold at
	 * the moment of the click.
	 */
	@Override
	public void onFunctionClick() {
		Bundle b = new Bundle();
		b.putString("INHOSPITAL_NUMBER", inHospitalNumber);
		b.putString("ADMISSION_NUMBER", admissionNumber);
		b.putString("HOSPITALIZATION_ID", hospitalizationId);
		IntentUtils.startActivityWithExtras(this ,InHosPayDetailActivity.class, b);
	}
}
