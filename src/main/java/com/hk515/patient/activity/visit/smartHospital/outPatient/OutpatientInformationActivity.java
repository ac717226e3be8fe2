/*
 * Shows one outpatient payment's patient and order details and is the entry point both to refunds
 * and to the itemized bill. initData takes the payment id, names and status from the intent. It
 * then queries the server with the patient, hospital and card selection shared on
 * SmartHospitalBaseActivity. The reply fills the option bars, stores the order's clinicPaymentId
 * and total, and sets the title bar action from the order status. The refund action runs
 * confirmRefund, whose confirm step calls submitRefund with the stored clinicPaymentId. Tapping
 * the button opens OutpatientDetailActivity with the received extras plus the loaded total.
 */
package com.hk515.patient.activity.visit.smartHospital.outPatient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 门诊信息
 */

public class OutpatientInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key shared with OutpatientDetailActivity, which reads the same status from the forwarded
     * bundle.
     */
    public static String PAYMENT_STATUS_KEY = "PAYMENT_STATUS";
    private Button refundButton;
    private MineOptionBar patientInfoOption, idCardOption, cardNumberOption, departmentOption, doctorOption, insuranceOption, selfPayOption, totalOption;
    private TextView orderIdText;

    /**
     * The intent's own extras bundle, kept so onClick can add to it and forward it whole.
     */
    private Bundle extras;
    private double paymentAmount;
    /**
     * Becomes true only once a reply with data has arrived.
     */
    private boolean paymentAmountLoaded;
    private String hospitalName, patientName;

    private TitleBar titleBar;
    private String clinicPaymentId = "";// 退款需要，获取门诊订单详情时更新

    @Override
    protected void initView() {
        setContentView(R.layout.b6);

        setPageCode("MZJF1100");//设置页面编号

        titleBar = (TitleBar) findViewById(R.id.ck);

        refundButton = (Button) findViewById(R.id.ok);
        // Handled by onClick, which opens the detail screen rather than starting a refund; refunds
        // come only from the title bar action.
        refundButton.setOnClickListener(this);

        patientInfoOption = (MineOptionBar) findViewById(R.id.gc);
        idCardOption = (MineOptionBar) findViewById(R.id.oe);
        cardNumberOption = (MineOptionBar) findViewById(R.id.of);
        orderIdText = (TextView) findViewById(R.id.a74);
        departmentOption = (MineOptionBar) findViewById(R.id.h2);
        doctorOption = (MineOptionBar) findViewById(R.id.og);
        insuranceOption = (MineOptionBar) findViewById(R.id.oh);
        selfPayOption = (MineOptionBar) findViewById(R.id.oi);
        totalOption = (MineOptionBar) findViewById(R.id.oj);

    }

    @Override
    public void initData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            String paymentId = extras.getString("PAYMENT_ID");
            hospitalName = extras.getString("hospitalName");
            patientName = extras.getString("name");
            int paymentStatus = extras.getInt(PAYMENT_STATUS_KEY);

            // Status 1 shows the insurance and self-pay rows and status 0 hides them; any other
            // value leaves the layout defaults.
            if (paymentStatus == 1) {
                insuranceOption.setVisibility(View.VISIBLE);
                selfPayOption.setVisibility(View.VISIBLE);
            } else if (paymentStatus == 0) {
                insuranceOption.setVisibility(View.GONE);
                selfPayOption.setVisibility(View.GONE);
            }

            // The loading view is shown before the request starts; the request config is given the
            // window's decor view.
            StatusViewUtils.showLoadingView(this);
            HashMap<String, Object> params = new HashMap<>();
            params.put("clinicPaymentId", paymentId);
            params.put("patientID", SmartHospitalBaseActivity.selectedPatientId);
            params.put("hospitalId", SmartHospitalBaseActivity.selectedHospitalId);
            params.put("cardId", SmartHospitalBaseActivity.selectedCardId);
            params.put("paymentStatus", paymentStatus);
            JsonCallback jcb = new JsonCallback() {
                @Override
                public void onSuccessWithData(JSONObject dataObj, JSONObject successObj, String msg) {
                    if (dataObj != null) {
                        JSONObject patientObj = dataObj.optJSONObject("patientInfo");
                        JSONObject paymentObj = dataObj.optJSONObject("clinicPayment");
                        // Joins real name, the gender text for the numeric sex code, and age with
                        // commas, e.g. "Name,<gender>,35".
                        patientInfoOption.setRightText(patientObj.optString("realName") + "," + AppUtil.getGenderText(patientObj.optInt("sex")) + "," + patientObj.optInt("age"));
                        String idCardNumber = patientObj.optString("identityCardNumber");
                        idCardOption.setRightText(idCardNumber);
                        // Replaces the empty default so submitRefund sends the id the server
                        // returned rather than the one from the intent.
                        clinicPaymentId = paymentObj.optString("clinicPaymentId");

                        int status = paymentObj.optInt("paymentOrderStatus");
                        String statusName = paymentObj.optString("paymentOrderStatusName");
                        // Status 0 adds no action, and 1 or 5 add a refund action that first asks
                        // for confirmation. Any other status shows the server's status name as the
                        // action text, and no listener is set here.
                        switch (status) {
                            case 0:
                                break;
                            case 1:
                            case 5:
                                titleBar.setFunctionText("申请退款");
                                titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {

                                    @Override
                                    public void onFunctionClick() {
                                        confirmRefund();
                                    }
                                });
                                break;
                            default:
                                titleBar.setFunctionText(statusName);
                                break;
                        }

                        cardNumberOption.setRightText(paymentObj.optString("medicalCardNumber"));
                        orderIdText.setText(paymentObj.optString("hospitalOrderId"));
                        departmentOption.setRightText(paymentObj.optString("departmentName"));
                        doctorOption.setRightText(paymentObj.optString("doctorName"));
                        insuranceOption.setRightText("￥" + AppUtil.formatDecimal(paymentObj.optDouble("medicalInsuranceAmount")));
                        selfPayOption.setRightText("￥" + AppUtil.formatDecimal(paymentObj.optDouble("selfPayingAmount")));
                        // Kept so onClick can pass it on as the detail screen's total; onClick
                        // ignores taps until it is set.
                        paymentAmount = paymentObj.optDouble("paymentAmount");
                        paymentAmountLoaded = true;
                        totalOption.setRightText("￥" + AppUtil.formatDecimal(paymentAmount));
                    }
                }

                @Override
                public void onSuccess(JSONObject dataObj, String msg) {

                }

                @Override
                public void onError(String error) {

                }
            };

            RequestConfig requestConfig = new RequestConfig().setActivity(this)
                    .setParams(params)
                    .setView(getWindow().getDecorView())
                    .setCallback(jcb);
            HttpManager.getInstance(this).queryClinicPaymentInfo(requestConfig);
        }
    }

    /**
     * 退款前的确认提示
     */
    private void confirmRefund() {
        // Confirming calls submitRefund; cancel has no callback, so nothing further runs from
        // here.
        DialogUtils.showDialogWithTitle(this, "确定申请退款？", "申请退款后，该笔订单将被锁定，无法进行检验检查、取药等操作。", "确定", "取消", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                submitRefund();
            }
        }, null);
    }

    /**
     * 点击确定后进行退款操作
     */
    private void submitRefund() {
        // refundStatus 3 shows an accepted dialog whose button sets RESULT_OK and finishes this
        // screen. Any other value shows a failure dialog with the server's tips and leaves the
        // screen open.
        JsonCallback jcb = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject dataObj, JSONObject successObj, String msg) {
                if (dataObj != null) {
                    int refundStatus = dataObj.optInt("refundStatus");
                    String result = dataObj.optString("tips");
                    if (refundStatus == 3) {
                        DialogUtils.showTwoButtonDialog(OutpatientInformationActivity.this, "退款已受理", result, "我知道了", new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, false);
                    } else {
                        DialogUtils.showTwoButtonDialog(OutpatientInformationActivity.this, "退款失败", result, "我知道了", null, true);
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject dataObj, String msg) {

            }

            @Override
            public void onError(String error) {

            }
        };

        // Sends only the hospital id and the clinicPaymentId taken from the detail reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("hospitalId", SmartHospitalBaseActivity.selectedHospitalId);
        params.put("clinicPaymentId", clinicPaymentId);
        RequestConfig requestConfig = new RequestConfig().setActivity(this)
                .setParams(params)
                .setErrorMessage("请稍后...")
                .setCallback(jcb);
        HttpManager.getInstance(this).applyRefund(requestConfig);
    }

    @Override
    public void onClick(View v) {
        if (!paymentAmountLoaded) {
            return;
        }
        // Writes into the received bundle, so PAYMENT_ID and PAYMENT_STATUS pass through unchanged
        // next to the total. The detail screen's insurance flags reach it only if the incoming
        // intent carried them.
        extras.putDouble("PAYMENT_AMOUNT", paymentAmount);
        extras.putString("hospitalName", hospitalName);
        extras.putString("name", patientName);
        ActivityNavigator.navigateTo(this, OutpatientDetailActivity.class, extras);
    }
}
