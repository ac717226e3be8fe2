/*
 * Shows a hospital's departments as the groups of an expandable list, with doctors as the
 * children, in one of two modes chosen by the intent's "flag" extra. Mode 1 loads data through
 * DoctorListLoader using hospitalId, and mode 2 loads it through RegistrationRequests using
 * guahaoHospitalId and also shows source counts. onCreate reads the extras and finds the list,
 * then loadDepartments asks ActivityUtils.checkBeforeRequest whether requestDoctors may fill the
 * departments list, passing handler and message code 5003. The adapter's queryDoctors refills one
 * shared doctors list for the current departmentId, and every group's children read from that
 * list.
 */
package com.hk515.patient.smart_hospital;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.request.DoctorListLoader;
import com.hk515.patient.request.RegistrationRequests;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentExListViewActivity extends BaseActivity {

	private HospitalInfo hospitalInfo;

	private RequestInfo request;

	ExpandableListView expandableList;

	Map<Long, List<DoctorInfo>> doctorsByDepartment;

	DepartmentAdapter adapter;

	List<DepartmentInfo> departments;

	/**
	 * A single list shared by every group: queryDoctors hands it to the loaders to fill, and
	 * getChildrenCount and getChildView read it whatever the group position.
	 */
	List<DoctorInfo> doctors;

	/**
	 * Defaults to 0 when the extra is missing, and then no branch below runs: no request is made,
	 * no page name is set, and group and child text is never written.
	 */
	int flag = 0;

	boolean resumed = false;

	/**
	 * Starts at 0, and queryDoctors sends it as the department ID of the doctor request in both
	 * modes.
	 */
	long departmentId = 0l;

	private long guahaoHospitalId;

	private long hospitalId;

	private int requestType;

	int pageIndex;

	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_exlsview);
		initScreenData();
		bindListeners();
	}

	private void bindListeners() {
		expandableList.setOnChildClickListener(new DoctorChildClickListener(this));
	}

	private void initScreenData() {
		flag = this.getIntent().getIntExtra("flag", 0);
		if (flag == 1) {

			this.setPageName("ZHYY1230");
		}
		if (flag == 2) {
			this.setPageName("ZHYY1220");

		}
		// Both ids default to 0 when absent; mode 1 uses only hospitalId and mode 2 uses only
		// guahaoHospitalId.
		hospitalId = getIntent().getLongExtra("hospitalId", 0);
		guahaoHospitalId = getIntent().getLongExtra("guahaoHospitalId", 0);

		setTextById(R.id.topMenuTitle, "选择医生");
		setClickListener(R.id.btn_back);
		expandableList = (ExpandableListView) this.findViewById(R.id.exlist);
		doctorsByDepartment = new HashMap<Long, List<DoctorInfo>>();
		// Runs last because requestDoctors reads flag and the ids set above.
		loadDepartments();
	}

	private void loadDepartments() {
		// Fresh lists are made on each load, and these same references are passed to the request
		// calls, so those calls fill these lists.
		doctors = new ArrayList<DoctorInfo>();
		departments = new ArrayList<DepartmentInfo>();

		// requestDoctors runs only when the check returns true; otherwise nothing is requested
		// here.
		if (ActivityUtils.checkBeforeRequest(this,
				new DepartmentLoadCallback(this))) {
			requestDoctors();
		}
	}

	/**
	 * Despite its name, it requests departments into the departments list, and both modes use
	 * message code 5003.
	 */
	final void requestDoctors() {

		if (flag == 1) {
			requestType = 2;
			pendingRequestC = DoctorListLoader.requestDepartments(this, departments, null,
					0, 0, 5003, handler, requestType, hospitalId,
					"ZHYY1230");

		} else if (flag == 2) {

			pendingRequest = RegistrationRequests.requestDepartments(this, departments,
					5003, handler, guahaoHospitalId,
					"ZHYY1220");
		}

	}

	/**
	 * The field initializer runs before onCreate, so handler is already set when requestDoctors
	 * passes it on.
	 */
	private Handler handler = new DepartmentHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		// resumed is true only between onResume and onPause.
		resumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending requests are released once the activity is no longer visible.
		releasePendingRequests();
	}

	/**
	 * Groups come from the list given to the constructor, while children come from the activity's
	 * doctors list.
	 */
	class DepartmentAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		private List<DepartmentInfo> departments;

		public DepartmentAdapter(Context context,
				List<DepartmentInfo> departments) {
			inflater = LayoutInflater.from(context);
			this.departments = departments;
		}

		@Override
		public int getGroupCount() {
			return departments.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return doctors.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return departments.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return doctors.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are simply positions; hasStableIds reports true for them.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View view, ViewGroup parent) {
			GroupViewHolder holder;
			if (view == null) {
				holder = new GroupViewHolder();
				view = inflater.inflate(R.layout.expandable_group, parent,
						false);
				holder.groupLayout = view.findViewById(R.id.layout_group);
				holder.groupNameView = (TextView) view
						.findViewById(R.id.exp_group);
				holder.indicatorView = (ImageView) view
						.findViewById(R.id.exp_img);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.pbar);
				view.setTag(holder);
			} else {
				holder = (GroupViewHolder) view.getTag();
			}
			// A new listener is attached on every bind so it carries this call's isExpanded,
			// position and holder, not those of a recycled view.
			holder.groupLayout.setOnClickListener(new DepartmentGroupClickListener(this,
					isExpanded, groupPosition, holder));
			if (flag == 1) {
				holder.groupNameView.setText(departments.get(groupPosition)
						.getDepartmentName());

			} else if (flag == 2) {
				// Mode 2 appends the source count, e.g. a department with 3 sources shows
				// "Name(3)".
				holder.groupNameView.setText(departments.get(groupPosition)
						.getDepartmentName()
						+ "(" + departments.get(groupPosition).getSourceCount()
						+ ")");
			}
			if (isExpanded)
				holder.indicatorView.setImageResource(R.drawable.list_open);
			else
				holder.indicatorView.setImageResource(R.drawable.list_close);
			return view;
		}

		final void queryDoctors() {
			if (flag == 1) {
				// Mode 1 stores the request in the activity's field, while mode 2 builds a local
				// one and a fresh HospitalInfo for the call.
				request = new RequestInfo();
				request.setRecommendDoctor(false);
				request.setDoctorServiceType(2);
				request.setLocationAttributeID(0);
				// Mode 1 tags its reply 4007 and mode 2 tags its reply 5004, unlike the 5003 used
				// for departments.
				request.setHandler_flag(4007);
				request.setHospitalID(hospitalId);
				request.setDepartmentID(departmentId);
				DoctorListLoader.requestDoctors(DepartmentExListViewActivity.this,
						doctors, request, handler);
			} else if (flag == 2) {
				hospitalInfo = new HospitalInfo();
				RequestInfo request = new RequestInfo();
				request.setDepartmentID(departmentId);
				request.setHospitalID(guahaoHospitalId);
				request.setHandler_flag(5004);
				request.setViewUICode(null);
				pendingRequestB = RegistrationRequests.requestDoctors(
						DepartmentExListViewActivity.this, doctors, request,
						handler, hospitalInfo);

			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			ChildViewHolder holder;
			DoctorInfo doctor;
			// When no doctors are loaded yet, an empty DoctorInfo is bound instead of indexing the
			// empty list.
			if (doctors.size() == 0) {
				doctor = new DoctorInfo();
			} else {
				doctor = doctors.get(childPosition);
			}

			if (view == null) {
				holder = new ChildViewHolder();
				view = inflater.inflate(R.layout.expandable_children, parent,
						false);
				@SuppressWarnings("unused")
				View v = view.findViewById(R.id.layout_child);
				holder.doctorNameView = (TextView) view
						.findViewById(R.id.tv_docname);
				holder.doctorLevelView = (TextView) view
						.findViewById(R.id.tv_doclevel);
				holder.doctorCountView = (TextView) view
						.findViewById(R.id.tv_doccount);
				holder.avatarView = (ImageView) view
						.findViewById(R.id.img_doc);
				view.setTag(holder);
			} else {
				holder = (ChildViewHolder) view.getTag();
			}

			if (flag == 1) {
				holder.doctorNameView.setText(doctor.getDoctorName());
				holder.doctorCountView
						.setText("评分：" + doctor.getDoctorScore());
				holder.doctorLevelView.setText(doctor.getDoctorTitleName());
			} else if (flag == 2) {
				holder.doctorNameView.setText(doctor.getDoctorName());

				// A count of 0 shows the fully-booked text; otherwise the count is shown, e.g.
				// "可预约号：4".
				if (doctor.getSourceCount() == 0) {
					holder.doctorCountView.setText("已约满");
				} else {
					holder.doctorCountView.setText("可预约号："
							+ doctor.getSourceCount());
				}
				holder.doctorLevelView.setText(doctor.getDoctorTitleName());
			}

			// The URL is stored as the tag and the placeholder is drawn first, so a recycled view
			// does not keep the previous doctor's avatar.
			holder.avatarView.setTag(doctor.getDoctorIconUrl());
			holder.avatarView.setImageResource(R.drawable.doctor_avatar_s);

			// The tag was just set to this URL, so the image loads whenever the URL is non-null.
			if (holder.avatarView.getTag() != null
					&& holder.avatarView.getTag().equals(
							doctor.getDoctorIconUrl())) {
				ImageLoader.getInstance().displayImage(
						doctor.getDoctorIconUrl(), holder.avatarView);
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			// If the group at groupPosition reports expanded, every other group is collapsed, so
			// at most one department stays open.
			for (int i = 0; i < getGroupCount(); i++) {
				if (groupPosition != i
						&& expandableList.isGroupExpanded(groupPosition)) {
					expandableList.collapseGroup(i);
				}
			}
		}

	}

	/**
	 * Caches a group row's views in the row's tag so getGroupView can reuse them without repeated
	 * lookups.
	 */
	static class GroupViewHolder {
		View groupLayout;

		TextView groupNameView;

		ImageView indicatorView;

		ProgressBar progressBar;
	}

	/**
	 * Caches a doctor row's views the same way for getChildView.
	 */
	private static class ChildViewHolder {
		TextView doctorNameView;

		TextView doctorLevelView;

		TextView doctorCountView;

		ImageView avatarView;
	}

}
