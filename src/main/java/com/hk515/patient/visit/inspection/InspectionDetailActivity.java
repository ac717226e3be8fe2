/*
 * Shows one lab test report: it takes the InspectionInfo passed from InspectionActivity and
 * requests its details. The request uses the report id plus the patient, hospital and card held in
 * static fields of SmartHospitalBaseActivity. initView binds the views, and initData then starts
 * the request. The response goes to InspectionDetailCallback, and addDetailRows fills detailTable
 * with one four-column row per result. initView must run before addDetailRows, because
 * addDetailRows writes into the table found there.
 */
package com.hk515.patient.visit.inspection;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.InspectionDetail;
import com.hk515.patient.entity.InspectionInfo;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;
import java.util.List;

/**
 * @name 检验详情
 */
public class InspectionDetailActivity extends BaseActivity {
    /**
     * Receives the rows built by addDetailRows; it is assigned in initView.
     */
    private TableLayout detailTable;
    MineOptionBar hospitalNameBar;
    MineOptionBar treatmentIdBar;
    MineOptionBar doctorNameBar;
    MineOptionBar executeDepartmentBar;
    MineOptionBar inspectionTimeBar;
    MineOptionBar patientNameBar;
    MineOptionBar departmentNameBar;
    MineOptionBar checkNameBar;
    private TextView cardTypeText;
    List<InspectionDetail> detailList;

    private TitleBar titleBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_inspection_detail);
        setPageCode("JYJC1100");
        inspectionTimeBar = (MineOptionBar) findViewById(R.id.bar_inspection_time);
        executeDepartmentBar = (MineOptionBar) findViewById(R.id.bar_inspection_execute_department);
        doctorNameBar = (MineOptionBar) findViewById(R.id.bar_inspection_doctor_name);
        departmentNameBar = (MineOptionBar) findViewById(R.id.bar_dep_name);
        checkNameBar = (MineOptionBar) findViewById(R.id.bar_check_name);
        treatmentIdBar = (MineOptionBar) findViewById(R.id.bar_treatment_id);
        hospitalNameBar = (MineOptionBar) findViewById(R.id.bar_hospital_name);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        detailTable = (TableLayout) findViewById(R.id.tab_layout);
        patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
        cardTypeText = (TextView) findViewById(R.id.text_card_type);

    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras, and this object is the one a row tap in
        // InspectionActivity put under EXTRA_INSPECTION.
        InspectionInfo inspectionInfo = (InspectionInfo) bundle.getSerializable(InspectionActivity.EXTRA_INSPECTION);
        loadInspectionDetail(inspectionInfo);
    }

    private void loadInspectionDetail(InspectionInfo inspectionInfo) {
        HashMap<String, Object> params = new HashMap<>();
        // The report is named by its id. The other values come from the same static selection the
        // list screen used, so the detail matches that patient and card.
        params.put("InspectionReportCardId", inspectionInfo.getReportId());
        params.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
        params.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
        params.put("MedicalCardNumber", SmartHospitalBaseActivity.selectedCardName);
        params.put("MedicalCardType", SmartHospitalBaseActivity.selectedCardType);
        params.put("UserId", SmartHospitalBaseActivity.userId);
        params.put("CardId", SmartHospitalBaseActivity.selectedCardId);
        // The loading indicator is shown before the request goes out.
        LoadingUtils.showLoading(this);
        HttpClient.getInstance(this).request("Treating/GetInspectionReportCardInfo", true, params, true, this, new InspectionDetailCallback(this));
    }

    /**
     * 动态构建表格内容
     */
    void addDetailRows(List<InspectionDetail> detailList) {
        // Rows are added after any already in the table, and nothing is cleared first. Each result
        // gives one row followed by a 1px horizontal divider, and an empty list adds nothing.
        for (InspectionDetail detail : detailList) {
            TableRow row = new TableRow(this);
            // Four cells per row, indexes 0 to 3, each filled by fillCell.
            for (int i = 0; i < 4; i++) {
                TextView cell = new TextView(this);
                cell.setTextAppearance(this, R.style.text_black_13sp);
                // A width of 0 with weight 1 gives the four columns equal shares of the row width.
                TableRow.LayoutParams mainParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                // Adds 10dp, converted to pixels, of padding above and below each cell.
                cell.setPadding(0, DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10));
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(mainParams);
                fillCell(cell, i, detail);
                row.addView(cell);
                // A 1px vertical divider follows every cell but the last, so each row has seven
                // children: cell, divider, cell, divider, cell, divider, cell.
                if (i != 3) {
                    View divide = new View(this);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(1, TableRow.LayoutParams.MATCH_PARENT);
                    divide.setLayoutParams(params);
                    divide.setBackgroundColor(getResources().getColor(R.color.divide_gray));
                    row.addView(divide);
                }
            }
            // The row spans the full table width and is as tall as its tallest cell.
            detailTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            View rowDivider = new View(this);
            // A full-width divider one pixel high separates this row from the next.
            TableLayout.LayoutParams rowDividerParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1);
            rowDivider.setLayoutParams(rowDividerParams);
            rowDivider.setBackgroundColor(getResources().getColor(R.color.divide_gray));
            detailTable.addView(rowDivider);
        }
    }

    private void fillCell(TextView cell, int index, InspectionDetail detail) {
        String text = "";
        // Columns from left to right are project name, result, reference range and suggestion. An
        // index outside 0 to 3 keeps the initial text.
        if (index == 0) {
            text = detail.getProjectName();
        } else if (index == 1) {
            text = detail.getResult();
        } else if (index == 2) {
            text = detail.getReferenceRange();
        } else if (index == 3) {
            text = detail.getResultsSuggest();
        }

        cell.setText(text);
    }


}
