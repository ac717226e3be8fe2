/*
 * Shows the signed-in user's hospital queue entries (visit, examination and pharmacy queues) in
 * the base activity's list. loadLineupList posts the selected hospital, user, family member and
 * card ids to the server, turns each LineUpList element into a LineupInfo, and installs a fresh
 * LineupAdapter on listView. The adapter creates one LineupHolder per row, and the holder relabels
 * a single shared row layout according to the entry's Type. loadData runs the first load and wires
 * the title-bar refresh button to the same method, and reloadData runs it again whenever the
 * selection changes.
 */
package com.hk515.patient.smart_hospital.lineup;

import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.SmartHospitalBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.LineupInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list view, title bar, header spacer and selected ids used here are inherited from
 * SmartHospitalBaseActivity.
 */
public class LineupActivity extends SmartHospitalBaseActivity{

	/**
	 * Rebuilt from scratch on every successful response, so a refresh replaces the rows instead of
	 * appending to them.
	 */
	List<LineupInfo> lineupList;
	/**
	 * Raw LineUpList array from the last response; it stays null when the response has no such
	 * key.
	 */
	JSONArray lineupArray;
	/**
	 * Replaced with a new instance on every load rather than being refreshed in place.
	 */
	LineupAdapter adapter;
	
	/**
	 * 请求网络数据，获得排队列表
	 */
	final void loadLineupList() {
		// 请求网络数据
		HashMap<String, Object> dict = new HashMap<>();
		// The request body is built from the current selection each time, so a reload after a
		// patient or card change asks for that patient's queues.
		dict.put("HospitalId", selectedHospitalId);
		dict.put("UserId", userId);
		dict.put("FamilyId", selectedPatientId);
		dict.put("CardId", selectedCardId);

		// The loading view is shown before the request and dismissed in the success callback.
		StatusViewUtils.showDefaultLoading(this);
		HttpClient.getInstance(this).request("SapientialHospitalForHC/GetLineUpList", "", dict, true, this, new HttpCallback() {
			@Override
			public void onSuccessWithData(JSONObject body, JSONObject reply, String msg) {
				// optJSONArray returns null when the key is missing or not an array, which the
				// check below treats as "nothing to show".
				lineupArray = body.optJSONArray("LineUpList");
				// Dismissed before the null check so the spinner also closes when there is no
				// list.
				StatusViewUtils.dismissLoading();
				if (lineupArray == null) {
					return;
				}
				lineupList = new ArrayList<>();

				LineupInfo info;
				JSONObject obj;
				for (int i = 0; i < lineupArray.length(); i++) {
					info = new LineupInfo();
					obj = lineupArray.optJSONObject(i);

					// Type, state and state text are read for every entry; the per-type fields
					// below stay at their defaults for a Type other than "1", "2" or "3".
					info.setType(obj.optString("Type"));
					info.setCurrentState(obj.optInt("CurrentState"));
					info.setCurrentStateDesc(obj.optString("CurrentStateDesc"));
					// Type is compared as a string, so a numeric 1 in the JSON only matches if
					// optString renders it as "1".
					switch (info.getType()) {
					case "1":
						info.setDoctorCode(obj.optString("DoctorCode"));
						info.setDoctorName(obj.optString("DoctorName"));
						info.setDoctorTitle(obj.optString("DoctorTitle"));
						info.setVisDepartmentCode(obj.optString("VisDepartmentCode"));
						info.setVisDepartmentName(obj.optString("VisDepartmentName"));
						info.setVisExpectedSeeDoctorDate(obj.optString("VisExpectedSeeDoctorDate"));
						// JSON keys are case-sensitive and are read exactly as spelled, so this
						// singular key and the lower-case inspectionNumber below must match the
						// server's names.
						info.setVisCurrentLineUpPeopleCounts(obj.optString("VisCurrentLineUpPeopleCount"));
						info.setSeeDoctorLocation(obj.optString("SeeDoctorLocation"));
						info.setSeeDoctorNumber(obj.optString("SeeDoctorNumber"));
						break;
					case "2":
						info.setInspectionLocation(obj.optString("InspectionLocation"));
						info.setInspectionName(obj.optString("InspectionName"));
						info.setInspectionItemCode(obj.optString("InspectionItemCode"));
						info.setInspectionNumber(obj.optString("inspectionNumber"));
						info.setInsDepartmentCode(obj.optString("InsDepartmentCode"));
						info.setInsDepartmentName(obj.optString("InsDepartmentName"));
						info.setInsExpectedTakeMedicineDate(obj.optString("InsExpectedTakeMedicineDate"));
						info.setInsCurrentLineUpPeopleCounts(obj.optString("InsCurrentLineUpPeopleCounts"));
						break;
					case "3":
						info.setPharmacyName(obj.optString("MedPharmacyName"));
						info.setPharmacyLocation(obj.optString("MedPharmacyLocation"));
						info.setTakeMedicineNumber(obj.optString("MedtakeMedicineNumber"));
						info.setMedExpectedTakeMedicineDate(obj.optString("MedExpectedTakeMedicineDate"));
						info.setMedCurrentLineUpPeopleCounts(obj.optString("MedCurrentLineUpPeopleCounts"));
						break;
					}
					lineupList.add(info);
				}
				// A new adapter is set on every load, which also resets the list's scroll
				// position.
				adapter = new LineupAdapter(lineupList);
				listView.setAdapter(adapter);
			}
		});

	}

	/**
	 * Connects the LineupInfo list to LineupHolder rows through the shared ListBaseAdapter base.
	 */
	class LineupAdapter extends ListBaseAdapter<LineupInfo> {

		public LineupAdapter(List list) {
			super(list);
		}

		@Override
		public ViewHolder<LineupInfo> getHolder() {
			return new LineupHolder();
		}

		@Override
		public int getMyViewTypeCount() {
			// Three view types are declared, and each row's type is taken from its entry's
			// CurrentState.
			return 3;
		}

		@Override
		public int getMyItemViewType(int position) {
			return mDatas.get(position).getCurrentState() ;
		}
	}

	/**
	 * Binds one LineupInfo into the item_line_up_detail layout, reusing the same five option bars
	 * for every queue kind.
	 */
	class LineupHolder extends ViewHolder<LineupInfo> {
		
		private LineupInfo lineupInfo;
		private View rootView;
		private TextView titleText;
		private TextView queueCountText;
		private MineOptionBar nameBar, locationBar, numberBar, positionBar, timeBar;
		
		@Override
		public void bindView() {
			// bindView depends on the views that createView looked up, so createView has to run
			// first for each holder.
			lineupInfo = getData();
			switch (lineupInfo.getType()) {
			case "1":
				// Type "1" fills the bars with the doctor, department, number, location and
				// expected time, and the bubble with the visit queue count.
				titleText.setText("就诊排队");
				nameBar.setLeftText("就诊医生");
				nameBar.setRightText(lineupInfo.getDoctorName() + " " + lineupInfo.getDoctorTitle());
				locationBar.setLeftText("就诊科室");
				locationBar.setRightText(lineupInfo.getVisDepartmentName());
				numberBar.setLeftText("就诊序号");
				numberBar.setRightText(lineupInfo.getSeeDoctorNumber());
				// Visibility is set explicitly here because a recycled row may last have shown a
				// type "3" entry, which hides this bar.
				positionBar.setVisibility(View.VISIBLE);
				positionBar.setLeftText("就诊位置");
				positionBar.setRightText(lineupInfo.getSeeDoctorLocation());
				timeBar.setLeftText("预计就诊时间");
				timeBar.setRightText(lineupInfo.getVisExpectedSeeDoctorDate());
				queueCountText.setText(lineupInfo.getVisCurrentLineUpPeopleCounts());
				break;
			case "2":
				titleText.setText("检查排队");
				nameBar.setLeftText("检查名称");
				nameBar.setRightText(lineupInfo.getInspectionName());
				locationBar.setLeftText("检查科室");
				locationBar.setRightText(lineupInfo.getInsDepartmentName());
				numberBar.setLeftText("检查序号");
				numberBar.setRightText(lineupInfo.getInspectionNumber());
				positionBar.setVisibility(View.VISIBLE);
				positionBar.setLeftText("检查位置");
				positionBar.setRightText(lineupInfo.getInspectionLocation());
				timeBar.setLeftText("预计检查时间");
				timeBar.setRightText(lineupInfo.getInsExpectedTakeMedicineDate());
				queueCountText.setText(lineupInfo.getInsCurrentLineUpPeopleCounts());
				break;
			case "3":
				titleText.setText("取药排队");
				nameBar.setLeftText("药房名称");
				nameBar.setRightText(lineupInfo.getPharmacyName());
				locationBar.setLeftText("药房位置");
				locationBar.setRightText(lineupInfo.getPharmacyLocation());
				numberBar.setLeftText("取药序号");
				numberBar.setRightText(lineupInfo.getTakeMedicineNumber());
				// The pharmacy entry has no separate position, so the fourth bar is hidden; types
				// "1" and "2" make it visible again.
				positionBar.setVisibility(View.GONE);
				timeBar.setLeftText("预计取药时间");
				timeBar.setRightText(lineupInfo.getMedExpectedTakeMedicineDate());
				queueCountText.setText(lineupInfo.getMedCurrentLineUpPeopleCounts());
				break;
			// An unknown Type leaves whatever texts the view already held, either from the layout
			// or from a previous entry.
			default:
				break;
			}
		}

		@Override
		public View createView() {
			// The row layout is inflated without a parent; the ids found here are the only views
			// that bindView changes.
			rootView = View.inflate(LineupActivity.this, R.layout.item_line_up_detail, null);
			titleText = (TextView) rootView.findViewById(R.id.text_subject);
			queueCountText = (TextView) rootView.findViewById(R.id.bub_queue_number);
			nameBar = (MineOptionBar) rootView.findViewById(R.id.bar_identity_card);
			locationBar = (MineOptionBar) rootView.findViewById(R.id.bar_treatment_number);
			numberBar = (MineOptionBar) rootView.findViewById(R.id.bar_check_number);
			positionBar = (MineOptionBar) rootView.findViewById(R.id.bar_check_position);
			timeBar = (MineOptionBar) rootView.findViewById(R.id.bar_check_time);
			return rootView;
		}

		
	}

	
	@Override
	protected void initView() {
		super.initView();
		// The base layout's blank list header is removed: the page shows only the queue rows.
		listView.removeHeaderView(headerSpacer);
	}

	@Override
	protected void loadData() {
		titleBar.setTextTitle("排队信息");
		titleBar.setFunctionText("刷新"); //右侧刷新
		// The first load starts as soon as the title is set up, and the refresh button then runs
		// the same request again.
		loadLineupList();
		titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
			@Override
			public void onFunctionClick() {
				loadLineupList();
			}
		});
	}

	@Override
	protected void reloadData() {
		// Another patient or card was picked: the list is loaded for it.
		loadLineupList();
	}

}
