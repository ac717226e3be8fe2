/*
 * Shows one electronic medical record. initView binds the detail bars. initData reads the selected
 * record from the extras, shows the loading dialog and assembles query parameters that pair the
 * record's id with the current patient, hospital, card and user values held statically by
 * SmartHospitalBaseActivity.
 */
package com.hk515.patient.visit.e_case;

import android.os.Bundle;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.entity.EcaseInfo;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.view.MineOptionBar;

import java.util.HashMap;
import java.util.Map;

public class CaseDetailActivity extends BaseActivity {
    private MineOptionBar hospitalBar;
    private MineOptionBar departmentBar;
    private MineOptionBar doctorBar;
    private MineOptionBar dateBar;
    private MineOptionBar diagnosisBar;
    private MineOptionBar feeBar;
    private MineOptionBar remarkBar;
    private TextView titleText;

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.al);
        setPageCode("DZBL1100");
        hospitalBar = (MineOptionBar) findViewById(R.id.gd);
        departmentBar = (MineOptionBar) findViewById(R.id.kr);
        doctorBar = (MineOptionBar) findViewById(R.id.h3);
        dateBar = (MineOptionBar) findViewById(R.id.h2);
        diagnosisBar = (MineOptionBar) findViewById(R.id.ks);
        feeBar = (MineOptionBar) findViewById(R.id.kt);
        titleText = (TextView) findViewById(R.id.kw);
        remarkBar = (MineOptionBar) findViewById(R.id.kq);
    }

    @Override
    public void initData() {
        // The extras are expected to carry an EcaseInfo under the key "EcaseInfo". If the bundle
        // exists but lacks it, getSerializable returns null and the id lookup below throws a
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            EcaseInfo ecaseInfo = (EcaseInfo) bundle.getSerializable("EcaseInfo");
            DialogUtils.showLoading(this);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ElectronicMedicalRecordId", ecaseInfo.getElectronicMedicalRecordsId());
            // These values are static fields read straight from SmartHospitalBaseActivity, because
            // this class extends BaseActivity instead.
            params.put("PatientID", SmartHospitalBaseActivity.currentPatientId);
            params.put("HospitalId", SmartHospitalBaseActivity.currentHospitalId);
            params.put("MedicalCardNumber", SmartHospitalBaseActivity.currentCardName);
            params.put("MedicalCardType", SmartHospitalBaseActivity.currentCardType);
            params.put("UserId", SmartHospitalBaseActivity.userId);
            params.put("CardId", SmartHospitalBaseActivity.currentCardId);
        }
    }
}
