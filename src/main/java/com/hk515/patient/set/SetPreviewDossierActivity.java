/*
 * Shows a read-only preview of a medical-record folder as an expandable list. Group 0 holds the
 * basic profile and later groups hold visit-log entries. onCreate requests the basic info into
 * basicInfos, with replies going to PreviewDossierHandler; loadDossierList asks for logs through
 * DossierLogListener. buildGroups turns basicInfos and logInfos into the parallel lists
 * groupTitles and childItems, which DossierAdapter reads by position. Each group holds one child,
 * drawn with either the profile half or the log half of a shared row layout. Expanding a group
 * collapses the others.
 */
package com.hk515.patient.set;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.util.ActivityUtils;
import com.hk515.entity.SetPreviewDossierInfo;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-预览病历夹页面
 */

public class SetPreviewDossierActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
	MyExpandableListView expandableListView;

	/** 数据源 */
	List<SetPreviewDossierInfo> basicInfos = new ArrayList<SetPreviewDossierInfo>();
	/**
	 * Visit-log entries; in the log-based path of buildGroups, entry i becomes the child of group
	 * i+1.
	 */
	ArrayList<SetPreviewDossierInfo> logInfos = new ArrayList<SetPreviewDossierInfo>();

	/**
	 * Kept parallel with childItems: the adapter uses one group position to index both lists, so
	 * they must have the same length.
	 */
	private List<String> groupTitles; // 组列表
	private List<ArrayList<SetPreviewDossierInfo>> childItems; // 子列表
	DossierAdapter adapter;

	/**
	 * Title of group 0. getChildView compares against the same literal text, so the two must stay
	 * equal.
	 */
	private final String basicInfoTitle = "基础资料";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("SZ1140");
		setContentView(R.layout.set_preview_dossier);
		initViews();
	}

	private void initViews() {
		this.setTextById(R.id.topMenuTitle, "预览病历夹");
		this.hideView(R.id.btnTopMore);
		this.setClickListener(R.id.btn_back);
		expandableListView = ((MyExpandableListView) this
				.findViewById(R.id.expandablelist));
		adapter = new DossierAdapter(this);
		
		// 加载基本资料请求
		ActivityUtils.showProgress(this);
		// The request fills basicInfos and reports to handler with code 8007; page name SZ1140 is
		// passed along.
		pendingRequestB = ChangePwdRequest.loadBasicInfo(this, handler, basicInfos, 8007, "SZ1140");
	}

	@Override
	protected void onStop() {
		super.onStop();
		releasePendingRequests();
	}

	Handler handler = new PreviewDossierHandler(this);

	/**
	 * Result handling goes to DossierLogListener rather than handler.
	 */
	final void loadDossierList() {
		ActivityUtils.loadDossierLogs(this, new DossierLogListener(this));
	}

	/**
	 * Rebuilds groupTitles and childItems from scratch. There are two paths: a fixed two-group
	 * layout when either source list is empty, otherwise one group per titled log entry after the
	 * profile group.
	 */
	final void buildGroups() {

		// 初始化组
		groupTitles = new ArrayList<String>();

		// Fallback path. With one basic entry and no logs, the result is titles [基础资料, 最新的就诊日志]
		// and children [[basic0], [placeholder]]. When basicInfos is empty, logs are not shown
		// even if present.
		if (logInfos.size() == 0 || basicInfos.size() == 0) {
			groupTitles.add(basicInfoTitle);
			groupTitles.add("最新的就诊日志");

			if (groupTitles.size() != 0) {

				try {
					// 初始化组子项
					childItems = new ArrayList<ArrayList<SetPreviewDossierInfo>>();

					for (int i = 0; i < groupTitles.size(); ++i) {

						// 生成组下面的子项数据
						ArrayList<SetPreviewDossierInfo> tempChildItem = null;

						// 第一个组存入基础资料，且只有一个子项
						if (i == 0) {
							tempChildItem = new ArrayList<SetPreviewDossierInfo>();
							if (basicInfos.size() == 0) {
								// A blank entry keeps group 0 at one child; getChildView skips the
								// sex field when basicInfos is empty.
								tempChildItem.add(new SetPreviewDossierInfo());
							} else {
								tempChildItem.add(basicInfos.get(0));
							}
						} else {
							tempChildItem = new ArrayList<SetPreviewDossierInfo>();
							SetPreviewDossierInfo info = new SetPreviewDossierInfo();
							// The placeholder text is stored in the visit-date field, which the
							// log layout shows as its first line.
							info.setSeeDactorDate("没有任何就诊日志，请先添加");
							tempChildItem.add(info);
						}

						// 组子项的数据
						childItems.add(tempChildItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returns early so the fallback groups are not replaced by the log-based path below.
			return;
		}

		// The first entry adds both the profile title and its own layer title; later entries add
		// their title only when non-empty. For logs titled A and B, the groups are [基础资料, A, B].
		for (int i = 0; i < logInfos.size(); ++i) {
			SetPreviewDossierInfo tempInfo = logInfos.get(i);
			// 填充组项
			if (groupTitles.size() == 0) {
				groupTitles.add(basicInfoTitle);
				groupTitles.add(tempInfo.getLayerTitle().toString());
			} else if (StringUtils.isNotEmpty(tempInfo.getLayerTitle().toString())) {
				groupTitles.add(tempInfo.getLayerTitle().toString());
			}
		}

		if (groupTitles.size() != 0) {

			// 初始化组子项
			childItems = new ArrayList<ArrayList<SetPreviewDossierInfo>>();

			for (int i = 0; i < groupTitles.size(); ++i) {

				// 生成组下面的子项数据
				ArrayList<SetPreviewDossierInfo> tempChildItem = null;

				// 第一个组存入基础资料，且只有一个子项
				if (i == 0) {
					tempChildItem = new ArrayList<SetPreviewDossierInfo>();
					if (basicInfos.size() == 0) {
						return;
					}

					tempChildItem.add(basicInfos.get(0));
				} else {
					tempChildItem = new ArrayList<SetPreviewDossierInfo>();
					if (logInfos.size() == 0) {
						return;
					}
					// Group i maps to log i-1, because group 0 is the profile; for the A/B
					// example, the children are [[basic0], [log0], [log1]].
					SetPreviewDossierInfo temInfo = logInfos.get(i - 1);
					tempChildItem.add(temInfo);
				}

				// 组子项的数据
				childItems.add(tempChildItem);
			}
		}
	}

	/**
	 * Cached child views of a group row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	static class GroupViewHolder {
		TextView groupTitleView;
		ImageView arrowView;
		View groupLayout;
	}

	/**
	 * One holder covers both halves of set_previewdossier_item; getChildView shows either the
	 * dossier_info or the dossier_log half.
	 */
	static class ChildViewHolder {
		TextView nameView;

		TextView sexView;

		TextView ageView;

		TextView cityView;

		TextView marriageView;

		TextView addressView;

		TextView phoneView;

		TextView maladyView;

		TextView maladyNotesView;

		TextView seeDoctorDateView;

		TextView diseasesView;

		TextView doctorAdviceView;
	}

	class DossierAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public DossierAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 获取指定组位置、指定子项位置的数据。
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// groupTitles and childItems are null until buildGroups runs, so the adapter must not
			// be queried before that.
			return childItems.get(groupPosition).get(childPosition);
		}

		/**
		 * 获取指定组位置、指定子项位置的ID。
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Positions double as ids, which is why hasStableIds returns false.
			return childPosition;
		}

		/**
		 * 获取指定组位置的、指定子项位置、并且当前是否是最后一个子项，并且子项视图（可能重用）。 当子ExpandableListView分组置亮时，该方法被调用。
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ChildViewHolder holder;

			// Inflates and looks up views only for a new row; a recycled row brings its holder
			// through getTag.
			if (convertView == null) {
				holder = new ChildViewHolder();

				convertView = inflater.inflate(R.layout.set_previewdossier_item,
						parent, false);

				holder.nameView = ((TextView) convertView
						.findViewById(R.id.txt_name));

				holder.sexView = ((TextView) convertView
						.findViewById(R.id.txt_sex));

				holder.ageView = ((TextView) convertView
						.findViewById(R.id.txt_age));

				holder.cityView = ((TextView) convertView
						.findViewById(R.id.txt_city));

				holder.marriageView = ((TextView) convertView
						.findViewById(R.id.txt_marriage));

				holder.addressView = ((TextView) convertView
						.findViewById(R.id.txt_address));

				holder.phoneView = ((TextView) convertView
						.findViewById(R.id.txt_phone));

				holder.maladyView = ((TextView) convertView
						.findViewById(R.id.txt_malady));

				holder.maladyNotesView = ((TextView) convertView
						.findViewById(R.id.txt_maladyNotes));

				holder.seeDoctorDateView = ((TextView) convertView
						.findViewById(R.id.seeDactorDate));

				holder.diseasesView = ((TextView) convertView
						.findViewById(R.id.diseases));

				holder.doctorAdviceView = ((TextView) convertView
						.findViewById(R.id.doctorAdvice));

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			SetPreviewDossierInfo info = childItems.get(groupPosition).get(
					childPosition);

			// The layout is chosen by the group's title text, not by its position.
			if (groupTitles.get(groupPosition).equals("基础资料")) {
				convertView.findViewById(R.id.dossier_log).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.dossier_info).setVisibility(
						View.VISIBLE);

				holder.nameView.setText(info.getRealName());

				// Sex is written only for real profile data: 0 shows 男 and any other value 女. For
				// the blank placeholder the text view is left untouched.
				if (basicInfos.size() != 0) {
					if (info.getSex() == 0) {
						holder.sexView.setText("男");
					} else {
						holder.sexView.setText("女");
					}
				}

				// The birthday string is shown as-is in the age field.
				holder.ageView.setText(info.getBirthday());
				holder.cityView.setText(info.getCityName());

				if (info.isIsMarried()) {
					holder.marriageView.setText("已婚");
				} else {
					holder.marriageView.setText("未婚");
				}
				holder.addressView.setText(info.getHomeAddress());
				holder.phoneView.setText(info.getPhone());
				holder.maladyView.setText(info.getDiseases());
				holder.maladyNotesView.setText(info.getDiseaseHistory());
			} else {
				convertView.findViewById(R.id.dossier_log).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.dossier_info).setVisibility(
						View.GONE);

				// Overwritten below by the combined line.
				holder.seeDoctorDateView.setText(info.getSeeDactorDate());

				try {
					if (StringUtils.isNotEmpty(info.getDoctorAdvice())) {
						holder.doctorAdviceView.setVisibility(View.VISIBLE);
						holder.doctorAdviceView
								.setText("医嘱: " + info.getDoctorAdvice());
					} else {
						holder.doctorAdviceView.setVisibility(View.GONE);
					}

					// Set only when a diagnosis exists; otherwise the view keeps whatever text it
					// had.
					if (StringUtils.isNotEmpty(info.getDisease())) {
						holder.diseasesView.setText("确诊疾病: "
								+ info.getDisease());
					}

					// Joins the non-empty parts with " , ". For date d, hospital H, an empty
					// department and doctor D, the line reads "d , H , D".
					StringBuffer buffer = new StringBuffer();
					if (StringUtils.isNotEmpty(info.getSeeDactorDate())) {
						buffer.append(info.getSeeDactorDate());
					}
					if (StringUtils.isNotEmpty(info.getHospitalName())) {
						buffer.append(" , " + info.getHospitalName());
					}
					if (StringUtils.isNotEmpty(info.getDepartmentName())) {
						buffer.append(" , " + info.getDepartmentName());
					}
					if (StringUtils.isNotEmpty(info.getDoctorName())) {
						buffer.append(" , " + info.getDoctorName());
					}
					holder.seeDoctorDateView.setText(buffer.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		/**
		 * 获取指定组中的子项的数量。
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childItems.get(groupPosition).size();
		}

		/**
		 * 获取指定组位置的数据。
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupTitles.get(groupPosition);
		}

		/**
		 * 获取组的数量。
		 */
		@Override
		public int getGroupCount() {
			return groupTitles.size();
		}

		/**
		 * 获取指定组位置的ID。
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * 获取指定组位置的视图 当ExpandableListView分组置亮时，该方法被调用。
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;

			if (convertView == null) {
				holder = new GroupViewHolder();

				convertView = inflater.inflate(R.layout.set_previewdossier_group,
						parent, false);

				holder.groupLayout = convertView
						.findViewById(R.id.layout_group);

				holder.groupTitleView = (TextView) convertView
						.findViewById(R.id.group);

				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.image);

				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			holder.groupTitleView.setText(getGroup(groupPosition).toString());

			// Expanded groups get a blue title, an up arrow and the dossier_segmented background;
			// collapsed groups get gray, a down arrow and dossier_segmented2.
			if (isExpanded) {

				holder.groupTitleView.setTextColor(getResources().getColor(
						R.color.light_blue));
				holder.arrowView.setImageResource(R.drawable.icon_setting_up);
				holder.groupLayout
						.setBackgroundResource(R.drawable.dossier_segmented);

			} else {
				holder.groupTitleView.setTextColor(Color.GRAY);
				holder.groupLayout
						.setBackgroundResource(R.drawable.dossier_segmented2);
				holder.arrowView.setImageResource(R.drawable.icon_setting_down);
			}

			return convertView;
		}

		/**
		 * 指示孩子和组id是稳定的跨变化的底层数据。这并不是说不同 ID结合在一起就意味着这些身份已经改变。这种说法是他们代表的行他们的同一 项目从底层数据集。看到 getgroupid()和的getchildid()方法的更多细节。
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * 不选中子项。.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are display-only; taps on them are not selectable.
			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);

			// Collapses every other group once the just-expanded group reports as expanded, so at
			// most one group stays open.
			for (int i = 0; i < getGroupCount(); i++) {
				if ((groupPosition != i)
						&& expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(i);
				}
			}
		}
	}
}
