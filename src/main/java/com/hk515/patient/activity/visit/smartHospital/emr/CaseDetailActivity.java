/*
 * Electronic medical record detail screen. initView inflates the layout, sets page code DZBL1100
 * and binds seven option bars and one text view. initData then reads the EcaseInfo record passed
 * in the intent extras and shows the loading view. It builds request parameters from that record's
 * id plus the patient, hospital, card and user values held in static fields of
 * SmartHospitalBaseActivity.
 */
package com.hk515.patient.activity.visit.smartHospital.emr;

import android.os.Bundle;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.entity.EcaseInfo;

import java.util.HashMap;

/**
 * 电子病历详情的界面
 */
public class CaseDetailActivity extends BaseActivity{
    /**
     * These option bars and infoText are looked up by resource id in initView and stay null until
     * it has run.
     */
    private MineOptionBar optionBarOne;
    private MineOptionBar optionBarTwo;
    private MineOptionBar optionBarThree;
    private MineOptionBar optionBarFour;
    private MineOptionBar optionBarFive;
    private MineOptionBar optionBarSix;

    private TextView infoText;
    private MineOptionBar optionBarSeven;

    @Override
    protected void initView() {
        setContentView(R.layout.al);
        setPageCode("DZBL1100");
        optionBarOne = (MineOptionBar)findViewById(R.id.gd);
        optionBarTwo = (MineOptionBar)findViewById(R.id.kr);
        optionBarThree = (MineOptionBar)findViewById(R.id.h3);
        optionBarFour = (MineOptionBar)findViewById(R.id.h2);
        optionBarFive = (MineOptionBar)findViewById(R.id.ks);
        optionBarSix = (MineOptionBar)findViewById(R.id.kt);
        infoText = (TextView)findViewById(R.id.kw);
        optionBarSeven = (MineOptionBar)findViewById(R.id.kq);
    }

    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            // The caller must put an EcaseInfo under this key, because its record id is read below
            // without a null check.
            EcaseInfo ecaseInfo = (EcaseInfo)bundle.getSerializable("EcaseInfo");
            StatusViewUtils.showLoadingView(CaseDetailActivity.this);
            HashMap<String,Object> paramsMap = new HashMap<String,Object>();
            paramsMap.put("ElectronicMedicalRecordId", ecaseInfo.getElectronicMedicalRecordsId());
            // These values come from static fields shared with the smart-hospital screens, so they
            // reflect the current shared selection, not anything carried in this intent.
            paramsMap.put("PatientID", SmartHospitalBaseActivity.selectedPatientId);
            paramsMap.put("HospitalId", SmartHospitalBaseActivity.selectedHospitalId);
            paramsMap.put("MedicalCardNumber", SmartHospitalBaseActivity.selectedCardName);
            paramsMap.put("MedicalCardType", SmartHospitalBaseActivity.selectedCardType);
            paramsMap.put("UserId", SmartHospitalBaseActivity.userId);
            paramsMap.put("CardId", SmartHospitalBaseActivity.selectedCardId);
        }
    }
}
