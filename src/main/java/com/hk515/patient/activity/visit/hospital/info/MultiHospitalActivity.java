/*
 * Shows a paged list of branch entries for one hospital and opens a follow-up selection screen for
 * the tapped entry. The hospital id, title, same-day flag, registration type and city id arrive as
 * intent extras in initDataAfterViews. loadPage sends the hospital id with the page number and
 * size through HttpManager, and parseList turns each response into list items through
 * HospitalInfoParser. On a click, the stored extras plus the branch's own id are passed on, so
 * both loading and navigation depend on the fields filled from the intent.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseListActivity;
import com.hk515.patient.activity.base.adapter.BaseFragmentListAdapter;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MultiHospitalActivity extends BaseListActivity<HospitalSummary> {
    private TitleBar titleBar;
    /**
     * Filled from intent extras; missing string extras stay null, and the others take the defaults
     * given where they are read.
     */
    private String hospitalId;
    private String title;
    private boolean todayReg;
    private int registType;
    private int cityId;

    @Override
    protected int getLayoutId() {
        return R.layout.fe;
    }

    @Override
    protected BaseFragmentListAdapter createAdapter() {
        return new MultiHospitalAdapter(this.context, R.layout.gg);
    }

    @Override
    protected void initDataAfterViews() {
        super.initDataAfterViews();

        hospitalId = this.getIntent().getStringExtra("HOS_ID");
        title = getIntent().getStringExtra("title");
        todayReg = getIntent().getBooleanExtra("todayReg", false);
        registType = getIntent().getIntExtra("registType", 0);
        // Absent extras give false for todayReg and 0 for both registType and cityId.
        cityId = getIntent().getIntExtra("CITY_ID",0);
    }

    @Override
    protected void loadPage(int currentPage, int pageSize, JsonCallback callback) {
        // The page position comes from the caller, and hospitalId is sent exactly as it was read
        // from the intent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("hospitalId", hospitalId);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);

        RequestConfig config = new RequestConfig();
        config.setActivity(this);
        config.setParams(params);
        // The callback supplied by the caller is attached unchanged, so the response goes back to
        // whoever requested this page.
        config.setCallback(callback);
        HttpManager.getInstance(this).findVirtualBranchHospitalByPage(config);
    }

    @Override
    protected List parseList(JSONObject jObject) {
        // Converts one page's JSON response into the items shown; the raw List return type follows
        // the overridden signature.
        return HospitalInfoParser.parseHospitalBranches(jObject);
    }

    /**
     * The title bar is looked up here, so showTitle must run after it.
     */
    @Override
    protected void initListeners() {
        titleBar = (TitleBar)findViewById(R.id.ck);
        showTitle();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id, HospitalSummary hospitalSummary) {
        super.onItemClicked(parent, view, position, id, hospitalSummary);
        // A null item is ignored, so no event is reported and no screen opens.
        if (hospitalSummary != null) {
            DataReportManager.getInstance().reportAction("JZ200011");
            Bundle bundle = new Bundle();
            bundle.putString("HOS_ID", hospitalId);
            // The name passed on joins the parent title and the branch name, so a title of
            // "Central" and a branch named "East" give "Central(East)".
            bundle.putString("HOS_NAME", title + "(" + hospitalSummary.getName() + ")");
            bundle.putString("virtualBranchHospitalId",hospitalSummary.getVirtualBranchHospitalId());
            // TYPE_KEY is always 1 from this screen; the remaining extras forward the values read
            // from this activity's own intent.
            bundle.putInt("TYPE_KEY", 1);
            bundle.putBoolean("todayReg", todayReg);
            bundle.putInt("registType", registType);
            bundle.putInt("CITY_ID",cityId);
            ActivityNavigator.startActivity((Activity) this, SecondarySelectionActivity.class, bundle);
        }
    }

    private void showTitle(){
        // An empty or missing title leaves the title bar's existing text in place.
        if(!TextUtils.isEmpty(title)){
            titleBar.setTextTitle(title);
        }
    }
}
