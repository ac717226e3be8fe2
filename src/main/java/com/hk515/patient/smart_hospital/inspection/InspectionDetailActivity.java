/*
 * Loads the detail of one lab-test report and can render its result items as a four-column table.
 * onInitComplete reads the InspectionInfo passed under "InspectionInfo", shows a loading indicator
 * and calls GetCheckOutReportDetail, handing the reply to CheckOutDetailCallback. fillTable builds
 * one TableRow per result item and fills each cell through fillCell. It also inserts thin grey
 * dividers between columns and after each row.
 */
package com.hk515.patient.smart_hospital.inspection;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.DensityUtil;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.InspectionDetail;
import com.hk515.entity.InspectionInfo;
import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.view.MineOptionBar;
import com.hk515.view.TitleBar;

import java.util.HashMap;
import java.util.List;

public class InspectionDetailActivity extends BaseActivityNew {

    private TableLayout tableLayout;
    /**
     * Both lists hold result items of the same type, and fillTable takes its list as a parameter
     * instead of reading these fields.
     */
    List<InspectionDetail.CheckOutProjectInfo> resultItems;
    List<InspectionDetail.CheckOutProjectInfo> extraItems;
    MineOptionBar hospitalNameBar, treatmentIdBar, doctorNameBar, executeDepartmentBar, inspectionTimeBar,
            checkNameBar, depNameBar, patientNameBar;
    private TitleBar titleBar;

    //TODO 开发使用mock数据
    private String mockResultData = "PLT,169*10*9/L,0.001~0.003,正常;ACA,22mg,10~12,偏高;APLT,187*10*9/L,0.001~0.003,正常;AZA,8fl,10~12,偏低";


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_inspection_detail);
        inspectionTimeBar = (MineOptionBar) findViewById(R.id.bar_inspection_time);
        executeDepartmentBar = (MineOptionBar) findViewById(R.id.bar_inspection_execute_department);
        doctorNameBar = (MineOptionBar) findViewById(R.id.bar_inspection_doctor_name);
        depNameBar = (MineOptionBar) findViewById(R.id.bar_dep_name);
        checkNameBar = (MineOptionBar) findViewById(R.id.bar_check_name);
        treatmentIdBar = (MineOptionBar) findViewById(R.id.bar_treatment_id);
        hospitalNameBar = (MineOptionBar) findViewById(R.id.bar_hospital_name);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tableLayout = (TableLayout) findViewById(R.id.tab_layout);
        patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
    }

    @Override
    public void onInitComplete() {
        Bundle bundle = getIntent().getExtras();
        // Without extras no request is sent and the loading indicator is not shown.
        if (bundle != null) {
            InspectionInfo info = (InspectionInfo) bundle.getSerializable("InspectionInfo");

            HashMap<String, Object> map = new HashMap<>();
            map.put("UserId", userId);
            map.put("HospitalId", info.getHospitalId());
            map.put("RecordId", info.getReportId());
            map.put("FamilyId", info.getFamilyId());
            map.put("CardId", info.getCardId());

            LoadingUtil.showLoading(this);

            // Unlike the examination detail request, this call passes true as its fourth argument.
            HttpClient.getInstance(this).request("SapientialHospitalForHC/GetCheckOutReportDetail", "", map, true, InspectionDetailActivity.this, new CheckOutDetailCallback(this));
        }
    }


    /**
     * Rows are appended after whatever the table already holds, so calling this twice with the
     * same list shows each item twice. An empty list adds nothing.
     */
    private void fillTable(List<InspectionDetail.CheckOutProjectInfo> resultItems) {
        for (InspectionDetail.CheckOutProjectInfo item : resultItems) {
            TableRow tableRow = new TableRow(this);//把tableRow动态加入到table里面
            // Each row gets four cells plus a 1-pixel divider after cells 0, 1 and 2, making seven
            // child views per row. For example, two items add two such rows plus two row dividers.
            for (int j = 0; j < 4; ++j) {
                TextView textView = new TextView(this);
                textView.setTextAppearance(this, R.style.text_black_13sp);
                // A width of 0 with weight 1.0 makes the four cells share the row width equally,
                // whatever the length of their text.
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                // dpToPx converts 10 dp to pixels, so the vertical padding scales with screen
                // density.
                textView.setPadding(0, DensityUtil.dpToPx(10), 0, DensityUtil.dpToPx(10));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                fillCell(textView, j, item);
                tableRow.addView(textView);
                if (j != 3) {
                    View view = new View(this);//添加列间的分割线
                    TableRow.LayoutParams params = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                    view.setLayoutParams(params);
                    view.setBackgroundColor(getResources().getColor(R.color.divide_gray));
                    tableRow.addView(view);
                }
            }
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            View view = new View(this);//添加行间的分割线
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            view.setBackgroundColor(getResources().getColor(R.color.divide_gray));
            tableLayout.addView(view);
        }
    }

    /**
     * Column 0 holds the project name, 1 the result, 2 the reference range and 3 the result tip.
     * Any other index leaves the cell text empty.
     */
    private void fillCell(TextView cell, int i, InspectionDetail.CheckOutProjectInfo item) {
        String text = "";
        if (i == 0) {
            text = item.getProjectName();
        } else if (i == 1) {
            text = item.getResult();
        } else if (i == 2) {
            text = item.getReferenceRanges();
        } else if (i == 3) {
            text = item.getResultTip();
        }
        cell.setText(text);
    }


}
