/*
 * Shows a single-choice list fetched from the server: either hospitals or visit-card types,
 * depending on the DOCTOR_FROM intent extra. onCreate inflates the layout and initViews reads the
 * mode. configureMode then sets the title, starts the request through requestList and loadItems,
 * and attaches the click listeners. Selection lives in each SelectableItem's selected flag;
 * MyAdapter mirrors it into radio buttons, and clearSelection and findSelected read or reset it.
 */
package com.hk515.patient.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.common.DialogUtil;
import com.hk515.net.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SetSeeDoctorFromActivity extends BaseActivity {
	@Override
	protected void initView() {
	}

	MListView listView;
	/**
	 * 2: 就诊卡类型, 1: 已有的医院 当前状态
	 * 
	 */
	public static int fromHospital = 1; // 来源医院
	MyAdapter adapter = null;
	int fromMode = 0;
	int cardTypeMode = 2;

	List<SelectableItem> items = null;
	String apiPath;

	Handler handler = new ListHandler(this);
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		initViews();

	}

	private void initViews() {
		setTextById(R.id.btnTopMore, "确定");
		showView(R.id.btnTopMore);
		setClickListener(R.id.btn_back);

		// Defaults to 0 when the extra is absent. That matches neither mode, so no title, request
		// or apiPath is set.
		fromMode = this.getIntent().getIntExtra("DOCTOR_FROM", 0);

		confirmButton = (Button) findViewById(R.id.btnTopMore);
		listView = (MListView) findViewById(R.id.lv);
		listView.setPullRefreshEnable(false);

		configureMode();
	}

	private void configureMode() {
		if (fromMode == fromHospital) {
			setTextById(R.id.topMenuTitle, "选择医院");
			requestList("FamilyMember/GetHospitalList");
			apiPath = "FamilyMember/GetHospitalList";
		} else if (fromMode == cardTypeMode) {
			setTextById(R.id.topMenuTitle, "选择就诊卡类型");
			requestList("FamilyMember/GetTreatmentCardListByHospitalId");
			apiPath = "FamilyMember/GetTreatmentCardListByHospitalId";
		}

		// Runs for every mode, including an unmatched one, so the buttons always get listeners.
		bindListeners();
	}

	private void bindListeners() {
		// One Intent object is built here and the confirm listener reuses it on every click.
		final Intent intent = new Intent(getApplicationContext(),
				SetAddSeeDoctorActivity.class);

		confirmButton.setOnClickListener(new ConfirmButtonClickListener(this, intent));
		listView.setOnItemClickListener(new ListItemClickListener(this));
	}

	/**
	 * 列表项的视图缓存
	 */
	class ItemViewHolder {
		RadioButton radio;
		TextView nameText;
	}

	/**
	 * 
	 * @ClassName: SelectableItem
	 * @Description: ListItem 的面向对象表示
	 * 
	 */
	public class SelectableItem {
		String title;
		boolean selected = false;
		String code;
	}


	/**
	 * Holds the given list by reference, so changed selected flags show up the next time getView
	 * runs for a row.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<SelectableItem> data;

		public MyAdapter(List<SelectableItem> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ItemViewHolder itemViewHolder;
			View view = arg1;
			// The two child views are looked up only for a freshly inflated row; recycled rows
			// reuse the holder stored in the tag.
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.lv_item_rdo, null);
				itemViewHolder = new ItemViewHolder();
				itemViewHolder.nameText = (TextView) view
						.findViewById(R.id.txt_value);
				itemViewHolder.radio = (RadioButton) view
						.findViewById(R.id.rdo_item);

				view.setTag(itemViewHolder);
			} else {
				itemViewHolder = (ItemViewHolder) view.getTag();
				view.setTag(itemViewHolder);
			}
			itemViewHolder.nameText.setText(data.get(arg0).title);
			// Checked state always comes from the item's flag, so a recycled row does not keep the
			// previous row's radio state.
			itemViewHolder.radio.setChecked(data.get(arg0).selected);
			return view;
		}
	}

	/**
	 * Null-safe; resets every item's flag to false.
	 */
	private  void clearSelection(List<SelectableItem> items) {
		if (items != null) {
			for (SelectableItem item : items) {
				item.selected = false;
			}
		}
	}

	/**
	 * Returns the first item whose flag is set, so if several are set the earliest wins. Returns
	 * null for a null list or when nothing is selected.
	 */
	private SelectableItem findSelected(List<SelectableItem> items) {
		if (items != null) {
			for (SelectableItem item : items) {
				if (item.selected) {
					return item;
				}
			}
		}
		return null;
	}

	private void loadItems(String url) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Hospital mode sends UserId 0, and card-type mode sends the HospitalId string extra,
		// which is null if absent. Any other mode posts an empty map.
		if (fromMode == fromHospital) {
			params.put("UserId", 0);
		} else if (fromMode == cardTypeMode) {
			params.put("HospitalId",
					this.getIntent().getStringExtra("HospitalId"));
		}
		// The returned handle is kept in pendingRequest, and the response goes to a
		// LoadItemsCallback bound to this activity.
		pendingRequest = HttpClient.getInstance(this).post(url, "", params,
				new LoadItemsCallback(this));
	}

	private void requestList(String url) {
		DialogUtil.showLoading(this);
		// A new list replaces any previous one, so earlier entries are dropped before each load.
		items = new ArrayList<SelectableItem>();
		loadItems(url);
	}

	/**
	 * Passes a ConfirmCallback bound to this activity to the shared confirm dialog helper.
	 */
	final void showConfirmDialog() {
		DialogUtil.showConfirmDialog(
				SetSeeDoctorFromActivity.this,
				new ConfirmCallback(this));
	}
}
