/*
 * Shows a paged list of doctors, 20 per page, with pull-to-refresh and a load-more footer. Each
 * page is requested through DoctorListLoader with a shared RequestInfo whose index range is
 * recomputed before every call. The loader is given pageDoctors, and the handler's 6000 case
 * merges that page into doctors, which the adapter displays. isRefreshing makes a pull reload from
 * the first record and replace the list instead of appending to it.
 */
package com.hk515.patient.smart_hospital;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OndutyDoctorListActivity extends BaseActivity implements
		MListView.OnXListViewListener {

	/**
	 * Every doctor shown so far; the adapter keeps this same list object.
	 */
	List<DoctorInfo> doctors;
	/**
	 * Handed to the loader for the latest page; read by the 6000 case.
	 */
	List<DoctorInfo> pageDoctors;
	MListView listView;
	DoctorAdapter adapter;
	private RequestInfo request;
	/**
	 * True while a pull-to-refresh is in flight; it blocks a second refresh and makes the next
	 * 6000 reply replace the list.
	 */
	boolean isRefreshing = false;
	// Cleared when the location fails (6002).
	boolean isLocationSuc = true;

	private String viewCode = "ZHYY1510";

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		setPageName(viewCode);
		// Must exist before initViews, which configures it and starts the first load.
		request = new RequestInfo();
		initViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	// ****************************************************
	// 分页加载相关
	// ****************************************************
	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			requestDoctors();
		}
	}

	@Override
	public void onLoadMore() {
		// Load more sets no flag: with isRefreshing false, the range continues after the current
		// list.
		listView.showLoadingFooter();
		requestDoctors();
	}

	final void onLoadFinished() {
		listView.finishRefresh();
		listView.showLoadMoreButton();
	}

	// ****************************************************
	// 加载医生列表，每页20条
	// ****************************************************
	private void requestDoctors() {
		// The range is 1-based and inclusive: with 40 doctors shown this asks for 41 to 60, while
		// a refresh overrides it to 1 to 20.
		request.setStartIndex(doctors.size() + 1);
		request.setEndIndex(request.getStartIndex()
				+ 20 - 1);
		if (isRefreshing) {
			request.setStartIndex(1);
			request.setEndIndex(20);
		}
		// Kept in pendingRequest so onStop releases it.
		pendingRequest = DoctorListLoader.loadDoctors(this, pageDoctors,
				request, handler);
	}

	// ****************************************************
	// 初始化标题栏 然后加载数据
	// ****************************************************
	final void startLoading() {
		ActivityUtils.initTopBar(this);
		requestDoctors();
	}

	// ****************************************************
	// 定位
	// ****************************************************
	final void watchLocation() {
		ActivityUtils.locate(this, new OnLocationUpdatedListener() {

			@Override
			public void onLocated(BDLocation location) {
			}
		});
	}

	// ****************************************************
	// 初始化相关view
	// ****************************************************
	private void initViews() {

		setClickListener(R.id.btn_back);
		setTextById(R.id.topMenuTitle, "医生介绍");

		listView = (MListView) findViewById(R.id.lv);
		doctors = new ArrayList<DoctorInfo>();
		pageDoctors = new ArrayList<DoctorInfo>();

		// 加载列表数据
		request.setRecommendDoctor(false);
		// Fixed settings for this list: not recommended doctors, service type 4, this screen's
		// view code and handler flag 6001.
		request.setDoctorServiceType(4);
		request.setViewUICode(viewCode);
		request.setHandler_flag(6001);
		startLoading();
	}

	// ****************************************************
	// 处理请求结果
	// ****************************************************
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6000:
				onLoadFinished();
				// The page is appended first; on a refresh the list is then cleared and set to
				// that page alone, so a refresh ends with just the first page.
				for (int i = 0; i < pageDoctors.size(); i++) {
					doctors.add(pageDoctors.get(i));
				}
				// A page shorter than 20 is treated as the last, and load more is hidden.
				if (pageDoctors.size() < 20) {
					listView.hideLoadMoreButton();
				} else {
					listView.showLoadMoreButton();
				}
				// The empty view follows the page just received, not the total list.
				if (pageDoctors.size() > 0) {
					listView.dismissEmptyView();
				} else {
					listView.showEmptyView();
				}
				if (isRefreshing) {
					isRefreshing = false;
					doctors.clear();
					doctors.addAll(pageDoctors);
				}
				// The adapter is created on the first successful reply and bound to doctors.
				if (adapter == null) {
					adapter = new DoctorAdapter(doctors);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				watchLocation();
				break;
			case 6001:
				// 6001 and 6004 are received and ignored.
				break;
			case 6002:
				// A failed location clears isLocationSuc, starts another lookup and rebuilds the
				// top bar.
				isLocationSuc = false;
				watchLocation();
				ActivityUtils.initTopBar(OndutyDoctorListActivity.this);
				break;
			case 6003:
				// On failure the refresh flag is cleared so a later pull can refresh again.
				isRefreshing = false;
				onLoadFinished();
				listView.showFailedView();
				break;
			case 6004:
				break;
			case 6009:
				ActivityUtils.initTopBar(OndutyDoctorListActivity.this);
				break;
			}
		}
	};

	class DoctorAdapter extends BaseAdapter {

		private List<DoctorInfo> doctors;

		public DoctorAdapter(List<DoctorInfo> doctors) {
			this.doctors = doctors;
		}

		@Override
		public int getCount() {
			return doctors.size();
		}

		@Override
		public Object getItem(int position) {
			return doctors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and reused through the holder in the tag.
			final DoctorInfo info = doctors.get(position);
			DoctorViewHolder holder = null;
			if (convertView == null) {
				holder = new DoctorViewHolder();
				convertView = LayoutInflater.from(
						OndutyDoctorListActivity.this).inflate(
						R.layout.onduty_doctor_item, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.img_doc);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.txt_title);
				holder.hospitalView = (TextView) convertView
						.findViewById(R.id.txt_hospital);
				holder.departmentView = (TextView) convertView
						.findViewById(R.id.txt_departments);
				holder.goodAtView = (TextView) convertView
						.findViewById(R.id.txt_goodAtDisease);
				convertView.setTag(holder);
			} else {
				holder = (DoctorViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.nameView.setText(info.getDoctorName());
			holder.titleView.setText(info.getDoctorTitleName());
			holder.hospitalView.setText(info.getDoctorHospital());
			holder.departmentView.setText(info.getDoctorDepartment());
			// The good-at text is trimmed and shown after a fixed label prefix.
			holder.goodAtView.setText("擅长疾病："
					+ info.getDoctorGoodAtDisease().trim());
			// 加载头像
			if (StringUtils.isNotEmpty(info.getDoctorIconUrl())) {
				ImageLoader.getInstance().displayImage(info.getDoctorIconUrl(),
						holder.avatarView, createDoctorAvatarOptions());
			} else {
				holder.avatarView
						.setImageResource(R.drawable.doctor_avatar_l);
			}
			return convertView;
		}
	}

	private class DoctorViewHolder {
		TextView nameView;
		TextView titleView;
		TextView hospitalView;// 医院
		TextView departmentView;// 科室
		TextView goodAtView;// 擅长疾病
		ImageView avatarView;// 头像
	}

}
