/*
 * Lists member names from the launching intent as a single-choice radio list, with the previously
 * saved name checked. Names come from the same cardInfoList extra the card screens use, one per
 * CardInfo entry, so a name shared by several entries repeats. onCreate loads data before
 * initViews because the adapter computes its checked positions once, in its constructor. Item
 * clicks and the confirm button go to separate listener classes that receive this activity.
 */
package com.hk515.patient.smart_hospital;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.common.LogUtil;
import com.hk515.entity.CardInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择就诊人界面
public class ChoicePatientActivity extends BaseActivity {

    /**
     * Left empty; views are set up in initViews, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

	private MListView listView;
	private Button confirmButton;
	List<String> patientNames = new ArrayList<String>();
	String selectedPatientName;
	PatientAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		loadPatientNames();
		initViews();
		setListeners();

	}

	private void setListeners() {
		listView.setOnItemClickListener(new PatientItemClickListener(this));
		confirmButton.setOnClickListener(new PatientConfirmClickListener(this));
	}

	private void loadPatientNames() {
		Intent intent = getIntent();
		String patientName = "";
		String cardNum = "";
		// A null extra throws here; an empty list gives an empty default selection below.
		List<CardInfo> cardInfoList = (List<CardInfo>) intent.getSerializableExtra("cardInfoList");
		for (int i = 0; i < cardInfoList.size(); i++) {
			patientName = cardInfoList.get(i).getMemberName();
			cardNum = cardInfoList.get(i).getTreatmentCardNum();
			patientNames.add(patientName);
		}

		SharedPreferences perferences = this.getSharedPreferences("hk_select_patient_card", Activity.MODE_PRIVATE);
		// A saved name takes precedence; otherwise the first entry is the default, so with nothing
		// saved the first row is checked.
		selectedPatientName = perferences.getString("selectedPatientName", patientNames.isEmpty() ? "" : patientNames.get(0));

	}

	private void initViews() {
		setViewText(R.id.topMenuTitle, "就诊人");
		setViewText(R.id.btnTopMore, "确定");
		showView(R.id.btnTopMore);
		setBackButton(R.id.btn_back);
		confirmButton = (Button) findViewById(R.id.btnTopMore);
		listView = (MListView) findViewById(R.id.lv);
		adapter = new PatientAdapter(patientNames);
		listView.setAdapter(adapter);
	}

	class PatientAdapter extends BaseAdapter {

		private List<String> items = new ArrayList<String>();
		/**
		 * Maps position to checked state, with one entry per name, filled once by initChecked;
		 * getView unboxes it for each row.
		 */
		public Map<Integer, Boolean> checkedMap;

		public PatientAdapter(List<String> items) {
			this.items = items;
			initChecked();
		}

		private void initChecked() {
			checkedMap = new HashMap<Integer, Boolean>();
			for (int i = 0; i < patientNames.size(); i++) {
				String patientName = patientNames.get(i);
				// Logs the selected name once per list entry.
				LogUtil.log(selectedPatientName);
				// Uses string equality: repeated names are all checked when they match, and a
				// saved name absent from the list leaves every row unchecked.
				if (patientName.equals(selectedPatientName)) {
					checkedMap.put(i, true);
				} else {
					checkedMap.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a row only when no recycled view is offered; recycled rows reuse
			// their ViewHolder.
			if (convertView == null) {
				convertView = View.inflate(ChoicePatientActivity.this, R.layout.lv_item_rdo, null);
				holder = new ViewHolder();
				holder.valueText = (TextView) convertView.findViewById(R.id.txt_value);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.rdo_item);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.valueText.setText(items.get(position));
			holder.radioButton.setChecked(checkedMap.get(position));
			return convertView;
		}
	}

	static class ViewHolder {
		RadioButton radioButton;
		TextView valueText;
	}

}
