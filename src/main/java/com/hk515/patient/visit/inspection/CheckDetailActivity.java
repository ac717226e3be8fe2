/*
 * Shows the detail of one examination report. initView binds the option bars and text views from
 * the layout. initData reads the InspectionInfo passed by the list screen, shows a loading
 * indicator and requests the report from "Treating/GetCheckReportInfo". The request is built from
 * the report id plus the patient, hospital and card selection held in static fields of
 * SmartHospitalBaseActivity, and its reply is handed to a CheckDetailCallback built with this
 * activity.
 */
package com.hk515.patient.visit.inspection;

import android.os.Bundle;
import android.text.InputType;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.InspectionInfo;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.HashMap;

/**
 * @name 检查详情
 */
public class CheckDetailActivity extends BaseActivity {

    MineOptionBar hospitalNameBar;
    MineOptionBar checkIdBar;
    MineOptionBar checkNameBar;
    MineOptionBar checkDepartmentBar;
    MineOptionBar doctorNameBar;
    MineOptionBar executeDepartmentBar;
    MineOptionBar checkTimeBar;
    MineOptionBar patientNameBar;
    TextView checkPartText;
    TextView suggestionText;
    TextView checkLookText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_check_detail);
        // Same page code as InspectionDetailActivity, so both report detail screens report under
        // one code.
        setPageCode("JYJC1100");
        hospitalNameBar = (MineOptionBar) findViewById(R.id.bar_hospital_name);
        checkIdBar = (MineOptionBar) findViewById(R.id.bar_check_id);
        checkNameBar = (MineOptionBar) findViewById(R.id.bar_check_name);
        checkDepartmentBar = (MineOptionBar) findViewById(R.id.bar_check_department_name);
        doctorNameBar = (MineOptionBar) findViewById(R.id.bar_check_doctor_name);
        executeDepartmentBar = (MineOptionBar) findViewById(R.id.bar_check_execute_department);
        checkTimeBar = (MineOptionBar) findViewById(R.id.bar_check_time);
        checkPartText = (TextView) findViewById(R.id.edit_check_part);
        checkLookText = (TextView) findViewById(R.id.text_check_look);
        // Only the examined-part text gets the multi-line setup, although the helper takes any
        // number of views.
        setTextView(checkPartText);
        suggestionText = (TextView) findViewById(R.id.text_suggestion_detail);
        patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
        // The time bar's left label is set here in code rather than taken from the layout.
        checkTimeBar.setLeftText("检查时间");
    }

    /**
     * For each view passed, sets the multi-line input flag and turns off single-line mode so long
     * text wraps onto new lines instead of running sideways, and hides the horizontal scroll bar.
     * With no arguments the loop does nothing.
     */
    private void setTextView(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            textView.setSingleLine(false);
            textView.setHorizontalScrollBarEnabled(false);
        }
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is requested and no loading indicator is shown.
        if (bundle != null) {
            // Reads the object under InspectionActivity.EXTRA_INSPECTION, the same field the list
            // screen uses as its key when it puts the clicked item in the bundle.
            InspectionInfo inspectionInfo = (InspectionInfo) bundle.getSerializable(InspectionActivity.EXTRA_INSPECTION);
            LoadingUtils.showLoading(this);
            loadCheckDetail(inspectionInfo);
        }
    }

    private void loadCheckDetail(InspectionInfo inspectionInfo) {
        HashMap<String, Object> params = new HashMap<>();
        // inspectionInfo must not be null, because its report id is read at once. If the extra is
        // absent, getSerializable returns null and this line throws.
        params.put("CheckReportCardId", inspectionInfo.getReportId());
        params.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
        params.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
        params.put("MedicalCardNumber", SmartHospitalBaseActivity.selectedCardName);
        params.put("MedicalCardType", SmartHospitalBaseActivity.selectedCardType);
        params.put("UserId", SmartHospitalBaseActivity.userId);
        params.put("CardId", SmartHospitalBaseActivity.selectedCardId);
        HttpClient.getInstance(this).request("Treating/GetCheckReportInfo", true, params, true, this, new CheckDetailCallback(this));
    }
}
