/*
 * Shows a two-pane chooser: a primary list on the left and a secondary list whose rows depend on
 * the selected primary row. The TYPE_KEY extra picks the mode: 1 loads one hospital's departments
 * and shows a consult button and a hospital home page title action, and 2 loads the current city's
 * departments and diseases and adds a header of disease buttons above the secondary list. initView
 * wires the views and adapters and then calls loadData. The matching callback fills primaryItems
 * and childItems and calls refreshLists. Tapping a secondary row or a disease button opens
 * DoctorListActivity with hospital, name, second-level id, city and type.
 */
package com.hk515.patient.advice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.IdObject;
import com.hk515.patient.entity.ProfessionalDepartmentDisease;
import com.hk515.patient.entity.ProfessionalDepartmentInfo;
import com.hk515.patient.entity.ProfessionalDepartments;
import com.hk515.patient.mine.LoginActivity;
import com.hk515.patient.mine.patient_manager.AddPatientInfoActivity;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.UserManager;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.visit.DoctorListActivity;
import com.hk515.patient.visit.HospitalHomePageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

/**
 * 二级分类目录选择 (合并科室选择、疾病选择)
 */
public class SecondarySelectionActivity extends BaseActivity {

    // type: 1, 科室选择， 2, 疾病选择
    private int typeKey;
    /**
     * hospitalId is assigned only in loadData's type 1 branch, so in type 2 it stays null and the
     * doctor list intents carry a null HOS_ID; loadData copies the old value into
     * previousHospitalId before replacing it.
     */
    private String previousHospitalId, hospitalId;

    private List<IdObject> primaryItems;// group 数据
    /**
     * Keyed by the index of the owning item in primaryItems, so a primary click at position p
     * reads childItems.get(p); an index with no entry yields null, which the adapter shows as an
     * empty list.
     */
    private SparseArray<List<? extends IdObject>> childItems;// child 数据
    private ChoiceAdapter primaryAdapter, secondaryAdapter;
    private ListView primaryListView, secondaryListView;
    /**
     * Holds only the buttons built for the current primary selection, because showDiseases clears
     * the map and rebuilds it each time.
     */
    private Map<View, ProfessionalDepartmentDisease> buttonDiseaseMap = new HashMap<>();
    private View consultButton;

    private View.OnClickListener diseaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The event is logged before the lookup, so it is counted even when the view has no
            // mapped disease.
            EventTracker.getInstance().onEvent("JZ170011");
            ProfessionalDepartmentDisease dis = buttonDiseaseMap.get(view);
            if (dis != null) {
                Intent intent = new Intent(getBaseContext(), DoctorListActivity.class);
                intent.putExtra("HOS_ID", hospitalId);//根据医院和科室选择医生
                intent.putExtra("HOS_NAME", dis.getDiseaseName());
                // Concatenating with an empty string turns the id into a String, the same extra
                // type the secondary-row path puts from getIdAt.
                intent.putExtra("SECOND_LEVEL_DEP_ID", "" + dis.getDepartmentSecondId());
                intent.putExtra("DOCTOR_LIST_TYPE", 2);
                // Integer.parseInt throws NumberFormatException if the stored city id is not a
                // numeric string.
                intent.putExtra("CITY_ID", Integer.parseInt(CityUtils.getCityId(DensityUtils.getContext())));
                intent.putExtra("TYPE_KEY", typeKey);
                startActivity(intent);
                activityLeftIn();
            }
        }
    };

    // 医院科室列表
    private ResponseCallback hospitalDeptCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject successJson, JSONObject data, String msg) {
            List<IdObject> deps = new ArrayList<>();
            // If parsing leaves the list empty, only the no-data dialog is shown and the lists
            // keep whatever they showed before.
            GetEntity.getQuickRegDepData(data, deps);
            if (deps.size() == 0) {
                DialogUtils.showNoData(SecondarySelectionActivity.this);
            } else {
                primaryItems = deps;
                // Cleared first so that children from an earlier load cannot stay attached to
                // indexes of the new list.
                childItems.clear();
                for (int i = 0; i < primaryItems.size(); i++) {
                    IdObject item = primaryItems.get(i);
                    if (item instanceof ProfessionalDepartmentInfo) {
                        ProfessionalDepartmentInfo dep = (ProfessionalDepartmentInfo) item;
                        // Only ProfessionalDepartmentInfo items get an entry, and keys are
                        // appended in increasing order of i, as SparseArray.append expects.
                        childItems.append(i, dep.getHospitalDepartment());// 二级科室数据源
                    }
                }
                refreshLists();
            }
        }

        @Override
        public void onFailure(JSONObject failure, String msg) {

        }

        @Override
        public void onError(String e) {
        }
    };

    // 同城科室疾病列表
    private ResponseCallback cityDeptCallback = new ResponseCallback() {
        @Override
        public void onSuccess(JSONObject successJson, JSONObject data, String msg) {
            List<IdObject> deps = new ArrayList<>();
            // Same flow as the hospital callback, but items are ProfessionalDepartments, whose
            // child list feeds the secondary pane and whose disease list refreshLists passes to
            // showDiseases.
            GetEntity.getQuickRegDepDiseaseData(data, deps);
            if (deps.size() == 0) {
                DialogUtils.showNoData(SecondarySelectionActivity.this);
            } else {
                primaryItems = deps;
                childItems.clear();
                for (int i = 0; i < primaryItems.size(); i++) {
                    IdObject item = primaryItems.get(i);
                    if (item instanceof ProfessionalDepartments) {
                        ProfessionalDepartments dep = (ProfessionalDepartments) item;
                        childItems.append(i, dep.getChildList());// 二级科室数据源
                    }
                }
                refreshLists();
            }
        }

        @Override
        public void onFailure(JSONObject failure, String msg) {

        }

        @Override
        public void onError(String e) {
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.bg);
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        primaryListView = (ListView) findViewById(R.id.rt);
        secondaryListView = (ListView) findViewById(R.id.ru);
        consultButton = findViewById(R.id.rr);
        consultButton.setOnClickListener(consultClickListener);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            // With a Bundle but no TYPE_KEY the mode defaults to 1; with no Bundle at all typeKey
            // stays 0, the button visibility is left as inflated, and loadData takes the city
            // branch because it only tests for 1.
            typeKey = args.getInt("TYPE_KEY", 1);
            if (1 == typeKey) {
                consultButton.setVisibility(View.VISIBLE);
                titleBar.setFunctionText("医院主页");
                titleBar.setFunctionClickListener(titleFunctionClickListener);
                titleBar.setTextTitle(args.getString("HOS_NAME", "选择科室"));
            } else if (2 == typeKey) {
                consultButton.setVisibility(View.GONE);
                titleBar.setTextTitle("选择科室");
            } else {
                // An unknown type is only logged; loading still proceeds through the city branch.
                LogUtils.e("类型信息有误：" + typeKey);
            }
        } else {
            LogUtils.e("需要传递 Bundle，提供类型信息");
        }

        primaryItems = new ArrayList<>();
        childItems = new SparseArray<>();
        primaryAdapter = new ChoiceAdapter(this, true, primaryItems);
        // childItems is empty here, so get(0) is null and the secondary pane starts with no rows
        // until refreshLists runs.
        secondaryAdapter = new ChoiceAdapter(this, false, childItems.get(0));
        primaryListView.setAdapter(primaryAdapter);
        primaryListView.setOnItemClickListener(primaryItemClickListener);
        secondaryListView.setAdapter(secondaryAdapter);
        secondaryListView.setOnItemClickListener(secondaryItemClickListener);

        // Must run after typeKey is read, since loadData branches on it.
        loadData();
    }

    /**
     * Builds the disease header once, then refills its FlowLayout with one button per disease of
     * the given department, or hides the container when there are none.
     */
    private void showDiseases(ProfessionalDepartments primary) {
        HeaderHolder holder;
        if (secondaryListView.getHeaderViewsCount() == 0) {
            // secondaryListView 还没有头部视图
            secondaryListView.setAdapter(null);
            holder = new HeaderHolder();
            holder.headerView = View.inflate(this, R.layout.ck, null);
            holder.diseaseContainer = holder.headerView.findViewById(R.id.va);
            holder.diseaseLayout = (FlowLayout) holder.headerView.findViewById(R.id.vd);
            secondaryListView.addHeaderView(holder.headerView);
            secondaryListView.setAdapter(secondaryAdapter);
            // Later calls find the holder through this tag, relying on a non-zero header count
            // meaning it was stored.
            secondaryListView.setTag(holder);
        } else {
            holder = (HeaderHolder) secondaryListView.getTag();
        }

        // Clearing both the map and the buttons keeps the previous department's diseases from
        // remaining visible or clickable.
        buttonDiseaseMap.clear();
        holder.diseaseLayout.removeAllViews();
        if (primary.getDiseaseList().size() > 0) {
            holder.diseaseContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < primary.getDiseaseList().size(); i++) {
                Button button = (Button) getLayoutInflater().inflate(R.layout.d8,
                        holder.diseaseLayout, false);
                button.setOnClickListener(diseaseClickListener);
                ProfessionalDepartmentDisease dis = primary.getDiseaseList().get(i);
                button.setText(dis.getDiseaseName());
                buttonDiseaseMap.put(button, dis);
                holder.diseaseLayout.addView(button);
            }

        } else {
            // Only the container is hidden; the header view itself stays in the list, so the
            // header count remains 1.
            holder.diseaseContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends one request whose parameters and callback depend on typeKey; the response is handled
     * asynchronously by hospitalDeptCallback or cityDeptCallback.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        RequestBuilder builder = new RequestBuilder();
        builder.setParams(params).setContext(this).setLoadingView(findViewById(R.id.a2c));
        if (1 == typeKey) {
            previousHospitalId = hospitalId;
            hospitalId = getIntent().getStringExtra("HOS_ID");
            params.put("hospitalId", hospitalId);
            builder.setCallback(hospitalDeptCallback);
            RequestManager.getInstance(this).getHospitalDepartments(builder);
        } else {
            params.put("cityId", CityUtils.getCityId(getApplication()));
            builder.setCallback(cityDeptCallback);
            RequestManager.getInstance(this).getCityDepartmentDiseases(builder);
        }
    }

    /**
     * 从 http 网络 reload 时使用
     */
    private void refreshLists() {
        // Selects the first primary row and shows its children. The callbacks call this only with
        // a non-empty list, so index 0 exists.
        primaryAdapter.setItems(primaryItems);
        primaryAdapter.setSelectedPosition(0);
        secondaryAdapter.setItems(childItems.get(0));
        if (typeKey == 2) {
            // The cast assumes that, in type 2, the first primary item is a
            // ProfessionalDepartments, as cityDeptCallback produces.
            showDiseases((ProfessionalDepartments) primaryAdapter.getItem(0));
        }
    }

    private AdapterView.OnItemClickListener primaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView selectedTv = (TextView) view;
            // Sets the selected arrow on the tapped row right away; notifyDataSetChanged then
            // redraws every row, so the previously selected one gets its normal arrow back.
            selectedTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.di, 0);
            primaryAdapter.setSelectedPosition(position);
            primaryAdapter.notifyDataSetChanged();
            // Compares against the number of child entries, not their keys; for example, with five
            // primary items that all have children the size is 5, so positions 0 to 4 pass.
            if (position < childItems.size()) {
                if (typeKey == 2) {
                    showDiseases((ProfessionalDepartments) primaryItems.get(position));
                }
                secondaryAdapter.setItems(childItems.get(position));
                // Resetting to -1 leaves no secondary row highlighted after switching groups, and
                // getSelectedName then returns an empty string.
                secondaryAdapter.setSelectedPosition(-1);
                secondaryAdapter.notifyDataSetChanged();
            }
        }
    };

    private AdapterView.OnItemClickListener secondaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include header rows, so the header count (1 once showDiseases
            // ran, else 0) is subtracted; in type 2 a tap on the third row arrives as 3 and
            // becomes 2, while a tap on the header becomes -1 and is ignored.
            position -= secondaryListView.getHeaderViewsCount();
            if (position >= 0) {
                if (typeKey == 2) {
                    EventTracker.getInstance().onEvent("JZ170021");
                }
                secondaryAdapter.setSelectedPosition(position);
                secondaryAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getBaseContext(), DoctorListActivity.class);
                intent.putExtra("HOS_ID", hospitalId);//根据医院和科室选择医生
                // getSelectedName reads the selectedPosition set just above, so the name matches
                // the tapped row.
                intent.putExtra("HOS_NAME", secondaryAdapter.getSelectedName());
                intent.putExtra("SECOND_LEVEL_DEP_ID", secondaryAdapter.getIdAt(position));
                intent.putExtra("DOCTOR_LIST_TYPE", 2);
                intent.putExtra("CITY_ID", Integer.parseInt(CityUtils.getCityId(DensityUtils.getContext())));
                intent.putExtra("TYPE_KEY", typeKey);
                startActivity(intent);
                activityLeftIn();
            }
        }
    };

    private View.OnClickListener consultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.getInstance().onEvent("JZ120011");
            // Consulting needs a logged-in user with non-empty accid and IM token; otherwise the
            // login screen opens. A logged-in user without patient info is sent to add the main
            // account's patient first.
            if (UserManager.getInstance().isLogin() &&
                    !StringUtils.isEmpty(UserManager.getInstance().getUserInfo().getAccid()) &&
                    !StringUtils.isEmpty(UserManager.getInstance().getUserInfo().getImToken())) {
                if (!UserManager.getInstance().hasPatientInfo()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
                    IntentUtils.startActivityWithExtras((Activity) SecondarySelectionActivity.this, AddPatientInfoActivity.class, bundle);
                } else {
                    StartGuideActivity.launch(SecondarySelectionActivity.this, null, 0);
                }
            } else {
                IntentUtils.launchActivity(SecondarySelectionActivity.this, LoginActivity.class);
            }
        }
    };

    private TitleBar.FunctionClickListener titleFunctionClickListener = new TitleBar.FunctionClickListener() {
        @Override
        public void onFunctionClick() {
            // Opens the hospital home page for the hospitalId loaded in type 1; the action is only
            // registered in that mode.
            EventTracker.getInstance().onEvent("JZ120021");
            Bundle bundle = new Bundle();
            bundle.putString("HOS_ID", hospitalId);
            IntentUtils.startActivityWithExtras((Activity) SecondarySelectionActivity.this, HospitalHomePageActivity.class, bundle);
        }
    };

    /**
     * Serves both panes; isPrimary picks how a row view is built and how the selected row is
     * styled.
     */
    private class ChoiceAdapter extends BaseAdapter {

        private Context context;
        private List<? extends IdObject> items;
        private boolean isPrimary;
        /**
         * -1 means no row is selected; refreshLists sets the primary pane to 0.
         */
        private int selectedPosition = -1;

        public ChoiceAdapter(Context context, boolean isPrimary, List<? extends IdObject> items) {
            this.context = context;
            this.isPrimary = isPrimary;
            this.items = items;
        }

        public void setItems(List<? extends IdObject> data) {
            this.items = data;
            notifyDataSetChanged();
        }

        public int getCount() {
            // A null list, such as a missing SparseArray entry, counts as zero rows instead of
            // failing.
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        public long getItemId(int position) {
            // The row id is just the position; callers look up real ids through getIdAt.
            return position;
        }

        public String getIdAt(int position) {
            // No null check: it is called only for a row that was just tapped, so items holds that
            // position.
            return items.get(position).getId();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView choiceTv;
            if (convertView == null) {
                // Recycled views come from the same ListView, so a reused view always matches this
                // adapter's isPrimary kind.
                if (isPrimary) {
                    choiceTv = new TextView(context);
                } else {
                    choiceTv = (TextView) View.inflate(SecondarySelectionActivity.this, R.layout.ea, null);
                }
                // Layout tv height same as picture
                Drawable arrow = getResources().getDrawable(R.drawable.dh);
                // Rows take the arrow drawable's minimum height so text rows line up with the
                // arrow image, falling back to 44dp.
                choiceTv.setHeight(arrow != null ? arrow.getMinimumHeight() : DensityUtils.dpToPx(44));
                choiceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (isPrimary) {
                    choiceTv.setGravity(Gravity.CENTER);
                }
            } else {
                choiceTv = (TextView) convertView;
            }

            if (items != null) {
                choiceTv.setText(items.get(position).getName());
            }
            // Each branch sets the styling for both selected and unselected states, so a recycled
            // view never keeps the highlight of the row it showed before.
            if (position == selectedPosition) {
                if (isPrimary) {
                    choiceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.di, 0);
                    choiceTv.setBackgroundResource(R.color.c7);
                } else {
                    choiceTv.setTextColor(getResources().getColor(R.color.av));
                }
            } else {
                if (isPrimary) {
                    choiceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dh, 0);
                    choiceTv.setBackgroundResource(R.color.i);
                } else {
                    choiceTv.setTextColor(getResources().getColor(R.color.ci));
                }
            }
            return choiceTv;
        }

        public String getSelectedName() {
            // Returns an empty string when nothing is selected or the position is outside the
            // current list.
            if (items != null && selectedPosition < items.size() && selectedPosition != -1) {
                return items.get(selectedPosition).getName();
            }
            return "";
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }

    /**
     * Keeps the disease header's views together in secondaryListView's tag so showDiseases can
     * reuse them without looking them up again.
     */
    private class HeaderHolder {
        View headerView;
        View diseaseContainer;
        FlowLayout diseaseLayout;
    }
}
