/*
 * Shows the itemised charges of one daily hospital fee bill received through the intent extra
 * "IN_HOS_FEE_BILL". initView sets the layout and finds the title bar and list. initData then
 * titles the page from the bill and either lists the details the bill already carries or, when the
 * bill has none attached, requests them from the server by the bill's listing id, with
 * BillDetailCallback handling the reply. Each row shows the item name, quantity with unit, unit
 * price and total.
 */
package com.hk515.patient.visit.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.RecordBaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.FeeBillDetail;
import com.hk515.patient.entity.InHosFeeBill;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
	-----------------------------------------------------
	每日帐单页面
	-----------------------------------------------------*/
public class EveryDayBillActivity  extends RecordBaseActivity {

    /**
     * This activity's own reference to the title bar found in initView; initData sets the title
     * through it.
     */
    private TitleBar titleBar;
    MyListView billListView;

    BillDetailAdapter billAdapter;
    List<FeeBillDetail> billDetails;
    JSONArray billJson;



    /**
     	-----------------------------------------------------
     	View
     	-----------------------------------------------------*/
    @Override
    protected void initView() {
        setContentView(R.layout.activity_everyday_bill);
        setPageCode("ZYYJ1400");
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        billListView = (MyListView) findViewById(R.id.mListView);
    }


    /**
     	-----------------------------------------------------
     	数据逻辑
     	-----------------------------------------------------*/
    @Override
    public void initData() {
        // Rows have no dividers; instead a 15dp blank header gives space above the first row. It
        // is added before any adapter is set on the list.
        billListView.setDividerHeight(0);
        View v = new View(this);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(15)));
        billListView.addHeaderView(v);
        // Without extras, nothing is titled, listed or loaded.
        Bundle b = getIntent().getExtras();
        if(b != null){
            // InHosPayDetailActivity puts the bill here and sets its title date to "start~end"
            // before starting this page, so the title shows the chosen range.
            InHosFeeBill bill = (InHosFeeBill) b.getSerializable("IN_HOS_FEE_BILL");
            String titleDate = bill.getTitleDate();
            if(titleDate != null)
                titleBar.setTextTitle(titleDate);
            // isContainDetails decides the source: true uses the bill's own list, false fetches
            // it. A bill that claims details but holds a null or empty list only has its loading
            // indicator dismissed and shows no rows.
            if(bill.isContainDetails()){
                List<FeeBillDetail> details = bill.getHosFeeBillList();
                if(details != null && details.size() > 0){
                    billAdapter = new BillDetailAdapter(details);
                    billListView.setAdapter(billAdapter);
                }else{
                    LoadingUtils.dismissLoading(this);
                }
            }else{
                // The loading indicator is shown only on the fetch path; the direct path sets the
                // adapter without it.
                LoadingUtils.showLoading(this);
                loadBillDetails(bill);
            }

        }
    }

    /**
     	-----------------------------------------------------
     	服务器交互
     	-----------------------------------------------------*/
    //加载账单详情
    private void loadBillDetails(InHosFeeBill bill) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The bill's listing id selects which bill's details are requested; the remaining fields
        // are the shared patient, hospital, card and user selection.
        map.put("HospitalizedExpensesListingId", bill.getHospitalizedExpensesListingId());
        map.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
        map.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
        map.put("MedicalCardNumber", SmartHospitalBaseActivity.selectedCardName);
        map.put("MedicalCardType", SmartHospitalBaseActivity.selectedCardType);
        map.put("UserId", SmartHospitalBaseActivity.userId);
        map.put("CardId", SmartHospitalBaseActivity.selectedCardId);
        HttpClient.getInstance(this)
                .request("Treating/QueryHospitalizedExpensesListingDetails", false, map, true, this, new BillDetailCallback(this));
    }

    /**
     	-----------------------------------------------------
     	ListView
     	-----------------------------------------------------*/
    // 收费详情适配器
    class BillDetailAdapter extends ListBaseAdapter {
        public BillDetailAdapter(List data) {
            super(data);
        }

        @Override
        public ViewHolder getHolder() {
            return new BillDetailHolder();
        }
    }

    // 收费详情ListView 项
    class BillDetailHolder extends ViewHolder<FeeBillDetail> {

        private MineOptionBar projectNameBar, // 项目名称
                countBar, // 数量
                unitPriceBar, // 单价
                totalPriceBar; // 总价

        @Override
        public void bindView() {
            FeeBillDetail detail = getData();
            projectNameBar.setRightText(detail.getProjectName());
            // Amount and unit are joined without a space; for example, amount 2 and unit "盒" give
            // "2盒".
            countBar.setRightText(String.valueOf(detail.getAmount())+detail.getUnit());
            // Both prices go through Double.valueOf and AppUtil.formatDecimal and get a yuan-sign
            // prefix. These rows have no click handling.
            unitPriceBar.setRightText("￥"+AppUtil.formatDecimal(Double.valueOf(detail.getPrice())));
            totalPriceBar.setRightText("￥"+AppUtil.formatDecimal(Double.valueOf(detail.getProjectTotalAmount())));
        }

        @Override
        public View createView() {
            // Inflated with a null parent. createView must run before bindView, which fills the
            // bars looked up here.
            View view = View.inflate(EveryDayBillActivity.this, R.layout.item_payment_detail, null);
            projectNameBar = (MineOptionBar) view.findViewById(R.id.bar_subject_name);
            countBar = (MineOptionBar) view.findViewById(R.id.bar_count);
            unitPriceBar = (MineOptionBar) view.findViewById(R.id.bar_single_price);
            totalPriceBar = (MineOptionBar) view.findViewById(R.id.bar_sum_price);
            return view;
        }
    }
}
