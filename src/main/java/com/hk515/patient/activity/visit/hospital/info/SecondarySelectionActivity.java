/*
 * Shows a two-column picker: the left list holds top-level entries and the right list holds the
 * children of the selected entry. Picking a child opens the doctor list, and in disease mode so
 * does tapping a disease button. initView reads the launch extras into typeKey and the
 * registration fields, builds both adapters, then calls loadData, which picks one of two requests
 * by typeKey. Either callback replaces rootItems, rebuilds childrenItems keyed by root index and
 * calls populateLists, which selects the first root. The click listeners then read those shared
 * lists, the adapters' selection state and diseaseMap to build the next screen's extras.
 */
package com.hk515.patient.activity.visit.hospital.info;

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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.register.guide.StartGuideActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.IdObject;
import com.hk515.patient.entity.ProfessionalDepartmentDisease;
import com.hk515.patient.entity.ProfessionalDepartmentInfo;
import com.hk515.patient.entity.ProfessionalDepartments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

public class SecondarySelectionActivity extends BaseActivity {

    private ListView primaryListView;
    private ListView secondaryListView;
    private TextView tvNotice;
    private View btnConsult;
    private SelectionAdapter primaryAdapter;
    private SelectionAdapter secondaryAdapter;

    /**
     * Top-level entries shown in the left list; each successful callback replaces the whole list
     * instead of refilling it.
     */
    private List<IdObject> rootItems;
    /**
     * Child lists keyed by the index of their parent in rootItems. A root whose type does not
     * match the callback's expected class gets no key, so get returns null and the right list
     * shows nothing for it.
     */
    private SparseArray<List<? extends IdObject>> childrenItems;
    /**
     * Assigned only in the typeKey 1 branch of loadData, so in disease mode it stays null and the
     * doctor-list intents carry that null as HOS_ID.
     */
    private String hospitalId;
    private String virtualBranchHospitalId;
    /**
     * 科室搜索的类型，1是科室，2是疾病
     */
    private int typeKey;
    /**
     * Receives hospitalId just before loadData overwrites it.
     */
    private String prevHospitalId;
    /**
     * 当前城市信息
     */
    private int cityId;
    /**
     * 是否今日挂号
     */
    private boolean todayReg;
    /**
     * 挂号类型
     */
    private int registType;
    /**
     * 疾病按钮与数据项的对应关系
     */
    private Map<View, ProfessionalDepartmentDisease> diseaseMap = new HashMap<>();

    @Override
    protected void initView() {
        setContentView(R.layout.bg);
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        primaryListView = (ListView) findViewById(R.id.rt);
        secondaryListView = (ListView) findViewById(R.id.ru);
        tvNotice = (TextView) findViewById(R.id.a9v);
        btnConsult = findViewById(R.id.rr);
        // What the consult button does depends on whether departmentListCallback later stores a
        // link in its tag.
        btnConsult.setOnClickListener(consultClickListener);

        // typeKey defaults to 1 only when extras exist. With no extras it stays 0, and loadData
        // treats 0 like type 2 and sends the department-and-disease request.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            typeKey = bundle.getInt("TYPE_KEY", 1);
            todayReg = bundle.getBoolean("todayReg");
            registType = bundle.getInt("registType", 0);
            cityId = bundle.getInt("CITY_ID", 0);

            // Type 1 is the hospital department view, with the consult button and a title-bar
            // action that opens the hospital home page; type 2 hides the consult button.
            if (1 == typeKey) {
                btnConsult.setVisibility(View.VISIBLE);
                titleBar.setFunctionText("医院主页");
                titleBar.setTitleMultiLine();
                titleBar.setFunctionClickListener(titleBarFunctionListener);
                titleBar.setTextTitle(bundle.getString("HOS_NAME", "选择科室"));
                titleBar.adjustTitleTextSize(13.0F);
            } else if (2 == typeKey) {
                btnConsult.setVisibility(View.GONE);
                titleBar.setTextTitle("选择科室");
            } else {
                LogUtils.AppLogger.e("类型信息有误：" + typeKey);
            }
        } else {
            LogUtils.AppLogger.e("需要传递 Bundle，提供类型信息");
        }

        rootItems = new ArrayList<>();
        childrenItems = new SparseArray<>();

        primaryAdapter = new SelectionAdapter(this, true, rootItems);
        // childrenItems is still empty here, so secondaryAdapter starts with a null list and getCount
        // returns 0 until data arrives.
        secondaryAdapter = new SelectionAdapter(this, false, childrenItems.get(0));

        primaryListView.setAdapter(primaryAdapter);
        primaryListView.setOnItemClickListener(primaryItemClickListener);
        secondaryListView.setAdapter(secondaryAdapter);
        secondaryListView.setOnItemClickListener(secondaryItemClickListener);

        // Loading starts only after both adapters and listeners are in place, because the
        // callbacks hand their results straight to populateLists.
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        RequestConfig config = new RequestConfig();
        config.setParams(params)
            .setActivity(this)
            .setView(findViewById(R.id.a2c));

        if (1 == typeKey) {
            // On the first call from initView hospitalId is still null, so prevHospitalId starts
            // as null.
            prevHospitalId = hospitalId;

            hospitalId = getIntent().getStringExtra("HOS_ID");
            virtualBranchHospitalId = getIntent().getStringExtra("virtualBranchHospitalId");
            params.put("hospitalId", hospitalId);
            params.put("virtualBranchHospitalId", virtualBranchHospitalId);

            config.setCallback(departmentListCallback);
            HttpManager.getInstance(this).queryHospitalDepartments(config);
        } else {
            // Disease mode queries by the device's located city, not by the CITY_ID extra held in
            // cityId.
            params.put("cityId", LocationUtil.getLocationCityId(getApplication()));
            config.setCallback(diseaseListCallback);
            HttpManager.getInstance(this).findDepartmentAndDisease(config);
        }
    }

    /**
     * Handles the hospital department response. The optional notice fills tvNotice and may attach
     * a link to the consult button, then the department tree is parsed into rootItems and
     * childrenItems.
     */
    private JsonCallback departmentListCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject jdata, JSONObject jresult, String message) {
            // 获取提示信息
            try {
                // The notice block has its own try, so a missing or malformed notice is swallowed
                // and the department list below is still parsed.
                if (jresult != null && !jresult.isNull("data")) {
                    JSONObject jNotice = jresult.getJSONObject("data");
                    if (jNotice!=null && !jNotice.isNull("notice")){
                        JSONObject notice = jNotice.getJSONObject("notice");
                        if (notice != null) {
                            if (!StringUtils.isEmpty(notice.optString("title"))) {
                                tvNotice.setText(notice.optString("title"));
                            }
                            if (!StringUtils.isEmpty(notice.optString("linkUrl"))) {
                                // consultClickListener checks the link stored in this tag first;
                                // without it the consult button falls back to the login and guide
                                // flow.
                                btnConsult.setTag(notice.optString("linkUrl"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                /* ignore */
            }

            // 获取科室列表
            List<IdObject> list = new ArrayList<IdObject>();
            // GetEntity fills list in place from jresult; the result decides everything below.
            GetEntity.getQuickRegDepData(jresult, list);

            // An empty result shows the shared empty view and returns before touching rootItems,
            // so the previous lists and adapters stay as they were.
            if (list.size() == 0) {
                StatusViewUtils.showEmptyView(SecondarySelectionActivity.this);
                return;
            }

            // rootItems is replaced, not refilled. primaryAdapter still holds the old list until
            // populateLists hands it the new one.
            rootItems = list;
            childrenItems.clear();
            // Each department at root index i maps its sub-departments to key i. For example,
            // three departments give keys 0, 1 and 2, matching the positions the left list reports
            // on click.
            for (int i = 0; i < rootItems.size(); i++) {
                IdObject info = rootItems.get(i);
                if (info instanceof ProfessionalDepartmentInfo) {
                    ProfessionalDepartmentInfo departmentInfo = (ProfessionalDepartmentInfo) info;
                    childrenItems.append(i, departmentInfo.getHospitalDepartment());
                }
            }

            populateLists();
        }

        // Only onSuccessWithData changes the screen; plain success and error leave it as it is.
        @Override public void onSuccess(JSONObject jdata, String message) {}

        @Override public void onError(String message) {}
    };

    /**
     * Follows the same flow as departmentListCallback for disease mode, but has no notice and
     * expects ProfessionalDepartments roots whose child lists fill the right column.
     */
    private JsonCallback diseaseListCallback = new JsonCallback() {
        @Override
        public void onSuccessWithData(JSONObject jdata, JSONObject jresult, String message) {
            List<IdObject> list = new ArrayList<IdObject>();
            GetEntity.getQuickRegDepDiseaseData(jresult, list);

            if (list.size() == 0) {
                StatusViewUtils.showEmptyView(SecondarySelectionActivity.this);
                return;
            }

            rootItems = list;
            childrenItems.clear();
            for (int i = 0; i < rootItems.size(); i++) {
                IdObject info = rootItems.get(i);
                if (info instanceof ProfessionalDepartments) {
                    ProfessionalDepartments departmentInfo = (ProfessionalDepartments) info;
                    // Roots of any other class are skipped, leaving their index without a key in
                    // childrenItems.
                    childrenItems.append(i, departmentInfo.getChildList());
                }
            }

            populateLists();
        }

        @Override public void onSuccess(JSONObject jdata, String message) {}

        @Override public void onError(String message) {}
    };

    /**
     * Hands the freshly built lists to the adapters and marks the first root selected, so the
     * right list opens on the children at key 0. Both callbacks call it only after their non-empty
     * check, so index 0 exists. In disease mode it also builds the disease header for that first
     * root; the cast relies on disease-mode roots being ProfessionalDepartments.
     */
    private void populateLists() {
        primaryAdapter.setItems(rootItems);
        primaryAdapter.setSelectedPosition(0);

        secondaryAdapter.setItems(childrenItems.get(0));

        if (typeKey == 2) {
            showDiseases((ProfessionalDepartments) primaryAdapter.getItem(0));
        }
    }

    /**
     * Disease buttons are created in showDiseases and share this listener, which looks up the
     * tapped button in diseaseMap. Unlike the secondary list, it always takes CITY_ID from the
     * located city and passes the disease name as the title extra.
     */
    private View.OnClickListener diseaseClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            DataReportManager.getInstance().reportAction("JZ170011");

            // A view not registered by the latest showDiseases gives null, and the tap then does
            // nothing beyond the report.
            ProfessionalDepartmentDisease disease = diseaseMap.get(v);
            if (disease != null) {
                Intent intent = new Intent(getBaseContext(), DoctorListActivity.class);
                intent.putExtra("HOS_ID", hospitalId);
                intent.putExtra("HOS_NAME", disease.getDiseaseName());
                intent.putExtra("todayReg", todayReg);
                intent.putExtra("registType", registType);
                intent.putExtra("SECOND_LEVEL_DEP_ID", "" + disease.getDepartmentSecondId());
                intent.putExtra("DOCTOR_LIST_TYPE", 2);
                intent.putExtra("CITY_ID", Integer.parseInt(LocationUtil.getLocationCityId(UiUtil.getContext())));
                intent.putExtra("TYPE_KEY", typeKey);
                startActivity(intent);
                activityLeftIn();
            }
        }
    };

    private AdapterView.OnItemClickListener primaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((TextView) view)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.di, 0);
            // The selection is set before notifyDataSetChanged so that getView repaints the new
            // row highlighted and the old one plain.
            primaryAdapter.setSelectedPosition(position);
            primaryAdapter.notifyDataSetChanged();

            // childrenItems.size() counts keys, not the largest key. When every root produced a
            // child list the two sizes match: for example, five roots give keys 0 to 4 and every
            // tap passes.
            if (position < childrenItems.size()) {
                if (typeKey == 2) {
                    showDiseases((ProfessionalDepartments) rootItems.get(position));
                }

                secondaryAdapter.setItems(childrenItems.get(position));
                // Resetting to -1 clears any highlight carried over from the previous root's
                // children.
                secondaryAdapter.setSelectedPosition(-1);
                secondaryAdapter.notifyDataSetChanged();
            }
        }
    };

    private AdapterView.OnItemClickListener secondaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In disease mode the header holding the disease buttons is position 0. A tap on row 3
            // then maps to child 2, and a tap on the header gives -1 and is ignored. In department
            // mode there is no header, so positions pass through unchanged.
            int realPosition = position - secondaryListView.getHeaderViewsCount();
            if (realPosition >= 0) {
                // Only disease mode reports this action; both modes then open the doctor list.
                if (typeKey == 2) {
                    DataReportManager.getInstance().reportAction("JZ170021");
                }

                secondaryAdapter.setSelectedPosition(realPosition);
                secondaryAdapter.notifyDataSetChanged();

                Intent intent = new Intent(getBaseContext(), DoctorListActivity.class);
                intent.putExtra("HOS_ID", hospitalId);
                // getSelectedName reads the selection set just above, so the title matches the
                // tapped row.
                intent.putExtra("HOS_NAME", secondaryAdapter.getSelectedName());
                intent.putExtra("SECOND_LEVEL_DEP_ID", secondaryAdapter.getIdAt(realPosition));
                intent.putExtra("DOCTOR_LIST_TYPE", 2);
                intent.putExtra("todayReg", todayReg);
                intent.putExtra("registType", registType);
                // A cityId of 0, which is the default when the extra is absent, falls back to the
                // located city id parsed as an integer.
                if (cityId == 0) {
                    intent.putExtra("CITY_ID", Integer.parseInt(LocationUtil.getLocationCityId(UiUtil.getContext())));
                } else {
                    intent.putExtra("CITY_ID", cityId);
                }
                intent.putExtra("TYPE_KEY", typeKey);
                startActivity(intent);
                activityLeftIn();
            }
        }
    };

    /**
     * A configured, non-empty link opens in the H5 page, and an empty one shows a toast. Without a
     * link, the user must be logged in with both an accid and an IM token. Such users without
     * patient info go to add it as the main account and the rest go to the guide; anyone else goes
     * to login.
     */
    private View.OnClickListener consultClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            DataReportManager.getInstance().reportAction("JZ120011");

            //配置了链接时打开对应的 H5
            if (btnConsult.getTag() != null) {
                String url = (String) btnConsult.getTag();
                if (!StringUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    ActivityNavigator.startWithBundle((Activity) SecondarySelectionActivity.this, H5WebViewAcitivty.class, bundle);
                } else {
                    ToastUtils.show("链接配置失效，请联系客服");
                }
            }
            //否则已登录进入导诊，未登录跳转到登录页
            else {
                if (LoginManager.getInstance().isLogin() && !StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getAccid()) && !StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getImToken())) {
                    if (!LoginManager.getInstance().hasPatientInfo()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
                        ActivityNavigator.start(SecondarySelectionActivity.this, AddPatientInfoActivity.class, bundle);
                    } else {
                        StartGuideActivity.start(SecondarySelectionActivity.this, null, 0);
                    }
                } else {
                    ActivityNavigator.navigate(SecondarySelectionActivity.this, LoginActivity.class);
                }
            }
        }
    };


    private TitleBar.OnFunctionClickListener titleBarFunctionListener = new TitleBar.OnFunctionClickListener() {
        @Override
        public void onFunctionClick() {
            // Reports the tap with the hospital id, then opens the hospital home page.
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance in the task and closes the
            // screens above it, instead of stacking a new one.
            ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
            map.put("HOSPITAL_ID", hospitalId);
            DataReportManager.getInstance().reportActionWithParams("JZ120021", map);
            Intent intent = new Intent(SecondarySelectionActivity.this, HospitalHomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("HOS_ID", hospitalId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            ActivityNavigator.navigateWithIntent(SecondarySelectionActivity.this, intent);
        }
    };

    /**
     * Fills the right list's disease header with one button per disease of rootInfo, registering
     * each button in diseaseMap for diseaseClickListener.
     */
    private void showDiseases(ProfessionalDepartments rootInfo) {
        HeaderHolder holder = null;
        // The header is built once and kept in the list's tag. The adapter is detached before
        // addHeaderView and set again afterwards, because older Android versions refuse to add a
        // header once an adapter is set.
        if (secondaryListView.getHeaderViewsCount() == 0) {
            secondaryListView.setAdapter(null);

            holder = new HeaderHolder();
            holder.headerView = View.inflate(this, R.layout.ck, null);
            holder.emptyView = holder.headerView.findViewById(R.id.va);
            holder.diseaseContainer = (FlowLayout) holder.headerView.findViewById(R.id.vd);

            secondaryListView.addHeaderView(holder.headerView);
            secondaryListView.setAdapter(secondaryAdapter);
            secondaryListView.setTag(holder);
        } else {
            holder = (HeaderHolder) secondaryListView.getTag();
        }

        // Both the map and the container are cleared on every call, so the previous root's buttons
        // neither stay on screen nor stay in diseaseMap.
        diseaseMap.clear();
        holder.diseaseContainer.removeAllViews();
        if (rootInfo.getDiseaseList().size() > 0) {
            // The view with id va is shown only when this root has diseases and hidden when its
            // disease list is empty.
            holder.emptyView.setVisibility(View.VISIBLE);
            for (int i = 0; i < rootInfo.getDiseaseList().size(); i++) {
                Button tvDisease = (Button) getLayoutInflater().inflate(R.layout.d8, holder.diseaseContainer, false);
                tvDisease.setOnClickListener(diseaseClickListener);

                ProfessionalDepartmentDisease disease = rootInfo.getDiseaseList().get(i);
                tvDisease.setText(disease.getDiseaseName());
                diseaseMap.put(tvDisease, disease);
                holder.diseaseContainer.addView(tvDisease);
            }
        } else {
            holder.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Backs both columns. isPrimary decides whether rows are plain centred TextViews with a
     * trailing drawable, or inflated rows whose selection changes only the text colour.
     * selectedPosition is -1 when nothing is selected, and setSelectedPosition does not notify the
     * list itself.
     */
    private class SelectionAdapter extends BaseAdapter {

        private Context context;
        private boolean isPrimary;
        private List<? extends IdObject> items;
        private int selectedPosition = -1;

        public SelectionAdapter(Context context, boolean isPrimary, List<? extends IdObject> items) {
            this.context = context;
            this.isPrimary = isPrimary;
            this.items = items;
        }

        /**
         * Replaces the list reference and notifies so the list redraws; a null list makes getCount
         * return 0 and shows an empty column.
         */
        public void setItems(List<? extends IdObject> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; entity ids come from getIdAt.
            return position;
        }

        /**
         * Returns the entity id sent as SECOND_LEVEL_DEP_ID; the caller must already have adjusted
         * the position for headers.
         */
        public String getIdAt(int position) {
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;
            if (convertView == null) {
                if (isPrimary) {
                    view = new TextView(context);
                } else {
                    view = (TextView) View.inflate(SecondarySelectionActivity.this, R.layout.ea, null);
                }

                // Row height follows the minimum height of drawable dh, falling back to 44dp when
                // the drawable is null.
                Drawable drawable = getResources().getDrawable(R.drawable.dh);
                int itemHeight = drawable != null ? drawable.getMinimumHeight() : UiUtil.dpToPx(44);
                view.setHeight(itemHeight);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (isPrimary) {
                    view.setGravity(Gravity.CENTER);
                }
            } else {
                view = (TextView) convertView;
            }

            if (items != null) {
                view.setText(items.get(position).getName());
            }

            // Both branches set every property they change, because a recycled convertView would
            // otherwise keep the highlight of the row it last showed.
            if (position == selectedPosition) {
                if (isPrimary) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.di, 0);
                    view.setBackgroundResource(R.color.c7);
                } else {
                    view.setTextColor(getResources().getColor(R.color.av));
                }
            } else {
                if (isPrimary) {
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dh, 0);
                    view.setBackgroundResource(R.color.i);
                } else {
                    view.setTextColor(getResources().getColor(R.color.ci));
                }
            }

            return view;
        }

        public String getSelectedName() {
            // Returns an empty string when no list is set, when nothing is selected (-1), or when
            // the selection lies past the end of the current list.
            return items != null && selectedPosition < items.size() && selectedPosition != -1
                ? items.get(selectedPosition).getName() : "";
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }

    /**
     * Holds the disease header's views so showDiseases can reuse them through the list's tag
     * instead of inflating and looking them up again.
     */
    private class HeaderHolder {
        View headerView;
        View emptyView;
        FlowLayout diseaseContainer;
    }
}
