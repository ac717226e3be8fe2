/*
 * Shows a confirmation page for one clinic payment before it goes on to the detail page. initView
 * binds the views and initData then uses them, so initView must run first. initData reads the
 * payment id and status from the extras, shows or hides the insurance rows and requests the
 * payment info. The success callback fills every row and stores the amount due. onClick passes the
 * same extras, plus that amount, to OutpatientDetailActivity only after the amount has arrived.
 */
package com.hk515.patient.visit.outpatient_payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.http.RequestBuilder;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.view.MineOptionBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Title OutpatientInformationActivity
 * @Description 门诊信息确认
 */
public class OutpatientInformationActivity extends BaseActivity implements View.OnClickListener {
    // MineOptionBar
    private MineOptionBar patientInfoBar;
    private MineOptionBar idCardBar;
    private MineOptionBar medicalCardBar;
    private MineOptionBar departmentBar;
    private MineOptionBar doctorBar;
    private MineOptionBar insuranceAmountBar;
    private MineOptionBar selfPayBar;
    private MineOptionBar totalBar;
    // Button
    private Button confirmButton;
    // TextView
    private TextView orderIdText;
    // extras
    private Bundle extras;
    // 支付金额
    private double paymentAmount;
    // 支付金额是否已返回
    private boolean paymentAmountLoaded;

    /**
     * Extra key for the payment status; OutpatientPaymentActivity writes 0 under it when a row is
     * tapped.
     */
    public static String statusExtra = "PAYMENT_STATUS";

    @Override
    protected void initView() {
        setContentView(R.layout.b6);
        setPageCode("MZJF1100");
        confirmButton = (Button) findViewById(R.id.ok);
        confirmButton.setOnClickListener(this);
        patientInfoBar = (MineOptionBar) findViewById(R.id.gc);
        idCardBar = (MineOptionBar) findViewById(R.id.oe);
        medicalCardBar = (MineOptionBar) findViewById(R.id.of);
        orderIdText = (TextView) findViewById(R.id.a4p);
        departmentBar = (MineOptionBar) findViewById(R.id.h2);
        doctorBar = (MineOptionBar) findViewById(R.id.og);
        insuranceAmountBar = (MineOptionBar) findViewById(R.id.oh);
        selfPayBar = (MineOptionBar) findViewById(R.id.oi);
        totalBar = (MineOptionBar) findViewById(R.id.oj);
    }

    @Override
    public void initData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            String paymentId = extras.getString("PAYMENT_ID");
            // getInt gives 0 when the key is missing, so the insurance rows are hidden by default.
            // Any value other than 0 or 1 leaves them as the layout declares.
            int paymentStatus = extras.getInt(statusExtra);
            if (paymentStatus == 1) {
                insuranceAmountBar.setVisibility(View.VISIBLE);
                selfPayBar.setVisibility(View.VISIBLE);
            } else if (paymentStatus == 0) {
                insuranceAmountBar.setVisibility(View.GONE);
                selfPayBar.setVisibility(View.GONE);
            }
            DialogUtils.showLoading(this);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("clinicPaymentId", paymentId);
            // This class extends BaseActivity, so the current patient, hospital and card are read
            // from the static fields of SmartHospitalBaseActivity.
            params.put("patientID", SmartHospitalBaseActivity.currentPatientId);
            params.put("hospitalId", SmartHospitalBaseActivity.currentHospitalId);
            params.put("cardId", SmartHospitalBaseActivity.currentCardId);
            params.put("paymentStatus", paymentStatus);
            ResponseCallback callback = new ResponseCallback() {
                // Failure and error leave paymentAmountLoaded false, so the confirm button keeps
                // doing nothing.
                @Override
                public void onFailure(JSONObject response, String message) {
                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onSuccess(JSONObject response, JSONObject jsonObject, String message) {
                    JSONObject patientInfo = response.optJSONObject("patientInfo");
                    JSONObject clinicPayment = response.optJSONObject("clinicPayment");
                    // Shown as name, sex text and age joined by commas, e.g. a patient with sex
                    // code s and age 30 gives "name,<sex text for s>,30".
                    patientInfoBar.setRightText(
                            patientInfo.optString("realName") + ","
                                    + CacheKeyUtils.getSexText(patientInfo.optInt("sex")) + ","
                                    + patientInfo.optInt("age"));
                    String idCardNum = patientInfo.optString("identityCardNumber");
                    idCardBar.setRightText(idCardNum);
                    medicalCardBar.setRightText(clinicPayment.optString("medicalCardNumber"));
                    orderIdText.setText(clinicPayment.optString("hospitalOrderId"));
                    departmentBar.setRightText(clinicPayment.optString("departmentName"));
                    doctorBar.setRightText(clinicPayment.optString("doctorName"));
                    // The insurance and self-pay rows are filled even when status 0 has hidden
                    // them.
                    insuranceAmountBar.setRightText("￥" + CacheKeyUtils.formatMoney(clinicPayment.optDouble("medicalInsuranceAmount")));
                    selfPayBar.setRightText("￥" + CacheKeyUtils.formatMoney(clinicPayment.optDouble("selfPayingAmount")));
                    // optDouble yields NaN when the key is absent. The amount is stored before the
                    // flag is set, so onClick never forwards an unset value.
                    paymentAmount = clinicPayment.optDouble("paymentAmount");
                    paymentAmountLoaded = true;
                    totalBar.setRightText("￥" + CacheKeyUtils.formatMoney(paymentAmount));
                }
            };
            // The decor view is passed as the progress view, covering the whole window while the
            // request runs.
            RequestBuilder builder = new RequestBuilder()
                    .setContext(this)
                    .setParams(params)
                    .setProgressView(getWindow().getDecorView())
                    .setCallback(callback);
            RequestManager.getInstance(this).getClinicPaymentInfo(builder);
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored until onSuccess has set the amount.
        if (!paymentAmountLoaded) {
            return;
        }
        // extras is the intent's own bundle, so PAYMENT_ID, the status and the insurance flags set
        // by the list page reach the detail page unchanged, with PAYMENT_AMOUNT added.
        extras.putDouble("PAYMENT_AMOUNT", paymentAmount);
        IntentUtils.startActivity((Activity) this, OutpatientDetailActivity.class, extras);
    }
}
