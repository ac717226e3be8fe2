/*
 * Shows one electronic medical record in detail. initView binds the option bars and the text view.
 * initData reads the EcaseInfo the list screen passed under "EcaseInfo", posts its hospital,
 * report, family and card ids with the user id to the detail endpoint, and hands the response to
 * CaseDetailCallback.
 */
package com.hk515.patient.smart_hospital.e_case;

import android.os.Bundle;
import android.widget.TextView;

import com.hk515.patient.activity.base.BaseActivityNew;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.entity.EcaseInfo;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.common.view.uiView.MineOptionBar;

import java.util.HashMap;

public class CaseDetailActivity extends BaseActivityNew {
	MineOptionBar hospitalNameBar, treatmentIdBar, doctorNameBar, departmentNameBar, treatmentTimeBar, diseaseBar,
			patientInfoBar;
	TextView diseaseDetailText;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_ecase_detail);
		hospitalNameBar = (MineOptionBar) findViewById(R.id.bar_hospital_name);
		treatmentIdBar = (MineOptionBar) findViewById(R.id.bar_treatment_id);
		doctorNameBar = (MineOptionBar) findViewById(R.id.bar_doc_name);
		departmentNameBar = (MineOptionBar) findViewById(R.id.bar_dep_name);
		treatmentTimeBar = (MineOptionBar) findViewById(R.id.bar_treatment_time);
		diseaseBar = (MineOptionBar) findViewById(R.id.bar_treatment_disease);
		diseaseDetailText = (TextView) findViewById(R.id.text_disease_detail);
		patientInfoBar = (MineOptionBar) findViewById(R.id.bar_patient_info);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made, and the bars keep whatever the layout gives them.
		if (bundle != null) {
			EcaseInfo caseInfo = (EcaseInfo) bundle.getSerializable("EcaseInfo");

			HashMap<String, Object> postParams = new HashMap<String, Object>();
			// Every id except UserId is taken from the passed record, not from the list screen's
			// current selection, so the request matches the tapped row.
			postParams.put("HospitalId", caseInfo.getHospitalId());
			// the logged-in user the list screen read
			postParams.put("UserId", SmartHospitalBaseActivity.userId);
			postParams.put("EMRReportId", caseInfo.geteMRReportId());
			postParams.put("FamilyId", caseInfo.getFamilyId());
			postParams.put("CardId", caseInfo.getCardId());

			LoadingUtils.showLoading(this);
			HttpClient.getInstance(this).request("SapientialHospitalForHC/GetEMRReportDetail", "", postParams, false, this,
					new CaseDetailCallback(this));
		}
	}
}
