/*
 * Lists the current patient's clinic payments with status 0 and lets a row open the confirmation
 * page. loadPayments builds the query from the current hospital, patient and card, and rebuilds
 * the list adapter from the response. It runs on first load, on refreshData, on a pull-down from
 * the top, and on resume when needsRefresh is set. The raw response array is kept in dataArray,
 * and a row click only goes on while that array is non-empty. The title bar's function text opens
 * the payment records page.
 */
package com.hk515.patient.visit.outpatient_payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.http.RequestBuilder;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PaymentInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.view.MineOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title OutpatientPaymentActivity
 * @Description 门诊缴费
 */
public class OutpatientPaymentActivity extends SmartHospitalBaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    private PaymentListAdapter listAdapter;
    // 是否需要刷新
    public static boolean needsRefresh = false;
    // 缴费列表数据
    private List<PaymentInfo> paymentList;
    // 缴费列表原始数据
    private JSONArray dataArray;

    @Override
    protected void loadData() {
        titleBar.setTextTitle("门诊缴费");
        titleBar.setFunctionText("缴费记录");
        setPageCode("MZJF1000");
        loadPayments(true);
        refreshLayout.setOnRefreshListener(this);
    }

    /*
     * 获取未缴费清单数据
     */
    private void loadPayments(boolean needsDialog) {
        Map<String, Object> params = new HashMap<>();
        // Status 0 is also the status that row clicks pass on to OutpatientInformationActivity.
        params.put("paymentStatus", 0);
        params.put("hospitalId", currentHospitalId);
        params.put("patientID", currentPatientId);
        params.put("cardId", currentCardId);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(JSONObject response, String message) {
                // Failure and error only stop the refresh spinner; the rows already shown stay.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject response, JSONObject jsonObject, String message) {
                // Read from the callback's second object, not from response, and stored before the
                // branch, so an empty result also empties dataArray.
                dataArray = jsonObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    paymentList = new ArrayList<PaymentInfo>();
                    GetEntity.getPaymentList(jsonObject, paymentList);
                    // A new adapter is built on every success instead of updating the old one.
                    listAdapter = new PaymentListAdapter(paymentList);
                    listView.setAdapter(listAdapter);
                } else {
                    // On an empty result the list is cleared, so previous rows are not shown.
                    paymentList = new ArrayList<PaymentInfo>();
                    listAdapter = new PaymentListAdapter(paymentList);
                    listView.setAdapter(listAdapter);
                    DialogUtils.showNoData(OutpatientPaymentActivity.this);
                }
                // Reached in both branches, so the spinner stops whether or not rows came back.
                refreshLayout.setRefreshing(false);
            }
        };
        RequestBuilder builder = new RequestBuilder()
                .setContext(this)
                .setParams(params)
                .setProgressView(needsDialog ? getWindow().getDecorView() : null)
                .setCallback(callback);
        RequestManager.getInstance(this).getClinicPaymentList(builder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before loading, so a later resume reloads only if it is set
            // again.
            needsRefresh = false;
            loadPayments(true);
        }
    }

    @Override
    protected void refreshData() {
        loadPayments(true);
    }

    @Override
    protected void onFunctionClick() {
        // Opened by the "缴费记录" function text set in loadData.
        IntentUtils.openActivity(this, PaymentRecordActivity.class);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a TOP pull reloads, without a progress view; other directions are ignored.
        switch (direction) {
            case TOP:
                loadPayments(false);
                break;
        }
    }

    class PaymentListAdapter extends ListBaseAdapter<PaymentInfo> {
        public PaymentListAdapter(List<PaymentInfo> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new PaymentViewHolder();
        }

        /**
         * Holders can be rebound to other rows, so paymentInfo is replaced on each refreshView and
         * a click uses the row currently shown.
         */
        class PaymentViewHolder extends BaseViewHolder<PaymentInfo> implements View.OnClickListener {
            private PaymentInfo paymentInfo;
            private MineOptionBar itemBar;
            private TextView cardNumberText;
            private TextView orderIdText;
            private TextView amountText;

            @Override
            public void refreshView() {
                paymentInfo = (PaymentInfo) getData();
                cardNumberText.setText(paymentInfo.getCardNumber());
                orderIdText.setText(paymentInfo.getHospitalOrderId());
                amountText.setText("￥" + CacheKeyUtils.formatMoney(Double.valueOf(paymentInfo.getPaymentAmount())));
                // The holder itself is the listener, set again on each bind, so a click reads the
                // paymentInfo of the latest bind.
                itemBar.setOnClickListener(this);
            }

            @Override
            public View createView() {
                View view = View.inflate(OutpatientPaymentActivity.this, R.layout.e3, null);
                itemBar = (MineOptionBar) view.findViewById(R.id.ol);
                cardNumberText = (TextView) view.findViewById(R.id.dv);
                orderIdText = (TextView) view.findViewById(R.id.wq);
                amountText = (TextView) view.findViewById(R.id.yy);
                return view;
            }

            @Override
            public void onClick(View view) {
                // After an empty or missing data array no row opens the confirmation page.
                if (dataArray != null && dataArray.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PAYMENT_ID", paymentInfo.getClinicPaymentId());
                    // Status 0 makes OutpatientInformationActivity hide its insurance and self-pay
                    // rows.
                    bundle.putInt(OutpatientInformationActivity.statusExtra, 0);
                    // Both insurance flags travel inside the bundle that
                    // OutpatientInformationActivity forwards to OutpatientDetailActivity.
                    bundle.putBoolean(OutpatientDetailActivity.insurancePayExtra, paymentInfo.isSupportMedicalInsurancePay());
                    bundle.putBoolean(OutpatientDetailActivity.hospitalInsuranceExtra, paymentInfo.isHospitalSupportMedicalInsurance());
                    IntentUtils.startActivity((Activity) OutpatientPaymentActivity.this, OutpatientInformationActivity.class, bundle);
                }
            }
        }
    }
}
