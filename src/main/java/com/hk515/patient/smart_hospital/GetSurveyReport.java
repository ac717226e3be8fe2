/*
 * Lets the user pick a certificate type from a fixed list, with the type saved in the "tempfile"
 * preferences pre-checked. initViews reads the saved id and name, builds the entries and binds
 * CertificateAdapter. The adapter's checkedStates map sets each row's radio button.
 */
package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.entity.CertificateInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSurveyReport extends BaseActivity {
	private Button confirmButton;

	MListView certificateList;

	CertificateAdapter adapter;

	List<CertificateInfo> certificates;

	private List<CertificateInfo> allCertificates;

	/**
	 * selectedCertificateLabel gets the saved name only when an entry's id matches the saved id;
	 * otherwise it stays null.
	 */
	String selectedCertificateName, selectedCertificateLabel;


	long selectedCertificateId;

	private SharedPreferences tempPrefs;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		initViews();
		bindListeners();
	}

	private void initViews() {
		this.setTextById(R.id.topMenuTitle, "选择验证方式");
		setTextById(R.id.btnTopMore, "确定");
		showView(R.id.btnTopMore);
		setClickListener(R.id.btn_back);
		confirmButton = (Button) findViewById(R.id.btnTopMore);
		certificateList = (MListView) findViewById(R.id.lv);
		tempPrefs = getSharedPreferences("tempfile", MODE_PRIVATE);
		// Defaults to 0 and "" when nothing is saved; since the first entry has id 0, that entry
		// is then pre-checked.
		selectedCertificateId = tempPrefs.getLong("certificateID", 0);
		selectedCertificateName = tempPrefs.getString("certificateName", "");
		certificates = new ArrayList<CertificateInfo>();
		allCertificates = new ArrayList<CertificateInfo>();
		loadCertificates();
		bindAdapter();
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new CertificateConfirmClickListener(this));
		certificateList.setOnItemClickListener(new CertificateItemClickListener(this));
	}

	/**
	 * The loop builds four entries, each with an id equal to its index 0 to 3 and the name at that
	 * index.
	 */
	private void loadCertificates() {
		List<String> array = new ArrayList<String>();
		array.add("身份证");
		array.add("病历号");
		array.add("医保号");
		array.add("条形码编码");
		array.add("流水号");
		for (int i = 0; i < 4; i++) {
			CertificateInfo certificate = new CertificateInfo();
			certificate.setCertificateID(i);
			certificate.setCertificateName(array.get(i));
			allCertificates.add(certificate);
		}
	}

	private void bindAdapter() {
		// certificates is the list the adapter shows, while allCertificates keeps the built set.
		certificates.addAll(allCertificates);
		adapter = new CertificateAdapter(certificates, GetSurveyReport.this);
		certificateList.setAdapter(adapter);
		certificateList.setItemsCanFocus(false);
		certificateList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		certificateList.setNoMoreData();
	}

	class CertificateAdapter extends BaseAdapter {
		public Map<Integer, Boolean> checkedStates;
		private List<CertificateInfo> certificates;
		private Context context;

		public CertificateAdapter(List<CertificateInfo> certificates,
				Context context) {
			this.certificates = certificates;
			this.context = context;
			initCheckedStates();
		}

		/**
		 * Maps every position to whether its id equals selectedCertificateId; a saved id of 2
		 * checks position 2 only. Each position gets an entry, so getView never unboxes a null.
		 */
		private void initCheckedStates() {
			checkedStates = new HashMap<Integer, Boolean>();
			for (int i = 0; i < certificates.size(); i++) {
				if (certificates.get(i).getCertificateID() == selectedCertificateId) {
					selectedCertificateLabel = selectedCertificateName;
					checkedStates.put(i, true);
				} else {
					checkedStates.put(i, false);
				}
			}

		}

		@Override
		public int getCount() {
			return certificates.size();
		}

		@Override
		public Object getItem(int position) {
			return certificates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CertificateViewHolder holder = null;
			CertificateInfo certificate = certificates.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_rdo, parent, false);
				holder = new CertificateViewHolder();
				holder.valueView = (TextView) convertView
						.findViewById(R.id.txt_value);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.rdo_item);
				convertView.setTag(holder);
			} else {
				holder = (CertificateViewHolder) convertView.getTag();
			}
			holder.valueView.setText(certificate.getCertificateName());
			// Checked state comes from the map rather than the radio's own state, so recycled rows
			// show the right selection.
			holder.radioButton.setChecked(checkedStates.get(position));
			return convertView;
		}
	}

	class CertificateViewHolder {
		TextView valueView;
		RadioButton radioButton;
	}

}
