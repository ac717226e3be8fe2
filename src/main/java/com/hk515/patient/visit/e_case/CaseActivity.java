/*
 * Sets up the electronic medical record page from the intent extras and assembles the record query
 * parameters from the current hospital, card, user and patient fields. It does this on first load,
 * on refreshData and on a pull-down from the top.
 */
package com.hk515.patient.visit.e_case;

import android.os.Bundle;

import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class CaseActivity extends SmartHospitalBaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    @Override
    protected void loadData() {
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing is set up, including the refresh listener, so pull-down does
        // nothing on this page.
        if (bundle != null) {
            fromType = bundle.getInt(fromKey);
            // getInt returns 0 when fromKey is absent, so a missing extra selects the WDDZBL1000
            // page code.
            setPageCode(fromType == 3 ? "DZBL1000" : "WDDZBL1000");
            titleBar.setTextTitle("电子病历");
            DialogUtils.showLoading(this);
            loadCaseList();
            refreshLayout.setOnRefreshListener(this);
        }
    }

    /*
     * 组装电子病历查询参数
     */
    private void loadCaseList() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Values come from fields of the base activity; MedicalCardNumber is filled from
        // currentCardName, not from a card-number field.
        params.put("HospitalId", currentHospitalId);
        params.put("MedicalCardNumber", currentCardName);
        params.put("MedicalCardType", currentCardType);
        params.put("UserId", userId);
        params.put("PatientID", currentPatientId);
        params.put("CardId", currentCardId);
    }

    @Override
    protected void refreshData() {
        DialogUtils.showLoading(this);
        // Unlike the pull-down path, a reload shows the loading dialog and calls cancelRequest
        // before the parameters are assembled again.
        cancelRequest();
        loadCaseList();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a TOP pull triggers a reload; any other direction is ignored.
        switch (direction) {
            case TOP:
                loadCaseList();
                break;
        }
    }
}
