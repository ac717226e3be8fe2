/*
 * Shows a user's hospital reports and lets them switch between two report types with a second top
 * bar. Both bindData and setupViews request the list for the current reportType. The request
 * carries the user, hospital, family member and card ids, and its reply goes to
 * InspectionListCallback. Rows are built by InspectionAdapter through InspectionHolder. reportType
 * and reportJson are shared activity state that the holders read when rows are drawn and when they
 * are tapped.
 */
package com.hk515.patient.smart_hospital.inspection;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.common.IntentUtil;
import com.hk515.common.ItemHolder;
import com.hk515.common.ListBaseAdapter;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.InspectionInfo;
import com.hk515.entity.InspectionInfoNew;
import com.hk515.entity.TopOptionItem;
import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.smart_hospital.SmartHospitalBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class InspectionActivity extends SmartHospitalBaseActivity {
    /**
     * Holds the fetched report list; rows ignore taps while it is null or empty.
     */
    JSONArray reportJson;
    private View currentItemView;
    InspectionAdapter adapter;
    int reportType = 1;//1为检查报告，2为检验报告

    @Override
    protected void bindData() {
        loadList(reportType);
        secondTopBar.setVisibility(View.VISIBLE);
        findViewById(R.id.divide_block1).setVisibility(View.VISIBLE);
        cardOptions = new ArrayList<>();
        // The option ids "1" and "2" match the reportType values used by loadList and the holders.
        topOptions.add(new TopOptionItem("1", "检查报告"));
        topOptions.add(new TopOptionItem("2", "检验报告"));
        secondTopBar.setOptions(topOptions, divideLine, new TopOptionSelectListener(this));
    }

    /**
     * Sends reportType as "Type" along with the currently selected family and card, so the reply
     * depends on those selections at call time.
     */
    final void loadList(int reportType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId", userId2);
        map.put("HospitalId", registerHospitalId);
        map.put("FamilyId", selectedFamilyId);
        map.put("Type", reportType);
        map.put("CardId", selectedCardId);
        LoadingUtil.showLoading(this);
        HttpClient.getInstance(this).request("SapientialHospitalForHC/GetInspectionList", "", map, false, InspectionActivity.this, new InspectionListCallback(this));
    }

    @Override
    protected void setupViews() {
        loadList(reportType);

        // The adapter is refreshed only once it exists; before that there are no rows to notify.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class InspectionAdapter extends ListBaseAdapter<InspectionInfoNew> {

        public InspectionAdapter(List list) {
            super(list);
        }

        @Override
        public ItemHolder getHolder() {
            return new InspectionHolder();
        }
    }

    /**
     * currentItemView is one field on the activity, so each holder keeps its own inflated view
     * and refreshView attaches the click listener to that view.
     */
    class InspectionHolder extends ItemHolder<InspectionInfo> implements View.OnClickListener {
        private TextView subjectDetailText, timeText, subjectText;
        private InspectionInfo info;
        private View holderView;

        @Override
        public void refreshView() {
            info = getData();
            // The label is read from reportType at refresh time, so rows redrawn after a type
            // switch show the new label.
            subjectText.setText(reportType == 1 ? "检查名称：" : "检验名称：");
            subjectDetailText.setText(info.getReportName());
            timeText.setText(info.getReportDate());
            // The listener is set again on each refresh, so a tap uses the holder's latest info.
            holderView.setOnClickListener(this);
        }

        @Override
        public View initView() {
            currentItemView = View.inflate(InspectionActivity.this, R.layout.item_inspection, null);
            holderView = currentItemView;
            subjectDetailText = (TextView) currentItemView.findViewById(R.id.text_subject_detail);
            timeText = (TextView) currentItemView.findViewById(R.id.text_time_detail);
            subjectText = (TextView) currentItemView.findViewById(R.id.text_subject);
            return currentItemView;
        }

        @Override
        public void onClick(View v) {
            if (reportJson == null || reportJson.length() <= 0) {
                return;
            }

            Bundle bundle = new Bundle();
            // The tapped row's data is passed under the key "InspectionInfo".
            bundle.putSerializable("InspectionInfo", info);

            // Any reportType other than 1, such as 2, opens InspectionDetailActivity.
            if (reportType == 1) {
                IntentUtil.startActivity(InspectionActivity.this, CheckDetailActivity.class, bundle);
            } else {
                IntentUtil.startActivity(InspectionActivity.this, InspectionDetailActivity.class, bundle);
            }
        }
    }
}
