/*
 * Electronic medical record list screen. loadData reads the source type from the intent extras,
 * then sets the page code and title, shows the loading view and builds the request parameters.
 * Those parameters come from the hospital, card, patient and user fields of the smart-hospital
 * base class. reloadData and a pull from the top build the same parameters again.
 */
package com.hk515.patient.activity.visit.smartHospital.emr;

import android.os.Bundle;

import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.HashMap;

/**
 * @描述 病例
 */
public class CaseActivity extends SmartHospitalBaseActivity implements SwipyRefreshLayout.OnRefreshListener {


    @Override
    protected void loadData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceType = bundle.getInt(SOURCE_KEY);
            // Source type 3 selects page code DZBL1000. Any other value, including 0 when the key
            // is absent, selects WDDZBL1000.
            setPageCode(sourceType == 3 ? "DZBL1000" : "WDDZBL1000");
            titleBar.setTextTitle("电子病历");
            StatusViewUtils.showLoadingView(this);
            loadCaseList();
            // The listener is attached only when extras exist, so without extras neither loading
            // nor pull-to-refresh is set up.
            refreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Values are read from the base class's selected fields at call time, so they follow the
     * current selection.
     */
    private void loadCaseList() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("HospitalId", selectedHospitalId);
        paramsMap.put("MedicalCardNumber", selectedCardName);
        paramsMap.put("MedicalCardType", selectedCardType);
        paramsMap.put("UserId", userId);
        paramsMap.put("PatientID", selectedPatientId);
        paramsMap.put("CardId", selectedCardId);
    }

    @Override
    protected void reloadData() {
        StatusViewUtils.showLoadingView(this);
        // Pending requests are cancelled before the list parameters are built again.
        cancelRequest();
        loadCaseList();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top rebuilds the list; other directions do nothing.
        switch (direction) {
            case TOP: {
                loadCaseList();
                break;
            }
            default:
                break;
        }
    }
}
