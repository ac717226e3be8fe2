/*
 * Copies one stay's deposit reply onto the detail screen's bars. It stores the admission number,
 * in-hospital number and hospitalization id on the activity, and shows or hides the payment
 * controls according to the status fixed at construction.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.view.View;

import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.http.HttpCallback;

import org.json.JSONObject;

/**
 * A hospital stay's deposit on DepositDetailActivity; keeps the stay's numbers for the fee list
 * (title bar function). Only status 0 (pay mode) shows the amount entry and the pay button.
 */
class DepositDetailCallback extends HttpCallback {

    private final DepositDetailActivity activity;
    /**
     * Decided by the caller when the request is made. It is read only when the reply arrives.
     */
    private final int paymentStatus;

    DepositDetailCallback(DepositDetailActivity activity, int paymentStatus) {
        this.activity = activity;
        this.paymentStatus = paymentStatus;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Null data leaves the screen and the stored identifiers unchanged, and the title bar
        // function text is not set.
        if (data == null) {
            return;
        }
        // Stored before the bars are filled, because two bars below show these same values.
        activity.admissionNumber = data.optString("AdmissionNumber");
        activity.inHospitalNumber = data.optString("InHospitalNumber");
        activity.hospitalizationId = data.optString("HospitalizationId");
        activity.serialNumberBar.setRightText(data.optString("HospitalTransactionSerialNumber"));
        activity.identityCardBar.setRightText(data.optString("IdentityCard"));
        activity.patientNameBar.setRightText(data.optString("PatientName"));
        activity.treatmentNumberBar.setRightText(activity.admissionNumber);
        activity.inHospitalIdBar.setRightText(activity.inHospitalNumber);
        activity.departmentBar.setRightText(data.optString("DepartmentName"));
        activity.sickbedNumberBar.setRightText(data.optString("HospitalBedNumber"));
        activity.conditionBar.setRightText(data.optString("HospitalizationStatus"));
        activity.admissionDateBar.setRightText(data.optString("AdmissionDate"));
        // Shows "￥" with the amount formatted by AppUtil.formatDecimal. A missing
        // DepositTotalAmount counts as 0.
        activity.inHospitalSumBar.setRightText("￥" + AppUtil.formatDecimal(data.optDouble("DepositTotalAmount", 0)));
        // Any status other than 0 hides both the amount entry and the pay button.
        int payVisibility = paymentStatus == 0 ? View.VISIBLE : View.GONE;
        activity.payMoneyLayout.setVisibility(payVisibility);
        activity.payButton.setVisibility(payVisibility);
        // Set only after a reply with data, once the stay identifiers are stored.
        activity.titleBar.setFunctionText("住院清单");
    }
}
