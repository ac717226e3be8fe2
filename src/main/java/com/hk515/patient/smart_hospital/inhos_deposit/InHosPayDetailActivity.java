/*
 * Shows an inpatient's fee bills and lets the user pick a date or open one bill's daily costs.
 * initLayout binds the date row and the list. onInitComplete then reads the admission and hospital
 * numbers from the launching intent's extras and makes the date row clickable. Tapping that row
 * opens a date dialog that starts on today, with DateChooseListener receiving the choice.
 * FeeBillAdapter builds the rows, and each FeeBillHolder keeps the bill it last rendered so its
 * detail bar can pass that bill to EveryDayBillActivity.
 */
package com.hk515.patient.smart_hospital.inhos_deposit;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.entity.InHosFeeBill;
import com.hk515.patient.R;
import com.hk515.view.DatePickDialog;
import com.hk515.view.MineOptionBar;
import com.hk515.view.MyListView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class InHosPayDetailActivity extends BaseActivityNew implements View.OnClickListener {

    private LinearLayout choiceDateLayout;
    TextView choiceDateText, toWhenText;
    MyListView billListView;
    JSONArray billJson;
    FeeBillAdapter adapter;
    List<InHosFeeBill.ProjectInfo> projectInfos;
    List<InHosFeeBill> bills;
    /**
     * Both stay null when the activity starts without extras, because onInitComplete assigns them
     * only inside the bundle check.
     */
    String admissionNumber,inHospitalNumber;


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_pay_detail_list);
        choiceDateText = (TextView) findViewById(R.id.text_choice_date);
        toWhenText = (TextView) findViewById(R.id.text_to_when);
        choiceDateLayout = (LinearLayout) findViewById(R.id.ll_choice_date);
        billListView = (MyListView) findViewById(R.id.myListView);
    }

    @Override
    public void onInitComplete() {
        Bundle bundle  = getIntent().getExtras();
        if (bundle!=null){
            admissionNumber = bundle.getString("ADMISSIONNUMBER");
            inHospitalNumber = bundle.getString("IN_HOSPITAL_NUMBER");
        }
        // The listener is attached only after initLayout has bound the views, and a click anywhere
        // on the date row goes to onClick below.
        choiceDateLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Calendar.MONTH is zero-based, so a day in March passes 2 to the dialog along with the
        // current year and day of month.
        Calendar ca = Calendar.getInstance();
        new DatePickDialog(this, 0,
                new DateChooseListener(this),
                ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                ca.get(Calendar.DATE), true).show();
    }


    /**
     * Supplies one FeeBillHolder per row and hands the given list unchanged to the base adapter.
     */
    class FeeBillAdapter extends ListBaseAdapter<InHosFeeBill> {

        public FeeBillAdapter(List list) {
            super(list);
        }

        @Override
        public ItemHolder getHolder() {
            return new FeeBillHolder();
        }
    }

    class FeeBillHolder extends ItemHolder<InHosFeeBill> implements View.OnClickListener {
        private TextView dateText, inHosDaysText, departmentText, payText, bedNumberText, totalCostText;
        private MineOptionBar detailBar;
        private InHosFeeBill bill;

        @Override
        public void refreshView() {
            // The bill is kept in a field so the detail bar's click handler sends the bill this
            // row currently shows, even after the holder is reused for another position.
            bill = getData();
            dateText.setText(bill.getHospitalizedDate());
            // Appends the Chinese day unit, so 5 days displays as "5天".
            inHosDaysText.setText(bill.getHospitalizationDays() + "天");
            payText.setText(bill.getClearingType());
            departmentText.setText(bill.getDepartmentName());
            bedNumberText.setText(bill.getBedNumber());
            totalCostText.setText(bill.getTotalCost());
            detailBar.setOnClickListener(this);

        }

        @Override
        public View initView() {
            View view = View.inflate(InHosPayDetailActivity.this, R.layout.item_fee_bill, null);
            dateText = (TextView) view.findViewById(R.id.text_date);
            inHosDaysText = (TextView) view.findViewById(R.id.text_in_hos_days_hint);
            departmentText = (TextView) view.findViewById(R.id.text_dep_name);
            payText = (TextView) view.findViewById(R.id.text_pay);
            bedNumberText = (TextView) view.findViewById(R.id.text_bed_num_hint);
            totalCostText = (TextView) view.findViewById(R.id.text_total_count_hint);
            detailBar = (MineOptionBar) view.findViewById(R.id.bar_detail);

            return view;
        }

        //直接跳转到每日费用详情
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // The bill travels as a Serializable under "IN_HOS_FEE_BILL", and the receiving
            // activity must read that same key.
            bundle.putSerializable("IN_HOS_FEE_BILL", bill);
            IntentUtil.startActivity(InHosPayDetailActivity.this, EveryDayBillActivity.class, bundle);
        }
    }


}
