/*
 * Lets the user pick a hospital in a city. The city id comes from the intent, and the last chosen
 * hospital id and name come from the "hk_yy_rearch.txt" preferences. The list is first read from a
 * cache keyed by city; only when that yields nothing is a network request sent, with replies going
 * to a handler. showHospitalList copies cachedHospitals into hospitals and builds an adapter that
 * marks the saved hospital as checked. Pull-to-refresh clears that city's cache entry and requests
 * again.
 */
package com.hk515.patient.quick_register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.util.CacheUtil;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.net.RequestHelper;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class QuickToRegisterChoiceHosActivity extends BaseActivity implements
		MListView.OnXListViewListener {
	private Button confirmButton;
	
	MListView listView;
	
	HospitalListAdapter adapter;
	List<HospitalInfo> hospitals;
	List<HospitalInfo> cachedHospitals;
	long hospitalId;
	String hospitalName;
	
	String selectedHospitalName;
	private long cityId;


	

	boolean requestingMore = false;
	boolean refreshing = true;

	private Handler handler = new HosHandler(this);

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("KSGH1300");
		setContentView(R.layout.lv_bottom);
		initViews();
		bindListeners();
	}

	private void initViews() {
        setTextById(R.id.topMenuTitle, "选择医院");
        setTextById(R.id.btnTopMore, "确定");
        showView(R.id.btnTopMore);
        setClickListener(R.id.btn_back);

		confirmButton = (Button) findViewById(R.id.btnTopMore);

		listView = (MListView) findViewById(R.id.lv);

		hospitals = new ArrayList<HospitalInfo>();
		cachedHospitals = new ArrayList<HospitalInfo>();
		// This needs the intent to carry an extras Bundle; a missing "cityID" key reads as 0.
		cityId = getIntent().getExtras().getLong("cityID");

		// Defaults of 0 and "" apply when nothing was saved, so no row matches in initSelection.
		SharedPreferences prefs = getSharedPreferences("hk_yy_rearch.txt",
				Context.MODE_PRIVATE);
		this.hospitalId = prefs.getLong("hospitalId", 0);
		hospitalName=prefs.getString("hospitalName", "");
		loadHospitals();
	}

	private void bindListeners() {
		this.confirmButton.setOnClickListener(new HosConfirmClickListener(this));
		listView.setOnItemClickListener(new HosItemClickListener(this));
	}

	private void loadHospitals() {
		// The cache key is the prefix plus the city id; for example, city 12 reads
		// "HK_YY_QUICK_HOSPITAL_12". The argument 2 is passed to CacheUtil unchanged.
		String _json = CacheUtil.readCache(this, "HK_YY_QUICK_HOSPITAL_" + cityId,
				2);
		if (StringUtils.isNotEmpty(_json)) {
			JSONArray array = CacheUtil.parseJsonArray(_json);
			// An empty string or a null parse leaves cachedHospitals empty, which falls through to
			// the network request below.
			if (array != null) {
				cachedHospitals.addAll(RequestHelper
						.parseHospitals(array));
			}
		}
		// 有缓存就显示
		if (cachedHospitals.size() > 0) {
			showHospitalList();
		} else { // 没有缓存去请求
			ActivityUtils.showLoading(this);
			requestHospitals();
		}

	}

	 /**
	  * Sets refreshing and sends the city's request, passing cachedHospitals as the list argument
	  * and keeping the request in pendingRequest for onStop.
	  */
	 final void requestHospitals() {
	        refreshing = true;
	        RequestInfo _request = new RequestInfo();
	        _request.setCityID(cityId);
	        _request.setHandler_flag(5002);
	        _request.setViewUICode("KSGH1300");
	        pendingRequest = RequestHelper.requestHospitals(this, cachedHospitals, _request, handler);//查询医院列表
	    }

	final void showPermissionDialog() {
		ActivityUtils.showDialog(this, new HosDialogCallback(this));
	}

	final void showHospitalList() {
		
		// hospitals is appended to, not cleared. Each call also builds a new adapter, whose
		// constructor recomputes the checked states.
		hospitals.addAll(cachedHospitals);
		adapter = new HospitalListAdapter(this, hospitals);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		// The radio state shown comes from the adapter's checkedStates map, not from the
		// ListView's own checked items.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setXListViewListener(this);
		listView.removeFooter();
	}

	final void stopRefreshing() {
		listView.finishRefresh();
		listView.showLoadMoreButton();
		listView.hideLoadMoreButton();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	@Override
	public void onRefresh() {
		// A refresh is ignored while requestingMore is true. The field starts false and is set
		// here, before the cache is cleared.
		if (requestingMore) {
            return;
        }
        requestingMore = true;
        CacheUtil.clearCache(this, "HK_YY_QUICK_HOSPITAL_"
                + cityId);
        requestHospitals();
    }

	@Override
	public void onLoadMore() {
	}

	class HospitalListAdapter extends BaseAdapter {
		private Context context;
		private List<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
		public Map<Integer, Boolean> checkedStates;

		public HospitalListAdapter(Context context, List<HospitalInfo> hospitals) {
			this.hospitals = hospitals;
			this.context = context;
			initSelection();
		}

		/**
		 * Stores one entry per position. An entry is true where the saved hospitalId, as a decimal
		 * string, equals the item's id string, and false otherwise. For example, a saved 305
		 * matches an item whose getHospitalId() is "305". On a match, selectedHospitalName takes
		 * the saved name.
		 */
		private void initSelection() {
			// 设置默认选中的
			checkedStates = new HashMap<Integer, Boolean>();
			int i = 0;
			while (i < hospitals.size()) {
				if (String.valueOf(hospitalId).equals(hospitals.get(i).getHospitalId())) {
					selectedHospitalName=hospitalName;
					checkedStates.put(i, true);
				} else {
					checkedStates.put(i, false);
				}
				++i;
			}
		}

		public int getCount() {
			return hospitals.size();
		}

		public Object getItem(int position) {
			return hospitals.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HospitalViewHolder holder;
			HospitalInfo item = hospitals.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_rdo, parent, false);
				holder = new HospitalViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.txt_value);
				holder.radioButton = (RadioButton) convertView
						.findViewById(R.id.rdo_item);
				convertView.setTag(holder);
			} else {
				holder = (HospitalViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.nameView.setText(item.getHospitalName());
			// checkedStates has an entry for every position present when the adapter was built,
			// and the Boolean is unboxed for setChecked.
			holder.radioButton.setChecked(checkedStates.get(position));
			return convertView;
		}
	}

	class HospitalViewHolder {
		TextView nameView;
		RadioButton radioButton;
	}
}
