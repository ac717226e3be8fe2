/*
 * Lists a patient's electronic medical records for the selected hospital, family member and card.
 * loadData sets the title and calls loadCaseList, which posts the inherited selection fields to
 * the list endpoint and hands the response to CaseListCallback. CaseItemHolder builds each row,
 * and tapping a row passes that row's EcaseInfo to CaseDetailActivity.
 */
package com.hk515.patient.smart_hospital.e_case;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.entity.EcaseInfo;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class CaseActivity extends SmartHospitalBaseActivity {
	JSONArray dataArray;
	CaseAdapter adapter;
	List<EcaseInfo> caseList;

	@Override
	protected void loadData() {
		Bundle bundle = getIntent().getExtras();
		boolean fromHospital = false;
		if (bundle != null) {
			fromHospital = bundle.getBoolean("EXTRA_WITH_HOSPITAL");
		}
		// The card option bar and its divider block appear only when the launcher passed
		// EXTRA_WITH_HOSPITAL as true; a missing bundle or key leaves them as the layout set them.
		if (fromHospital) {
			findViewById(R.id.divide_block1).setVisibility(View.VISIBLE);
			cardOptionBar.setVisibility(View.VISIBLE);
		}
		titleBar.setTextTitle("电子病历");
		loadCaseList();
	}

	private void loadCaseList() {
		// The params come from fields inherited from SmartHospitalBaseActivity, so their current
		// values decide which records the request asks for.
		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("UserId", userId);
		postParams.put("HospitalId", selectedHospitalId);
		postParams.put("FamilyId", selectedPatientId);
		postParams.put("CardId", selectedCardId);

		LoadingUtils.showLoading(this);
		HttpClient.getInstance(this).request("SapientialHospitalForHC/GetEMRList", "", postParams, true, this,
				new CaseListCallback(this));
	}

	@Override
	protected void reloadData() {
		// Starts a fresh request and at once refreshes the adapter with the data it already holds;
		// the new rows arrive later, through CaseListCallback.
		loadCaseList();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	class CaseAdapter extends ListBaseAdapter {
		public CaseAdapter(List list) {
			super(list);
		}

		@Override
		public ViewHolder getHolder() {
			return new CaseItemHolder();
		}
	}

	class CaseItemHolder extends ViewHolder<EcaseInfo> implements View.OnClickListener {
		private View itemView;
		private TextView departmentText, patientText, timeText;
		private EcaseInfo caseInfo;

		@Override
		public void bindView() {
			caseInfo = getData();
			departmentText.setText(caseInfo.getDepartmentName());
			patientText.setText(caseInfo.getDisease());
			timeText.setText(caseInfo.geteMRReportDate());
			itemView.setOnClickListener(this);
		}

		@Override
		public View createView() {
			itemView = View.inflate(CaseActivity.this, R.layout.item_e_case, null);
			departmentText = (TextView) itemView.findViewById(R.id.text_department);
			patientText = (TextView) itemView.findViewById(R.id.text_patient);
			timeText = (TextView) itemView.findViewById(R.id.text_time);
			return itemView;
		}

		@Override
		public void onClick(View v) {
			// A tap opens the detail only when dataArray holds at least one element; caseInfo is
			// the item last bound by bindView.
			if (dataArray != null && dataArray.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("EcaseInfo", caseInfo);
				IntentUtils.startActivity(CaseActivity.this, CaseDetailActivity.class, bundle);
			}
		}
	}
}
