/*
 * Shows a list of examination or lab test reports for the hospital, card and patient held in
 * inherited selection fields, and opens a report's detail page when a row is tapped. loadData
 * reads the intent extras, picks the report type, sends the first request and sets up the
 * report-type option bar. A push launch fixes the type from CHECK_TYPE and locks the bar to one
 * option. Other launches offer both types. Pull-down refresh and reloadData repeat the request
 * with the current checkType, which also sets each row's label and which detail activity a tap
 * opens.
 */
package com.hk515.patient.visit.inspection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.InspectionInfo;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * @name 检验检查
 * @type activity
 */
public class InspectionActivity extends SmartHospitalBaseActivity implements SwipyRefreshLayout.OnRefreshListener {


    /**
     * Rows for the list; resetList empties it in place rather than replacing it.
     */
    List<InspectionInfo> inspectionList;
    InspectionListAdapter listAdapter;
    JSONArray reportList;
    public static String EXTRA_INSPECTION;
    /**
     * Also read by bindView and onClick, so a new value changes row labels and the tap
     * destination.
     */
    int checkType = 1;//默认检查报告,1：检查报告，2：检验报告
    private boolean fromPush;//是否来自push

    @Override
    protected void loadData() {
        titleBar.setTextTitle("检验检查");

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is requested, and neither the option bar nor the refresh listener
        // is set up.
        if (bundle != null) {
            LoadingUtils.showLoading(this);
            fromPush = bundle.getBoolean("IS_FROM_PUSH");//是否来自push
            if (fromPush) {
                // CHECK_TYPE is used only for push launches and falls back to 1 when the key is
                // absent; other launches keep the default 1.
                checkType = bundle.getInt("CHECK_TYPE", 1);
            }
            // The request goes out with checkType as it stands here, before the page code and
            // options are set.
            loadInspectionList(checkType);

            sourceType = bundle.getInt(SOURCE_KEY);
            // A sourceType of 3 picks the first page code and any other value the second; bindView
            // also hides the hospital name for 3.
            setPageCode(sourceType == 3 ? "JYJC1000" : "WDJYJCBG1000");

            cardOptionBar.setVisibility(View.VISIBLE);


            findViewById(R.id.divide_block1).setVisibility(View.VISIBLE);
            if (!fromPush) {
                defaultOptions.add(new OptionItem("1", "检查报告"));
                defaultOptions.add(new OptionItem("2", "检验报告"));
            } else {
                // A push launch gets a locked bar with a single option matching checkType, e.g.
                // CHECK_TYPE 2 gives only option "2"; a type other than 1 or 2 adds no option.
                cardOptionBar.setEnabled(false);
                cardOptionBar.setImageArrowVisibility(View.GONE);
                if (checkType == 1) {//检查
                    defaultOptions.add(new OptionItem(checkType + "", "检查报告"));

                } else if (checkType == 2) {//检验
                    defaultOptions.add(new OptionItem(checkType + "", "检验报告"));
                }

            }

            //设置报告类型选项
            cardOptionBar.setOptions(defaultOptions, anchorView, new ReportTypeSelectListener(this));


            refreshLayout.setOnRefreshListener(this);
        }

    }

    /*
       加载检验列表
    */
    private void loadInspectionList(int reportType) {
        // Besides the report type, every value comes from selection fields inherited from
        // SmartHospitalBaseActivity.
        HashMap<String, Object> params = new HashMap<>();

        params.put("ReportType", reportType);
        params.put("HospitalId", selectedHospitalId);
        params.put("MedicalCardNumber", selectedCardName);
        params.put("MedicalCardType", selectedCardType);
        params.put("UserId", userId);
        params.put("PatientID", selectedPatientId);
        params.put("CardId", selectedCardId);
        // The response is handed to InspectionListCallback, which receives this activity.
        HttpClient.getInstance(this).request("Treating/QueryInspectionCheckReportList", "", params, true, this, new InspectionListCallback(this));

    }

    /*
     下拉刷新
   */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; other directions match no case and do nothing.
        switch (direction) {
            case TOP:
                loadInspectionList(checkType);
                break;
        }
    }


    /**
     * 加载  adapter
     */
    class InspectionListAdapter extends ListBaseAdapter<InspectionInfo> {

        public InspectionListAdapter(List mList) {
            super(mList);
        }

        @Override
        public ViewHolder getHolder() {
            return new InspectionViewHolder();
        }
    }

    /**
     * 加载  holder
     */
    class InspectionViewHolder extends ViewHolder<InspectionInfo> implements View.OnClickListener {
        private TextView subjectNameText, subjectDetailText, timeText, hospitalNameText;
        private ImageView arrowImage;
        private View itemView;
        private MineOptionBar detailBar;
        private InspectionInfo inspectionInfo;

        @Override
        public void bindView() {
            // Keeps the bound item so onClick sends this row's report, not another one.
            inspectionInfo = getData();
            // checkType 1 gives the examination label; any other value gives the lab test label.
            subjectNameText.setText(checkType == 1 ? "检查名称：" : "检验名称：");
            subjectDetailText.setText(inspectionInfo.getReportName());
            timeText.setText(inspectionInfo.getReportTime());
            arrowImage.setVisibility(View.GONE);
            hospitalNameText.setText(inspectionInfo.getHospitalName());
            if (sourceType == 3)
                hospitalNameText.setVisibility(View.GONE);
            // Only the detail bar reacts to taps, not the whole row.
            detailBar.setOnClickListener(this);


        }


        @Override
        public View createView() {
            itemView = View.inflate(InspectionActivity.this, R.layout.item_inspection, null);
            subjectNameText = (TextView) itemView.findViewById(R.id.text_subject);
            subjectDetailText = (TextView) itemView.findViewById(R.id.text_subject_detail);
            timeText = (TextView) itemView.findViewById(R.id.text_time_detail);
            hospitalNameText = (TextView) itemView.findViewById(R.id.text_hos_name);
            detailBar = (MineOptionBar) itemView.findViewById(R.id.bar_detail);
            arrowImage = (ImageView) itemView.findViewById(R.id.image_arrow);
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // A detail page opens only when reportList holds at least one entry.
            if (reportList != null && reportList.length() > 0) {
                Bundle bundle = new Bundle();
                // InspectionDetailActivity reads the item back under the same EXTRA_INSPECTION
                // key.
                bundle.putSerializable(EXTRA_INSPECTION, inspectionInfo);
                // checkType 1 opens CheckDetailActivity; any other value opens
                // InspectionDetailActivity.
                if (checkType == 1) {//检查
                    IntentUtils.startActivity((Activity) InspectionActivity.this, CheckDetailActivity.class, bundle);
                } else {
                    IntentUtils.startActivity((Activity) InspectionActivity.this, InspectionDetailActivity.class, bundle);
                }
            }

        }
    }

    @Override
    protected void reloadData() {
        LoadingUtils.showLoading(this);
        // The list is emptied before the new request, so it shows no rows until a response
        // arrives.
        resetList();
        loadInspectionList(checkType);//按当前报告类型重新加载,1：检查报告，2：检验报告
        // The adapter may not exist yet, so it is checked before the refresh.
        if (null != listAdapter)
            listAdapter.notifyDataSetChanged();
    }

    /** Empties the shown list; reloadData calls it before loading again. */
    private void resetList() {
        if (inspectionList != null)
            inspectionList.clear();
    }
}
