/*
 * Shows the item list and payment guide for one outpatient payment and lets an unpaid one be paid.
 * initData reads the payment id, status, two insurance flags and the amount from the extras. It
 * uses the status to choose the page code and to decide whether the insurance row, bottom pay bar
 * and tip area are shown. loadDetail then requests the details and fills two list views through
 * DetailAdapter and GuideAdapter. The pay button packs the amount, id and current patient values
 * into a PayInfo for PayServiceActivity, and the rules icon opens a web page.
 */
package com.hk515.patient.visit.outpatient_payment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.http.RequestBuilder;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.PayInfo;
import com.hk515.patient.entity.PaymentDetailInfo;
import com.hk515.patient.entity.PaymentGuides;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.view.MineOptionBar;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.MyScrollView;
import com.hk515.patient.view.WebViewActivity;
import com.hk515.patient.visit.PayServiceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title OutpatientDetailActivity
 * @Description 门诊详情
 */
public class OutpatientDetailActivity extends BaseActivity implements View.OnClickListener {
    // ListView
    private MyListView detailList;
    private MyListView guideList;
    // Button
    private Button totalButton;
    private Button payButton;
    // MyscrollView
    private MyScrollView scrollView;
    // RelativeLayout
    private RelativeLayout tipLayout;
    // LinearLayout
    private LinearLayout bottomLayout;
    // RelativeLayout
    private RelativeLayout insuranceLayout;
    // CheckBox
    private CheckBox insuranceCheckBox;
    // ImageView
    private ImageView rulesImage;
    // TextView
    private TextView insuranceHint;
    // 流水号
    private String paymentId;
    // 支付金额
    private double paymentAmount;
    // 缴费状态（0：待支付，1：已支付）
    private int paymentStatus;
    // 是否支持医保支付
    private boolean insurancePayable;
    // 医院是否支持医保
    private boolean hospitalSupportsInsurance;
    // 查询接口返回字段
    private JSONArray detailsJson;
    // 缴费清单
    private List<PaymentDetailInfo> paymentDetails;
    // 缴费指南
    private List<PaymentGuides> paymentGuides;
    // SimpleDraweeView
    private SimpleDraweeView headerImage;

    /**
     * These extra keys are shared with OutpatientPaymentActivity, which writes the insurance flags
     * that this page reads.
     */
    public static String insurancePayExtra = "IS_SUPPORT_MEDICAL_INSURANCEPAY";
    public static String hospitalInsuranceExtra = "IS_HOSPITAL_SUPPORT_MEDICAL_INSURANCE";

    @Override
    protected void initView() {
        // Set the layout before any findViewById call, or the lookups return null.
        setContentView(R.layout.b5);
        detailList = (MyListView) findViewById(R.id.ob);
        guideList = (MyListView) findViewById(R.id.oa);
        totalButton = (Button) findViewById(R.id.od);
        payButton = (Button) findViewById(R.id.ij);
        scrollView = (MyScrollView) findViewById(R.id.o6);
        headerImage = (SimpleDraweeView) findViewById(R.id.o9);
        insuranceLayout = (RelativeLayout) findViewById(R.id.hy);
        insuranceCheckBox = (CheckBox) findViewById(R.id.i3);
        rulesImage = (ImageView) findViewById(R.id.oc);
        insuranceHint = (TextView) findViewById(R.id.a4m);
        bottomLayout = (LinearLayout) findViewById(R.id.df);
        tipLayout = (RelativeLayout) findViewById(R.id.rl_tip);
        // Both lists are flagged through MyListView's own setting as sitting inside a scroll view.
        detailList.setIsInScrollView(true);
        guideList.setIsInScrollView(true);

        // Scroll back to the top once the views are bound.
        scrollView.smoothScrollTo(0, 0);
        // The drawee view loads the fixed header image from this remote URI by itself.
        Uri uri = Uri.parse("http://a.hiphotos.baidu.com/baike/w%3D268/sign=b0ccc8a2239759ee4a5067cd8afa434e/2934349b033b5bb571dc8c5133d3d539b600bc12.jpg");
        headerImage.setImageURI(uri);
    }

    @Override
    public void initData() {
        detailList.setDividerHeight(0);
        guideList.setDividerHeight(0);
        detailList.setSelector(R.drawable.ce);
        guideList.setSelector(R.drawable.ce);
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(0)));
        detailList.addFooterView(view);

        Bundle bundle = getIntent().getExtras();
        // When there are no extras nothing is loaded. The click listeners below are still set, so
        // a pay tap then sends a null id and an amount of 0.0.
        if (bundle != null) {
            paymentId = bundle.getString("PAYMENT_ID");
            paymentStatus = bundle.getInt(OutpatientInformationActivity.statusExtra);
            insurancePayable = bundle.getBoolean(insurancePayExtra);
            hospitalSupportsInsurance = bundle.getBoolean(hospitalInsuranceExtra);
            // A paid payment (status 1) always hides the insurance row. An unpaid one that allows
            // insurance shows the row pre-checked. Otherwise the row is hidden and the hint
            // appears only when the hospital supports insurance; for example, status 0 with
            // payable false and hospital true shows the hint alone.
            if (paymentStatus == 1) {
                insuranceLayout.setVisibility(View.GONE);
            } else if (insurancePayable) {
                insuranceCheckBox.setChecked(true);
                insuranceLayout.setVisibility(View.VISIBLE);
            } else {
                insuranceLayout.setVisibility(View.GONE);
                if (hospitalSupportsInsurance) {
                    insuranceHint.setVisibility(View.VISIBLE);
                }
            }
            // Status 0 gives page code MZJF1110, shows the pay bar and hides the tip. Any other
            // status gives MZJF1210, hides the pay bar and shows the tip, which loadDetail may
            // hide again when no guides come back.
            setPageCode(paymentStatus == 0 ? "MZJF1110" : "MZJF1210");
            bottomLayout.setVisibility(paymentStatus == 0 ? View.VISIBLE : View.GONE);
            tipLayout.setVisibility(paymentStatus == 0 ? View.GONE : View.VISIBLE);
            // The amount comes from OutpatientInformationActivity, which adds it under
            // PAYMENT_AMOUNT. getDouble yields 0.0 when it is absent.
            paymentAmount = bundle.getDouble("PAYMENT_AMOUNT");
            totalButton.setText("合计：￥" + CacheKeyUtils.formatMoney(paymentAmount));
            // loadDetail sends the paymentStatus field, so the status must be read before this
            // call.
            loadDetail(paymentId);
        }
        payButton.setOnClickListener(this);
        rulesImage.setOnClickListener(this);
    }

    /*
     * 加载门诊详情数据
     * @param paymentId  流水号
     */
    private void loadDetail(String paymentId) {
        // The request is built from the payment id plus the statically held current patient,
        // hospital and card ids.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("clinicPaymentId", paymentId);
        params.put("patientID", SmartHospitalBaseActivity.currentPatientId);
        params.put("hospitalId", SmartHospitalBaseActivity.currentHospitalId);
        params.put("cardId", SmartHospitalBaseActivity.currentCardId);
        params.put("paymentStatus", paymentStatus);
        ResponseCallback callback = new ResponseCallback() {
            // The failure and error callbacks do nothing, so the lists stay empty and no message
            // is shown here.
            @Override
            public void onFailure(JSONObject response, String message) {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onSuccess(JSONObject response, JSONObject jsonObject, String message) {
                // The raw details array is kept in a field. Only its presence and length are
                // checked here, while GetEntity parses the entities from the whole response.
                detailsJson = response.optJSONArray("clinicPaymentDetails");
                JSONArray guidesJson = response.optJSONArray("clinicPaymentGuides");

                // An absent or empty details array shows the no-data view instead of a list.
                if (detailsJson != null && detailsJson.length() > 0) {
                    paymentDetails = new ArrayList<PaymentDetailInfo>();
                    GetEntity.getPaymentDetail(response, paymentDetails);
                    DetailAdapter detailAdapter = new DetailAdapter(paymentDetails);
                    detailList.setAdapter(detailAdapter);
                } else {
                    DialogUtils.showNoData(OutpatientDetailActivity.this);
                }

                if (guidesJson != null && guidesJson.length() > 0) {
                    paymentGuides = new ArrayList<PaymentGuides>();
                    GetEntity.getPaymentGuides(response, paymentGuides);
                    GuideAdapter guideAdapter = new GuideAdapter(paymentGuides);
                    guideList.setAdapter(guideAdapter);
                } else {
                    // With no guides the tip area is hidden, overriding the visibility chosen in
                    // initData even for a paid record.
                    tipLayout.setVisibility(View.GONE);
                }
            }
        };
        // The decor view is handed over as the progress view for this request.
        RequestBuilder builder = new RequestBuilder()
                .setContext(this)
                .setParams(params)
                .setProgressView(getWindow().getDecorView())
                .setCallback(callback);
        RequestManager.getInstance(this).getClinicPaymentDetail(builder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ij:
                // Service type 4 is sent as is, and the payment id travels in the appointment
                // order id field.
                PayInfo payInfo = new PayInfo();
                payInfo.setServiceType(4);
                payInfo.setPrice(paymentAmount);
                payInfo.setAppointmentOrderId(paymentId);
                payInfo.setUserId(SmartHospitalBaseActivity.userId);
                payInfo.setPatientID(SmartHospitalBaseActivity.currentPatientId);
                payInfo.setHospitalId(SmartHospitalBaseActivity.currentHospitalId);
                payInfo.setCardId(SmartHospitalBaseActivity.currentCardId);
                // Insurance payment is requested only when the checkbox itself reports VISIBLE and
                // is checked. Every other case sends false.
                if (insuranceCheckBox.getVisibility() == View.VISIBLE && insuranceCheckBox.isChecked()) {
                    payInfo.setInsurancePay(true);
                } else {
                    payInfo.setInsurancePay(false);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable(PayServiceActivity.payInfoKey, payInfo);
                IntentUtils.startActivity((Activity) this, PayServiceActivity.class, bundle);
                break;
            // The rules icon opens a web view titled with the insurance rules and pointed at a
            // fixed notice page.
            case R.id.oc:
                Bundle bundle_type = new Bundle();
                bundle_type.putString("title", "医保使用规则");
                bundle_type.putString("webViewUrl", "http://insurance.example/usernotice?un=notice");
                IntentUtils.startActivity((Activity) this, WebViewActivity.class, bundle_type);
                break;
        }
    }

    // 缴费清单适配器
    class DetailAdapter extends ListBaseAdapter {
        public DetailAdapter(List list) {
            super(list);
        }

        /**
         * Each call returns a new holder, so every row keeps its own view references.
         */
        @Override
        public BaseViewHolder getHolder() {
            return new DetailHolder();
        }
    }

    // 缴费清单Holder
    class DetailHolder extends BaseViewHolder<PaymentDetailInfo> {
        private View itemView;
        private MineOptionBar projectBar;
        private MineOptionBar amountBar;
        private MineOptionBar priceBar;
        private MineOptionBar totalBar;

        /**
         * refreshView relies on the bars bound in createView, so createView must have run on this
         * holder first.
         */
        @Override
        public void refreshView() {
            PaymentDetailInfo info = (PaymentDetailInfo) getData();
            projectBar.setRightText(info.getProjectName());
            amountBar.setRightText(info.getAmount());
            // The amount is shown as given, while the price and total are formatted as money with
            // a ￥ prefix.
            priceBar.setRightText("￥" + CacheKeyUtils.formatMoney(Double.valueOf(info.getPrice())));
            totalBar.setRightText("￥" + CacheKeyUtils.formatMoney(info.getTotalAmount()));
        }

        @Override
        public View createView() {
            itemView = View.inflate(OutpatientDetailActivity.this, R.layout.e4, null);
            projectBar = (MineOptionBar) itemView.findViewById(R.id.a0r);
            amountBar = (MineOptionBar) itemView.findViewById(R.id.a0s);
            priceBar = (MineOptionBar) itemView.findViewById(R.id.a0t);
            totalBar = (MineOptionBar) itemView.findViewById(R.id.a0u);
            return itemView;
        }
    }

    // 缴费指南适配器
    class GuideAdapter extends ListBaseAdapter {
        public GuideAdapter(List list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new GuideHolder();
        }
    }
    // 缴费指南Holder
    class GuideHolder extends BaseViewHolder<PaymentGuides> {
        private View itemView;
        private TextView guideText;

        @Override
        public void refreshView() {
            PaymentGuides guides = (PaymentGuides) getData();
            // Builds one line in the form tip、type,department,location,description. For example,
            // tip 1 with type Lab gives "1、Lab,…".
            guideText.setText(
                    guides.getTipItem() + "、"
                            + guides.getItemTypeName() + ","
                            + guides.getDepartmentName() + ","
                            + guides.getDepartmentLocation() + ","
                            + guides.getDescription());
        }

        @Override
        public View createView() {
            // Each guide row is a single text view inflated from its own layout.
            itemView = View.inflate(OutpatientDetailActivity.this, R.layout.ec, null);
            guideText = (TextView) itemView.findViewById(R.id.fd);
            return itemView;
        }
    }
}
