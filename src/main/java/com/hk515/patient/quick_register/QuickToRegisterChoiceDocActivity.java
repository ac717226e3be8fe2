/*
 * Lists the doctors of one hospital department for quick registration. onCreate reads the ids and
 * names from the intent, puts the department name in the title and the hospital name in a list
 * header, and shows a loading state. It then requests the doctor list, with replies going to a
 * handler. The item click listener is given the doctors list that exists when setListeners runs. A
 * pull-to-refresh sets loadMoreRequested and repeats the request. DoctorListAdapter binds each
 * DoctorInfo to a recycled row through DoctorViewHolder.
 */
package com.hk515.patient.quick_register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.net.RequestHelper;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class QuickToRegisterChoiceDocActivity extends BaseActivity implements
		MListView.OnXListViewListener {
    private LayoutInflater inflater;
    DoctorListAdapter adapter;
    MListView listView;
    List<DoctorInfo> doctors;
	long cityId, hospitalId, departmentId;
	private String hospitalName,departmentName;
	private TextView hospitalNameView;
	private View headerView;
	HospitalInfo hospitalInfo;
	boolean loadMoreRequested;
	private Handler handler = new DocHandler(this);

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("KSGH1500");
		setContentView(R.layout.lv_has_header);
		initViews();
		setListeners();
	}

	/**
	 * Missing ids read as 0L and missing names as null. The keys "cityID" and "departmentID" use a
	 * different case pattern from "hospitalId", and callers must match each one exactly.
	 */
	private void readIntentExtras() {
        Intent intent = getIntent();
        cityId = intent.getLongExtra("cityID", 0L);
        hospitalId = intent.getLongExtra("hospitalId", 0L);
        departmentId = intent.getLongExtra("departmentID", 0L);
        hospitalName = intent.getStringExtra("hospitalName");
        departmentName = intent.getStringExtra("departmentName");
	}

	private void initViews() {
        readIntentExtras();
        setTextById(R.id.topMenuTitle, departmentName);
        setClickListener(R.id.btn_back);
		inflater = LayoutInflater.from(this);
		// The header is inflated without a parent because it is attached to the list only through
		// addHeaderView below.
		headerView = inflater.inflate(R.layout.quick_go_register_head, null);
		hospitalNameView=(TextView)headerView.findViewById(R.id.tv_top_hosname);
		hospitalNameView.setText(hospitalName);

		inflater = LayoutInflater.from(this);
		listView = (MListView) findViewById(R.id.lv);
		listView.addHeaderView(headerView);

		// Only this first request shows the loading state; requestDoctors does not show it itself.
		ActivityUtils.showLoading(this);
		requestDoctors();
	}

    /**
     * Each call replaces doctors and hospitalInfo with new empty objects for RequestHelper to
     * fill. The request carries the department and hospital ids but not cityId, and it is kept in
     * pendingRequest so onStop can release it.
     */
    final void requestDoctors() {
        doctors = new ArrayList<DoctorInfo>();
        hospitalInfo = new HospitalInfo();
        RequestInfo _request = new RequestInfo();
        _request.setDepartmentID(departmentId);
        _request.setHospitalID(hospitalId);
        _request.setHandler_flag(5004);
        _request.setViewUICode("KSGH1500");
        pendingRequest = RequestHelper.requestDoctors(this, doctors, _request, handler,hospitalInfo);//查询医生列表
    }

	private void setListeners() {
		hospitalNameView.setOnClickListener(new DocItemClickListener(this));
		// The listener keeps the list object assigned to doctors at this moment. A later
		// requestDoctors assigns a new list to the field, not to the listener.
		listView.setOnItemClickListener(new DoctorItemClickListener(this, listView, doctors));
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	final void showPermissionDialog() {
		ActivityUtils.showDialog(this, new DocDialogCallback(this));
	}

	/**
	 * Uses the list passed to the constructor, replacing the field's initial empty list; item ids
	 * are simply positions.
	 */
	class DoctorListAdapter extends BaseAdapter {
		private Context context;
		private List<DoctorInfo> doctors = new ArrayList<DoctorInfo>();

		public DoctorListAdapter(Context context, List<DoctorInfo> doctors) {
			this.doctors = doctors;
			this.context = context;
		}

		public int getCount() {
			return doctors.size();
		}

		public Object getItem(int position) {
			return doctors.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DoctorViewHolder holder;
			DoctorInfo item = doctors.get(position);
			if (convertView == null) {
				holder = new DoctorViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_item_doc_big_icon, parent, false);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.img_docicon_big);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_docname);
				holder.countView = (TextView) convertView
						.findViewById(R.id.tv_doccount);
				holder.levelView = (TextView) convertView
						.findViewById(R.id.tv_doclevel);
				holder.deptView = (TextView) convertView
						.findViewById(R.id.tv_dpt);
				holder.hospitalNameView = (TextView) convertView
						.findViewById(R.id.tv_hosname);
				convertView.setTag(holder);
			} else {
				holder = (DoctorViewHolder) convertView.getTag();
			}
			// The department and hospital labels of the shared row layout are hidden on every row
			// here.
			holder.deptView.setVisibility(View.GONE);
			holder.hospitalNameView.setVisibility(View.GONE);
			// A source count of 0 shows the fully booked text. Any other value, for example 3,
			// shows "可预约号：3".
			if(item.getSourceCount()==0)
			{
				holder.countView.setText("已约满");
			}
			else
			{
				holder.countView.setText("可预约号："+item.getSourceCount());
			}
			holder.nameView.setText(item.getDoctorName());
			holder.levelView.setText(item.getDoctorTitleName());
			if (StringUtils.isNotEmpty(item.getDoctorIconUrl())) {
				ImageLoader.getInstance().displayImage(item.getDoctorIconUrl(),
						holder.avatar, createDoctorAvatarOptions());
			}
			// The URL becomes the avatar's tag before the default drawable is set. A null URL
			// returns the row with only the default avatar. A non-null tag equals this item's URL,
			// so the loader is called for it.
			holder.avatar.setTag(item.getDoctorIconUrl());

			// 设置默认图标
			holder.avatar.setImageResource(R.drawable.doctor_avatar_l);
			if(holder.avatar.getTag()==null){
				return convertView;
			}else if(holder.avatar.getTag().equals(item.getDoctorIconUrl())) {
                ImageLoader.getInstance().displayImage(item.getDoctorIconUrl(),
                        holder.avatar, createDoctorAvatarOptions());
            }


			return convertView;

		}
	}

	/**
	 * A static holder, so it keeps no reference to the activity; its views are looked up once per
	 * inflated row.
	 */
	static class DoctorViewHolder {
		TextView nameView;
		TextView countView;
		TextView levelView;
		ImageView avatar;
		TextView deptView;
		TextView hospitalNameView;
	}

	@Override
	public void onRefresh() {
		// A refresh flags loadMoreRequested and re-runs the full request; onLoadMore does nothing.
		loadMoreRequested = true;
		requestDoctors();
	}

	@Override
	public void onLoadMore() {
	}

}
