/*
 * Shows the current patient's outpatient payment records in a list that can be pulled down to
 * refresh. loadData sets the title and the refresh layout, then loadPayments requests records
 * using the hospital, patient and card ids held as statics on SmartHospitalBaseActivity. A
 * non-empty response is parsed into PaymentInfo objects and shown through a new
 * PaymentRecordAdapter. Each row's PaymentRecordHolder finds its views in createView and fills
 * them in bindData. Tapping a row's option bar opens OutpatientInformationActivity for that
 * payment. Pulling down, or resuming while shouldRefresh is set, runs the request again.
 */
package com.hk515.patient.visit.outpatient_payment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.RecordBaseActivity;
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
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.view.MineOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentRecordActivity extends RecordBaseActivity implements
        SwipyRefreshLayout.OnRefreshListener {
    /**
     * 缴费记录列表
     */
    private List<PaymentInfo> paymentList;

    /**
     * A new instance is built for each non-empty response rather than being updated in place.
     */
    private PaymentRecordAdapter adapter;

    /**
     * Static flag checked in onResume: when it is true the list reloads once and the flag is
     * cleared.
     */
    public static boolean shouldRefresh;

    /**
     * Data array from the latest successful response; row taps do nothing unless it is non-null
     * and non-empty.
     */
    private JSONArray dataArray;

    @Override
    protected void loadData() {
        // With no patient name the title is "缴费记录"; with a name X it becomes "X的缴费记录".
        titleBar.setTextTitle(StringUtils
                .isEmpty(SmartHospitalBaseActivity.patientName) ? "缴费记录"
                : SmartHospitalBaseActivity.patientName + "的缴费记录");
        setPageCode("MZJF1200");
        refreshLayout
                .setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setupDefaults();
        refreshLayout
                .setOnRefreshListener(this);
        // The first load passes true, so a loading view is shown over the window.
        loadPayments(true);
    }

    /**
     * 支付记录请求
     */
    private void loadPayments(boolean hasDialog) {
        // paymentStatus is fixed at 1. The ids are read from the statics at call time, so they
        // must be set before this runs.
        HashMap<String, Object> params = new HashMap<>();
        params.put("paymentStatus", 1);
        params.put("hospitalId", SmartHospitalBaseActivity.hospitalId);
        params.put("patientID", SmartHospitalBaseActivity.patientId);
        params.put("cardId", SmartHospitalBaseActivity.cardId);
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject jo, JSONObject data,
                                    String countString) {
                // optJSONArray returns null when "data" is absent, and that case is handled the
                // same way as an empty array.
                dataArray = data.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    paymentList = new ArrayList<PaymentInfo>();
                    // Fills a fresh list from the response, so rows from earlier loads are not
                    // carried over.
                    GetEntity.getPaymentList(data, paymentList);
                    adapter = new PaymentRecordAdapter(paymentList);
                    listView.setAdapter(adapter);
                } else {
                    // When the result is empty the previous adapter, if any, stays on the list and
                    // only a message is shown.
                    DialogUtils.showMessage(PaymentRecordActivity.this, "暂无缴费记录");
                }
                // Success, failure and error all stop the refresh spinner, so a pull-to-refresh
                // never stays spinning.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(JSONObject jo, String errorMsg) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                refreshLayout.setRefreshing(false);
            }

        };
        // With hasDialog false no loading view is passed, so a pull-to-refresh shows only the
        // layout's own spinner.
        RequestBuilder builder = new RequestBuilder().setContext(this).setParams(params).setLoadingView(hasDialog ? getWindow().getDecorView() : null)
                .setCallback(callback);
        RequestManager.getInstance(this).getPaymentRecords(builder);
    }

    /**
     * 适配器
     */
    class PaymentRecordAdapter extends ListBaseAdapter {
        public PaymentRecordAdapter(List<?> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder() {
            // Returns a new holder on every call, so each row gets its own views and its own
            // payment field.
            return new PaymentRecordHolder();
        }

    }

    /**
     * holder
     */
    class PaymentRecordHolder extends BaseViewHolder<PaymentInfo> implements
            android.view.View.OnClickListener {
        private TextView patientNameText;
        private TextView cardNumberText;
        private TextView orderIdText;
        private TextView amountText;
        private TextView paymentTimeText;
        private TextView orderStatusText;

        private MineOptionBar optionBar;
        private PaymentInfo payment;
        private LinearLayout invoiceLayout;
        private TextView invoiceLabel;
        private TextView invoiceNumberText;
        private TextView guideLabel;
        private TextView guideLinesText;

        private View itemView;

        @Override
        public void bindData() {
            // Kept on the holder so that onClick uses the payment this holder last displayed.
            payment = (PaymentInfo) getData();
            cardNumberText.setText(payment.getCardNumber());
            orderIdText.setText(payment.getHospitalOrderId());

            // getPaymentAmount must parse as a double. The formatted value is shown with a "￥"
            // prefix.
            amountText.setText("￥" + CacheKeyUtils.formatAmount(Double.valueOf(payment.getPaymentAmount())));
            paymentTimeText.setText(payment.getPaymentTime());
            orderStatusText.setText(payment.getPaymentOrderStatus());
            optionBar.setOnClickListener(this);

            // The label and the text share one visibility rule, so both are hidden when there are
            // no guide lines.
            guideLabel.setVisibility(StringUtils.isEmpty(payment
                    .getTreatmentGuideLines()) ? View.GONE : View.VISIBLE);
            guideLinesText.setVisibility(StringUtils.isEmpty(payment
                    .getTreatmentGuideLines()) ? View.GONE : View.VISIBLE);
            guideLinesText.setText(payment
                    .getTreatmentGuideLines());
            // The whole invoice block is hidden when the invoice number is empty.
            invoiceLayout.setVisibility(StringUtils.isEmpty(payment
                    .getInvoiceNumber()) ? View.GONE : View.VISIBLE);
            invoiceNumberText.setText(payment.getInvoiceNumber());
        }

        @Override
        public View createView() {
            // Inflated with no parent, so it is not attached to any view group here.
            itemView = View.inflate(PaymentRecordActivity.this,
                    R.layout.e7, null);
            cardNumberText = (TextView) itemView.findViewById(R.id.dv);
            orderIdText = (TextView) itemView.findViewById(R.id.wq);
            amountText = (TextView) itemView.findViewById(R.id.wu);
            paymentTimeText = (TextView) itemView.findViewById(R.id.ww);
            patientNameText = (TextView) itemView.findViewById(R.id.e2);
            orderStatusText = (TextView) itemView.findViewById(R.id.a0y);
            optionBar = (MineOptionBar) itemView.findViewById(R.id.wx);

            // 发票
            invoiceLayout = (LinearLayout) itemView
                    .findViewById(R.id.a5y);
            invoiceLabel = (TextView) itemView.findViewById(R.id.a5z);
            invoiceNumberText = (TextView) itemView.findViewById(R.id.a4v);

            // 指引
            guideLabel = (TextView) itemView.findViewById(R.id.a60);
            guideLinesText = (TextView) itemView.findViewById(R.id.a1d);
            return itemView;
        }
        @Override
        public void onClick(View v) {
            // Checks the latest response array, not this row's data.
            if (dataArray != null && dataArray.length() > 0) {
                Bundle bundle = new Bundle();
                // Passes the payment id, status 1 and the two medical-insurance flags read from
                // the row's payment.
                bundle.putString("PAYMENT_ID", payment.getClinicPaymentId());
                bundle.putInt(OutpatientInformationActivity.statusExtra,1);
                bundle.putBoolean(OutpatientDetailActivity.insurancePayExtra,payment.isSupportMedicalInsurancePay());
                bundle.putBoolean(OutpatientDetailActivity.hospitalInsuranceExtra,
                        payment.isHospitalSupportMedicalInsurance());
                IntentUtils.startActivity((Activity) PaymentRecordActivity.this,
                        OutpatientInformationActivity.class, bundle);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a top pull reloads, without the loading view. Other directions do nothing.
        switch (direction) {
            case TOP:
                loadPayments(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the loading view and then clears the flag, so one setting causes one
        // reload.
        if (shouldRefresh) {
            loadPayments(true);
            shouldRefresh = false;
        }
    }
}
