/*
 * Lists the treatment card numbers from the launching intent as a single-choice radio list, with
 * the previously saved number checked. onCreate must load data before initViews, because the
 * adapter built there computes its checked positions once, in its constructor, from cardNums and
 * selectedCardNum. Item clicks and the confirm button are handled by separate listener classes
 * that receive this activity.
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

import com.hk515.entity.CardInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择就诊卡界面
public class ChoiceCardNumActivity extends BaseActivity {

    /**
     * Left empty; views are set up in initViews, which onCreate calls.
     */
    @Override
    protected void initView() {
    }

	private MListView listView;
	private Button confirmButton;
	List<String> cardNums = new ArrayList<String>();
	String selectedCardNum;
	/**
	 * Built once in initViews over the same cardNums list, so adapter positions match list
	 * indices.
	 */
	CardNumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		loadCardNums();
		initViews();
		setListeners();
	}

	private void setListeners() {
		listView.setOnItemClickListener(new CardNumItemClickListener(this));
		confirmButton.setOnClickListener(new CardNumConfirmClickListener(this));
	}

	private void initViews() {
		setViewText(R.id.topMenuTitle, "就诊卡");
		setViewText(R.id.btnTopMore, "确定");
		showView(R.id.btnTopMore);
		setBackButton(R.id.btn_back);
		confirmButton = (Button) findViewById(R.id.btnTopMore);
		listView = (MListView) findViewById(R.id.lv);
		adapter = new CardNumAdapter(cardNums);
		listView.setAdapter(adapter);
	}

	private void loadCardNums() {
		Intent intent = getIntent();
		String cardNum = "";
		// A null extra throws here; an empty list gives an empty default selection below.
		List<CardInfo> cardInfoList = (List<CardInfo>) intent.getSerializableExtra("cardInfoList");
		for (int i = 0; i < cardInfoList.size(); i++) {
			cardNum = cardInfoList.get(i).getTreatmentCardNum();
			cardNums.add(cardNum);
		}
		SharedPreferences perferences = this.getSharedPreferences("hk_select_patient_card", Activity.MODE_PRIVATE);
		// A saved number takes precedence; otherwise the first card is the default. For cards A
		// and B with nothing saved, A becomes the selection.
		selectedCardNum = perferences.getString("selectedPatientCardNum", cardNums.isEmpty() ? "" : cardNums.get(0));

	}

	class CardNumAdapter extends BaseAdapter {

		private List<String> items = new ArrayList<String>();
		/**
		 * Maps position to checked state; initChecked adds one entry per card, so getView can
		 * unbox it for any valid position. It is public and is not rebuilt after construction.
		 */
		public Map<Integer, Boolean> checkedMap;

		public CardNumAdapter(List<String> items) {
			this.items = items;
			initChecked();
		}

		private void initChecked() {
			checkedMap = new HashMap<Integer, Boolean>();
			for (int i = 0; i < cardNums.size(); i++) {
				// Compares by string equality: if the saved number matches no card, no row is
				// checked, and if two cards share it, both are checked.
				if (cardNums.get(i).equals(selectedCardNum)) {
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
			// Recycled rows reuse the ViewHolder kept in their tag, so each row's child views are
			// looked up only once.
			if (convertView == null) {
				convertView = View.inflate(ChoiceCardNumActivity.this, R.layout.lv_item_rdo, null);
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
