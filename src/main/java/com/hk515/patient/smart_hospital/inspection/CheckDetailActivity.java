/*
 * Loads and shows the detail of one examination report. initLayout binds the labelled bars and the
 * suggestion text, and it relabels the time bar. onInitComplete then takes the InspectionInfo
 * passed under "InspectionInfo" and builds the request parameters from it plus the user id. It
 * shows a loading indicator and calls the GetInspectionReportDetail endpoint, handing the reply to
 * CheckDetailCallback.
 */
package com.hk515.patient.smart_hospital.inspection;

import android.os.Bundle;
import android.widget.TextView;

import com.hk515.common.BaseActivityNew;
import com.hk515.common.LoadingUtil;
import com.hk515.entity.InspectionInfo;
import com.hk515.net.HttpClient;
import com.hk515.patient.R;
import com.hk515.view.MineOptionBar;

import java.util.HashMap;

public class CheckDetailActivity extends BaseActivityNew {

    MineOptionBar hospitalNameBar, checkIdBar, checkNameBar, checkDepartmentBar, doctorNameBar,
            executeDepartmentBar, checkTimeBar, partBar, visitBar, patientNameBar;
    TextView suggestionText;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_check_detail);
        hospitalNameBar = (MineOptionBar) findViewById(R.id.bar_hospital_name);
        checkIdBar = (MineOptionBar) findViewById(R.id.bar_check_id);
        checkNameBar = (MineOptionBar) findViewById(R.id.bar_check_name);
        checkDepartmentBar = (MineOptionBar) findViewById(R.id.bar_check_department_name);
        doctorNameBar = (MineOptionBar) findViewById(R.id.bar_check_doctor_name);
        executeDepartmentBar = (MineOptionBar) findViewById(R.id.bar_check_execute_department);
        checkTimeBar = (MineOptionBar) findViewById(R.id.bar_check_time);
        partBar = (MineOptionBar) findViewById(R.id.bar_check_part);
        visitBar = (MineOptionBar) findViewById(R.id.bar_check_visit);
        suggestionText = (TextView) findViewById(R.id.text_suggestion_detail);
        patientNameBar = (MineOptionBar) findViewById(R.id.bar_patient_name);
        // The time bar's left label is set here in code, replacing whatever label the layout gives
        // it.
        checkTimeBar.setLeftText("检查时间");
    }

    @Override
    public void onInitComplete() {
        Bundle bundle = getIntent().getExtras();
        // Without extras no request is sent and no loading indicator appears, so the bars stay as
        // laid out.
        if (bundle != null) {
            InspectionInfo info = (InspectionInfo) bundle.getSerializable("InspectionInfo");

            HashMap<String, Object> map = new HashMap<>();
            map.put("UserId", userId);
            // The hospital, family and card ids all come from the tapped list item, and the report
            // id is sent under the key "RecordId".
            map.put("HospitalId", info.getHospitalId());
            map.put("RecordId", info.getReportId());
            map.put("FamilyId",info.getFamilyId());
            map.put("CardId", info.getCardId());

            // The indicator is shown before the request so that it stays up while the call is in
            // flight.
            LoadingUtil.showLoading(this);

            HttpClient.getInstance(this).request("SapientialHospitalForHC/GetInspectionReportDetail", "", map, false, CheckDetailActivity.this, new CheckDetailCallback(this));
        }
    }
}
