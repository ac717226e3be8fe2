/*
 * Shows a paged list of remote doctors, either for one hospital department or for a search by city
 * and doctor name, chosen by the "activityType" intent extra. onCreate fills one shared
 * RequestInfo from the intent, then startLoad requests the first page through DoctorListLoader,
 * which reports back to DoctorListHandler. Pull-to-refresh and load-more both go through
 * loadDoctors, which only rewrites the index range on that same RequestInfo before each request.
 * finishLoading resets the list's refresh header and footer, and onStop calls
 * releasePendingRequests.
 */
package com.hk515.patient.remote_doctor;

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
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.view.MListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RemoteDoctorListActivity extends BaseActivity implements MListView.OnXListViewListener {
    
    /**
     * Page codes passed to setPageName and to the request; initViews picks one from activityType.
     */
    private final static String VIEW_CODE_HOSPITAL = "YCYS1200";
    private final static String VIEW_CODE_SEARCH = "YCYS1630";

    /**
     * 0 means a hospital department list and 1 means search results; any other value, including
     * the -1 default when the extra is missing, leaves viewCode empty and sets no title.
     */
    private int activityType;
    
    MListView listView;
    DoctorAdapter adapter;
    /**
     * doctors is what loadDoctors measures to compute the next start index, while loadedDoctors is
     * the list handed to DoctorListLoader.load.
     */
    List<DoctorInfo> doctors;
    List<DoctorInfo> loadedDoctors;
    private RequestInfo requestInfo;
    
	private String viewCode = "";
    
    private Handler handler = new DoctorListHandler(this);
    /**
     * Set by onRefresh; while true, further refreshes are ignored and loadDoctors asks for the
     * first page instead of the next one.
     */
    boolean reloading = false;
	
	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_bottom);
		requestInfo = new RequestInfo();
		
		initViews();
        initListeners();
	}
	
    @Override
    protected void onStop() {
    	super.onStop();
    	releasePendingRequests();
    }

    @Override
    public void onRefresh() {
    	if (!reloading) {
        	reloading = true;
			loadDoctors();
    	}
    }

    @Override
    public void onLoadMore() {
    	// Load-more asks for the page after the current doctors.size(), with the loading footer
    	// shown meanwhile.
    	listView.showLoadingFooter();
		loadDoctors();
    }
    
    final void finishLoading() {
    	listView.finishRefresh();
		listView.showLoadMoreButton();
    }
    
    private void loadDoctors() {
    	// pages of 20 doctors; a reload starts again from the first one
    	requestInfo.setStartIndex(doctors.size() + 1);
		requestInfo.setEndIndex(requestInfo.getStartIndex() + 20 - 1);
		// The reload check runs after the paged range is computed and overrides it: with 20
		// doctors shown, the range 21–40 becomes 1–20.
		if (reloading) {
			requestInfo.setStartIndex(1);
			requestInfo.setEndIndex(20);
		}
		// The returned request is stored in pendingRequest; results are delivered to handler.
		pendingRequest = DoctorListLoader.load(this, loadedDoctors, requestInfo, handler);
    }
    
    final void startLoad() {
    	ActivityUtils.checkNetwork(this);
		loadDoctors();
    }
    
    final void askLogin() {
    	ActivityUtils.showLogin(this, new LoginCallback(this));
    }
	
	private void initViews() {
		
		Intent intent = getIntent();
		activityType = intent.getIntExtra("activityType", -1);
		// The department ID is read for both list types and defaults to 0 when the extra is
		// absent.
		requestInfo.setDepartmentID(intent.getLongExtra("departmentID", 0));
		
		setClickListener(R.id.btn_back);
		switch (activityType) {
		case 0:
			viewCode = VIEW_CODE_HOSPITAL;
			requestInfo.setHospitalID(intent.getLongExtra("hospitalID", 0));
			
			requestInfo.setDepartmentName(intent.getStringExtra("departmentName"));
			// A null or empty department name falls back to the fixed "科室" title.
			if (StringUtils.isNotEmpty(requestInfo.getDepartmentName()))
				setTextById(R.id.topMenuTitle, requestInfo.getDepartmentName());
			else
				setTextById(R.id.topMenuTitle, "科室");
			break;
		case 1:
			viewCode = VIEW_CODE_SEARCH;
			// Search mode filters by city and doctor name instead of hospital and department.
			requestInfo.setCityID(intent.getLongExtra("cityID", 0));
			requestInfo.setDoctorName(intent.getStringExtra("doctorName"));
			
			setTextById(R.id.topMenuTitle, "搜索结果");
			break;
		}
		setPageName(viewCode);
		
		listView = (MListView) findViewById(R.id.lv);
		// The lists must exist before startLoad below, because loadDoctors reads doctors.size().
		doctors = new ArrayList<DoctorInfo>();
		loadedDoctors = new ArrayList<DoctorInfo>();
		
		// Fixed parameters shared by every page request, since loadDoctors changes only the index
		// range.
		requestInfo.setRecommendDoctor(false);
		requestInfo.setDoctorServiceType(1);
		requestInfo.setViewUICode(viewCode);
		requestInfo.setHandler_flag(6001);
		// Runs last so the request already carries every filter set above.
		startLoad();
	}
	
	private void initListeners() {
		listView.setOnItemClickListener(new ItemClickListener(this));
	}
	
	/**
	 * Adapter over the list given to its constructor; each item's ID is its position.
	 */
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
			DoctorInfo doctor = doctors.get(position);
			ViewHolder holder;
			// New rows are inflated and their views cached in a ViewHolder stored as the tag;
			// recycled rows take the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RemoteDoctorListActivity.this).inflate(R.layout.remote_doctor_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.img_doc);
				holder.grade = (TextView) convertView.findViewById(R.id.txt_grade);
				holder.name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.hospital = (TextView) convertView.findViewById(R.id.txt_hospital);
				holder.departments = (TextView) convertView.findViewById(R.id.txt_departments);
				holder.serviceFee = (TextView) convertView.findViewById(R.id.txt_serviceFee);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			
			
			// An empty score is shown as "8.0分".
			if(StringUtils.isNotEmpty(doctor.getDoctorScore())){
				holder.grade.setText(doctor.getDoctorScore() + "分");
			}else {
				holder.grade.setText("8.0分");
			}
			
			holder.name.setText(doctor.getDoctorName());
			holder.title.setText(doctor.getDoctorTitleName());
			holder.hospital.setText(doctor.getDoctorHospital());
			holder.departments.setText(doctor.getDoctorDepartment());
			// The price is trimmed and wrapped in a currency prefix and a "/月" suffix.
			holder.serviceFee.setText("服务费：￥"+doctor.getDoctorServicePrice().trim()+"/月");

            // The avatar is loaded with createDoctorAvatarOptions; without a URL the default
            // drawable is set, which also replaces any image left from a recycled row.
            if (StringUtils.isNotEmpty(doctor.getDoctorIconUrl())) {
                ImageLoader.getInstance().displayImage(doctor.getDoctorIconUrl(),
                		holder.avatar, createDoctorAvatarOptions());
            } else {
                holder.avatar.setImageResource(R.drawable.doctor_avatar_l);
            }
			return convertView;
		}
	}
	
	private class ViewHolder {
		ImageView avatar;
		TextView grade;
		TextView name;
		TextView title;
		TextView hospital;
		TextView departments;
		TextView serviceFee;
	}
}
