/*
 * Shows the patient's current queue positions for medical checks, doctor visits and pharmacy
 * pickup in one list. Both initView and initData show a loading indicator and call
 * requestLineupList. That method posts one parameter map to "Treating/GetMyAllLineUpList" and
 * hands the reply to LineupResponseCallback. A pull from the top of refreshLayout sends the same
 * request again, and the title bar's "刷新" button is wired to FunctionClickListener. Rows come from
 * LineupAdapter, whose LineupHolder inflates and caches its views in createView and then fills
 * them in bindData according to each entry's LineUpType.
 */
package com.hk515.patient.visit.lineup;

import android.view.View;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.ItemHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SmartHospitalBaseActivity;
import com.hk515.patient.http.HttpClient;
import com.hk515.patient.entity.LineupInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.view.MineOptionBar;

import java.util.HashMap;
import java.util.List;

/**
 * 排队详情的界面
 */
public class LineupActivity extends SmartHospitalBaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    List<LineupInfo> lineupList;
    LineupAdapter adapter;

    @Override
    protected void initView() {
        setPageCode("PXDD1000");
        titleBar.setTextTitle("排队信息");
        titleBar.setFunctionText("刷新");
        // The loading indicator is shown before the first request, so it is already visible while
        // the call is in flight.
        LoadingUtils.showLoading(LineupActivity.this);
        requestLineupList();
        titleBar.setFunctionClickListener(new FunctionClickListener(LineupActivity.this));
        // Drops the base class's header view from listView, so the queue rows are the first items
        // in the list.
        listView.removeHeaderView(headerView);
        // Registers this activity so that swipe gestures on refreshLayout arrive in onRefresh with
        // their direction.
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 请求排队信息列表
     */
    final void requestLineupList() {
        // The keys are request field names and the values come from identifiers the base activity
        // holds. All three query flags are true, so one reply can mix check, visit and pharmacy
        // entries, which bindData later separates by LineUpType.
        HashMap<String, Object> treatingSubjectListParams = new HashMap<>();
        treatingSubjectListParams.put("IsQueryPhaemacyLineUp", true);//是否查询取药排队信息
        treatingSubjectListParams.put("IsQuerySeeDoctorLineUp", true);//是否查询就诊排队信息
        treatingSubjectListParams.put("IsQueryCheckLineUp", true);//是否查询检查排队信息
        treatingSubjectListParams.put("HospitalId", hospitalId);
        treatingSubjectListParams.put("MedicalCardNumber", medicalCardNumber);
        treatingSubjectListParams.put("MedicalCardType", medicalCardType);
        treatingSubjectListParams.put("UserId",userId);
        treatingSubjectListParams.put("PatientID",patientId);
        treatingSubjectListParams.put("CardId",cardId);
        HttpClient.getInstance(this).request("Treating/GetMyAllLineUpList", true,
                treatingSubjectListParams, true, LineupActivity.this, new LineupResponseCallback(LineupActivity.this));
    }

    @Override
    protected void initData() {
        LoadingUtils.showLoading(LineupActivity.this);
        // resetViewState runs before the new request, so the view starts from its base state
        // instead of showing the last result.
        resetViewState();
        requestLineupList();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads the list. Any other direction falls through the empty
        // default and sends no request.
        switch (direction) {
            case TOP:
                requestLineupList();
                break;
            default:
        }
    }


    /**
     * 排队Adapter
     */
    class LineupAdapter extends ListBaseAdapter<LineupInfo> {

        public LineupAdapter(List list) {
            super(list);
        }

        @Override
        public ItemHolder getHolder() {
            // Each call returns a fresh holder, so every holder owns its own set of view
            // references.
            return new LineupHolder();
        }
    }

    /**
     * 排队Holder
     */
    class LineupHolder extends ItemHolder<LineupInfo> {

        private TextView subjectText;
        private TextView queueNumberText;
        private MineOptionBar identityCardBar;
        private MineOptionBar treatmentNumberBar;
        private MineOptionBar checkNumberBar;
        private MineOptionBar checkPositionBar;
        private View itemView;
        private LineupInfo lineupInfo ;
        private String frontPeopleNumber;

        @Override
        public void bindData() {
            lineupInfo = getData();
            int lineUpType = lineupInfo.getLineUpType();
            frontPeopleNumber = lineupInfo.getFrontPeopleNumber();
            // frontPeopleNumber must be a numeric string, because null or non-numeric text makes
            // parseInt throw NumberFormatException. For example, "3" gives shape_bubble, while "0"
            // or any negative count gives shape_bubble_zero.
            queueNumberText.setBackgroundResource(Integer.parseInt(frontPeopleNumber) > 0 ? R.drawable.shape_bubble : R.drawable.shape_bubble_zero);
            // 0 means a check, 1 a doctor visit and 2 a pharmacy pickup. Any other value matches
            // no case, so the labels and the queue number keep whatever they held before and only
            // the bubble background changes.
            switch (lineUpType) {
                case 0:
                    subjectText.setText("检查排队");
                    identityCardBar.setLeftText("检查名称");
                    identityCardBar.setRightText(lineupInfo.getCheckName());
                    treatmentNumberBar.setLeftText("检查科室");
                    treatmentNumberBar.setRightText(lineupInfo.getDepartmentName());
                    checkNumberBar.setLeftText("检查序号");
                    checkNumberBar.setRightText(lineupInfo.getSerialNumber());
                    // Visibility is set in every branch because case 2 sets this bar to GONE, and
                    // it has to be shown again whenever a check or visit entry is bound.
                    checkPositionBar.setVisibility(View.VISIBLE);
                    checkPositionBar.setLeftText("检查位置");
                    checkPositionBar.setRightText(lineupInfo.getLocation());
                    queueNumberText.setText(frontPeopleNumber);
                    break;
                case 1:
                    subjectText.setText("就诊排队");
                    identityCardBar.setLeftText("就诊医生");
                    identityCardBar.setRightText(lineupInfo.getDoctorName());
                    treatmentNumberBar.setLeftText("就诊科室");
                    treatmentNumberBar.setRightText(lineupInfo.getDepartmentName());
                    checkNumberBar.setLeftText("就诊序号");
                    checkNumberBar.setRightText(lineupInfo.getSerialNumber());
                    checkPositionBar.setVisibility(View.VISIBLE);
                    checkPositionBar.setLeftText("就诊位置");
                    checkPositionBar.setRightText(lineupInfo.getLocation());
                    queueNumberText.setText(frontPeopleNumber);
                    break;
                // Pharmacy rows show the location in the second bar and hide the fourth bar, so
                // each kind of row shows only the fields it has.
                case 2:
                    subjectText.setText("取药排队");
                    identityCardBar.setLeftText("药房名称");
                    identityCardBar.setRightText(lineupInfo.getPharmacyName());
                    treatmentNumberBar.setLeftText("药房位置");
                    treatmentNumberBar.setRightText(lineupInfo.getLocation());
                    checkNumberBar.setLeftText("取药序号");
                    checkNumberBar.setRightText(lineupInfo.getSerialNumber());
                    checkPositionBar.setVisibility(View.GONE);
                    queueNumberText.setText(frontPeopleNumber);
                    break;
            }
        }

        @Override
        public View createView() {
            // The row is inflated with a null parent, and the child views are looked up only once
            // here so bindData can reuse the cached fields.
            itemView = View.inflate(LineupActivity.this, R.layout.item_line_up_detail, null);
            subjectText = (TextView) itemView.findViewById(R.id.text_subject);
            queueNumberText = (TextView) itemView.findViewById(R.id.bub_queue_number);
            identityCardBar = (MineOptionBar) itemView.findViewById(R.id.bar_identity_card);
            treatmentNumberBar = (MineOptionBar) itemView.findViewById(R.id.bar_treatment_number);
            checkNumberBar = (MineOptionBar) itemView.findViewById(R.id.bar_check_number);
            checkPositionBar = (MineOptionBar) itemView.findViewById(R.id.bar_check_position);
            return itemView;
        }
    }

}
