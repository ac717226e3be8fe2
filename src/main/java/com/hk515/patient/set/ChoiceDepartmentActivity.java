/*
 * Shows a list of departments for the user to pick one, in one of four contexts chosen by the
 * "DptFlags" intent extra. The flag decides which preferences file supplies the previously chosen
 * department ID and name, which cache key (if any) is read first, and which request class loads
 * the list from the network. Cached data is shown at once through showData. An empty cache, or
 * flag 2, goes through retryLoad instead, where the request fills the shared departments list and
 * reports through the DepartmentHandler built with this activity. Pull-to-refresh clears the
 * flag's cache and reloads; paging is not used.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.content.Intent;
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
import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListRequest;
import com.hk515.patient.request.HospitalDepartmentRequest;
import com.hk515.patient.request.PerfectDossierRequest;
import com.hk515.view.MListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ChoiceDepartmentActivity extends BaseActivity implements
		MListView.OnXListViewListener {
	@Override
	protected void initView() {
	}

	MListView listView;
	private long hospitalId;
	/**
	 * departments is the list that cache parsing and the load requests fill; downdepartments is
	 * the list the adapter reads, which receives the entries of departments in showData.
	 */
	List<DepartmentInfo> departments, downdepartments;
	DepartmentAdapter adapter;
	private Handler handler = new DepartmentHandler(this);
	// 标识 1:病历夹科室,2:医院科室,3:智能预约科室,4:远程会诊科室
	int flags;
	private Button Confirm;
	String departmentName;
	// 列表中与已选科室ID相同的科室名
	String checkedDepartmentName;
	/**
	 * Saved department ID from the flag's preferences file, 0 when nothing was saved; the adapter
	 * checks each row whose ID equals it.
	 */
	long departmentID;
	/**
	 * deptType and deptCode are set only for flags 3 (2, "ZHYY1300") and 4 (1, "YCYS1610"), and
	 * are passed to DoctorListRequest.
	 */
	private int deptType;
	private String deptCode = null;
	/**
	 * Makes onRefresh ignore repeated pulls; within this class it is only ever set to true.
	 */
	boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		initview();
		initevent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	private void initevent() {
		Confirm.setOnClickListener(new DepartmentConfirmListener(this));
		listView.setOnItemClickListener(new DepartmentItemClickListener(this));
	}

	private void initview() {
		setTextById(R.id.topMenuTitle, "选择科室");
		setTextById(R.id.btnTopMore, "确定");
		showView(R.id.btnTopMore);
		setClickListener(R.id.btn_back);
		Confirm = (Button) findViewById(R.id.btnTopMore);
		listView = (MListView) findViewById(R.id.lv);
		Intent intent = getIntent();
		flags = intent.getIntExtra("DptFlags", 0);
		downdepartments = new ArrayList<DepartmentInfo>();
		departments = new ArrayList<DepartmentInfo>();
		SharedPreferences sp = null;
		// Flags 3 and 4 share one preferences file and differ only in the department type and code
		// sent with the request.
		if (flags == 1) {
			sp = getSharedPreferences("hk_yy_dossier.txt",
					Context.MODE_PRIVATE);
		} else if (flags == 2) {
			hospitalId = intent.getLongExtra("hospitalId", 0);
			sp = getSharedPreferences("hk_yy_rearch.txt", Context.MODE_PRIVATE);
		} else if (flags == 3 || flags == 4) {
			if (flags == 3) {
				deptType = 2;
				deptCode = "ZHYY1300";
				sp = getSharedPreferences("hk_styy_rearch.txt", Context.MODE_PRIVATE);
			} else if (flags == 4) {
				deptType = 1;
				deptCode = "YCYS1610";
				sp = getSharedPreferences("hk_styy_rearch.txt", Context.MODE_PRIVATE);
			}
		}
		// Missing values default to ID 0 and an empty name, so no row is checked unless a listed
		// department has ID 0.
		departmentID = sp.getLong("departmentID", 0);
		departmentName = sp.getString("departmentName", "");
		initDepartments();
	}

	/**
	 * Only flags 1, 3 and 4 have a cache, each a JSON array string parsed by the request class
	 * that also loads it; flag 2 always starts empty and goes straight to the network.
	 */
	private void initDepartments() {
		if (flags == 1) {
			String str = CacheUtil.getCache(ChoiceDepartmentActivity.this,
					"HK_YY_BASIS_DEPARTMENT", Context.MODE_PRIVATE);
			if (StringUtils.isNotEmpty(str)) {
				JSONArray json = CacheUtil
						.parseJsonArray(str);
				if (json != null) {
					departments.addAll(PerfectDossierRequest.parseDepartments(json));
				}
			}
		} else if (flags == 3) {
			String str = CacheUtil.getCache(
					ChoiceDepartmentActivity.this,
					"HK_YY_SMART_DEPARTMENT", Context.MODE_PRIVATE);
			if (StringUtils.isNotEmpty(str)) {
				JSONArray json = CacheUtil
						.parseJsonArray(str);
				if (json != null) {
					departments.addAll(DoctorListRequest
							.parseDepartments(json));
				}
			}
		} else if (flags == 4) {
			String str = CacheUtil.getCache(
					ChoiceDepartmentActivity.this,
					"HK_YY_REMOTE_C_DEPARTMENT", Context.MODE_PRIVATE);
			if (StringUtils.isNotEmpty(str)) {
				JSONArray json = CacheUtil
						.parseJsonArray(str);
				if (json != null) {
					departments.addAll(DoctorListRequest
							.parseDepartments(json));
				}
			}
		}
		if (departments.size() > 0) {
			showData();
		} else {
			retryLoad();
		}
	}

	final void showData() {
		// The adapter keeps a reference to downdepartments, so this copy is what the list
		// displays.
		downdepartments.addAll(departments);
		adapter = new DepartmentAdapter(downdepartments,
				ChoiceDepartmentActivity.this);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		// 设置选取模式
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setXListViewListener(this);
		// All departments arrive in one response, so the list is marked as having no more data and
		// onLoadMore stays empty.
		listView.setNoMoreData();
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			isLoading = true;
			// The flag's cache entry is cleared before reloading; flag 2 has no entry to clear.
			if (flags == 1) {
				CacheUtil.clearCache(
						ChoiceDepartmentActivity.this,
						"HK_YY_BASIS_DEPARTMENT");
			} else if (flags == 3) {
				CacheUtil.clearCache(
						ChoiceDepartmentActivity.this,
						"HK_YY_SMART_DEPARTMENT");
			} else if (flags == 4) {
				CacheUtil.clearCache(
						ChoiceDepartmentActivity.this,
						"HK_YY_REMOTE_C_DEPARTMENT");
			}
			getData();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * The request receives the departments list to fill, a request code (1006 or 5003) and the
	 * handler. Flag 2 also sends the hospital ID from the intent and the fixed code "KSGH1400",
	 * and every flag other than 1 and 2 goes to DoctorListRequest.
	 */
	private void getData() {
		if (flags == 1) {
			PerfectDossierRequest.loadDepartments(ChoiceDepartmentActivity.this,
					departments, "", 1006, handler);
		} else if(flags==2){
			HospitalDepartmentRequest.loadDepartments(ChoiceDepartmentActivity.this, departments, 5003, handler, hospitalId, "KSGH1400");
		} else {
			DoctorListRequest.loadDepartments(
					ChoiceDepartmentActivity.this, departments, 5003,
					handler, deptType, deptCode, true);
		}
	}

	/**
	 * Binds departments to rows that each carry a radio button. checkedMap is built once, at
	 * construction, with one entry per position, and holds true only where the ID equals
	 * departmentID.
	 */
	class DepartmentAdapter extends BaseAdapter {
		public Map<Integer, Boolean> checkedMap;
		private Context context;
		private List<DepartmentInfo> items = new ArrayList<DepartmentInfo>();

		public DepartmentAdapter(List<DepartmentInfo> mitems,
				Context context) {
			// items is the caller's list itself, so entries added later change getCount but have
			// no checkedMap entry.
			items = mitems;
			this.context = context;
			initMap();
		}

		private void initMap() {
			checkedMap = new HashMap<Integer, Boolean>();
			for (int i = 0; i < items.size(); i++) {
				DepartmentInfo item = items.get(i);
				if (item.getDepartmentId() == departmentID) {
					// If several rows share the saved ID, each is checked and
					// checkedDepartmentName ends up as the last one's name.
					checkedDepartmentName = item.getDepartmentName();
					checkedMap.put(i, true);
				} else {
					checkedMap.put(i, false);
				}
			}
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int pos) {
			return items.get(pos);
		}

		/**
		 * The row position doubles as the item ID.
		 */
		public long getItemId(int pos) {
			return pos;
		}

		public View getView(final int pos, View view, ViewGroup parent) {
			final DepartmentInfo item = items.get(pos);
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.lv_item_rdo, parent, false);
				holder = new ViewHolder();
				holder.tvValue = (TextView) view.findViewById(R.id.txt_value);
				holder.rdoItem = (RadioButton) view.findViewById(R.id.rdo_item);
				// The source-count view is looked up only for flag 2 and is used only under the
				// same test below.
				if (flags == 2) {
					holder.tvSource = (TextView) view.findViewById(R.id.txt_source);
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				view.setTag(holder);
			}
			holder.tvValue.setText(item.getDepartmentName());
			// Positions past the map's size keep whatever checked state the recycled view last
			// had.
			if (checkedMap.size() > pos) {
				holder.rdoItem.setChecked(checkedMap.get(pos));
			}
			
			if (flags == 2) {
				holder.tvSource.setVisibility(View.VISIBLE);
				// A source count of 0 shows as fully booked; otherwise the count follows the
				// label, e.g. 7 gives "可预约号：7".
				if (item.getSourceCount()==0)
					holder.tvSource.setText("已约满");
				else
					holder.tvSource.setText("可预约号："+item.getSourceCount());
			}
			
			return view;
		}
	}

	class ViewHolder {
		TextView tvValue;
		RadioButton rdoItem;
		TextView tvSource;
	}

	/**
	 * Shows the loading indicator, then issues the same request as a refresh, without clearing the
	 * cache.
	 */
	final void retryLoad() {
		ActivityUtils.showLoading(ChoiceDepartmentActivity.this);
		getData();
	}

	final void refreshOnError() {
		// The failure view gets a RetryListener built with this activity.
		ActivityUtils.showLoadFailed(ChoiceDepartmentActivity.this, new RetryListener(this));
	}

	final void showList() {
		// Ends the refresh animation and hides load-more, since there is never a next page.
		listView.finishRefresh();
		listView.hideLoadMoreButton();
		listView.setNoMoreData();
	}

}
