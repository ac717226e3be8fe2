/*
 * Shows a paged list of doctors (type 1), 20 per page, filtered by city, hospital and professional
 * department and sorted by one of three orders. resetDataReady wires the title bar, list and sort
 * bar. It then sends the hospital and department filter requests and posts message 0, whose
 * handler loads the first page. The filter callbacks turn each reply into a two-level option list
 * and install it in the first or second option bar. Picking a child option updates the id fields
 * that loadDoctors sends. The loadingMore and noMoreData flags are shared by onRefresh, the
 * handler, reloadDoctors and doctorListCallback, and decide whether a reply replaces the list or
 * is appended to it.
 */
package com.hk515.patient.advice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.SortBaseActivity;
import com.hk515.patient.d.RequestBuilder;
import com.hk515.patient.d.RequestManager;
import com.hk515.patient.d.ResponseCallback;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.DistrictHospitalInfo;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.IdObject;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.ProfessionalDepartmentInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.DoctorItem;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.TopOptionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 找医生搜索页面
 */

public class FindDoctorActivity extends SortBaseActivity implements AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    /**
     * Only used as the text "0" sent as hospitalId when no hospital is chosen.
     */
    private final int initialIndex = 0;
    /**
     * Index into the district options, not a city; onPopupShown uses it to show that district's
     * hospitals again.
     */
    private int selectedCityIndex;
    /**
     * Read from CityUtils in resetDataReady and replaced when a different city comes back from the
     * city picker.
     */
    private String cityId;
    private String districtId = "";
    /**
     * Empty means the whole city; it is sent with each doctor request and also selects which
     * departments loadDepartmentFilter asks for.
     */
    private String hospitalId = "";
    private String departmentCategoryId = "";
    /**
     * Index into the department categories, so the popup can reopen on the last chosen category's
     * children.
     */
    private int selectedDepartmentIndex;
    /**
     * Sent as professionDepartmentId; empty means all departments.
     */
    private String departmentId = "";
    /**
     * 0, 1 or 2, parsed from the id of the chosen sort option.
     */
    private int orderBy = 0;

    private DoctorAdapter doctorAdapter;
    /**
     * The adapter is built on this same list, so clearing or appending here and then notifying
     * updates the screen; its size is the startIndex of the next page.
     */
    private List<DoctorInfo> doctorList = new ArrayList<DoctorInfo>();
    /**
     * Set when a page returns fewer than 20 doctors or a load-more returns none; it stops further
     * bottom pulls from sending requests.
     */
    private boolean noMoreData = false;
    /**
     * True while a bottom-pull page is requested, so doctorListCallback appends instead of
     * replacing.
     */
    private boolean loadingMore = false;

    private boolean hospitalOptionsLoaded = false, departmentOptionsLoaded = false;


    /**
     * Calls super first and only then uses titleBar, refreshLayout, listView and the option bars.
     * The data requests are sent last, after every listener and the adapter are in place to
     * receive the replies.
     */
    @Override
    protected void resetDataReady() {
        super.resetDataReady();
        setPageCode("YSLB1000");
        titleBar.showSecondIcon();
        titleBar.showRightIcon();
        titleBar.showThirdIcon();
        titleBar.setImageClickListener(new TitleBar.ImageClickListener() {

            @Override
            public void onSearchClick() {

                Bundle bundle = new Bundle();
                bundle.putInt("SEARCH_TYPE", 2);
                bundle.putInt("DOC_TYPE", 1);
                IntentUtils.startActivity((Activity) FindDoctorActivity.this, SearchActivity.class, bundle);
            }

            @Override
            public void onScanClick() {
                IntentUtils.openActivity(FindDoctorActivity.this,
                        CaptureActivity.class);
            }
        });
        titleBar.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cityIntent = new Intent(FindDoctorActivity.this,
                        CitySelectActivity.class);
                cityIntent.putExtra("PickCity", true);
                // Request code 200 is the one onActivityResult checks for the picked city.
                FindDoctorActivity.this.startActivityForResult(cityIntent, 200);
                overridePendingTransition(R.anim.h,
                        R.anim.q);
            }
        });
        // The trailing "市" is dropped from the city name shown in the title; the same is done when
        // a new city is picked.
        titleBar.setTextTitle(CityUtils.getCurrentCityName(this).replace("市", ""));
        showThirdBar = true;
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The check keeps a second zero-height header from being added if this method runs again.
        // The header also shifts list positions by one, which onItemClick has to allow for.
        if (listView.getHeaderViewsCount() == 0) {
            View headerView = new View(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            headerView.setLayoutParams(params);
            listView.addHeaderView(headerView);
        }
        doctorAdapter = new DoctorAdapter(doctorList);
        listView.setAdapter(doctorAdapter);

        List<OptionItem> optionItems = new ArrayList<OptionItem>();
        String[] orderNames = new String[]{"智能排序", "职称最高", "评价最高"};
        // Each option's id is its index as text, "0" to "2", which onItemSelected turns back into
        // orderBy.
        for (int i = 0; i < 3; i++) {
            OptionItem item = new OptionItem("" + i, orderNames[i]);
            optionItems.add(item);
        }
        thirdOptionBar.setupSortOptions(optionItems,
                bottomView, new TopOptionBar.ItemSelectListener() {

                    @Override
                    public void onItemSelected(String itemId) {
                        orderBy = Integer.valueOf(itemId);
                        cancelRequest();
                        reloadDoctors();
                        // The filter listeners reload only while RefreshPage is true, and a sort
                        // change sets it to false.
                        BaseActivity.RefreshPage = false;
                    }
                });
        // The two filter requests and the first doctor page all go out without waiting for each
        // other. Each filter bar is built whenever its own reply arrives.
        DialogUtils.showLoading(this);
        cityId = CityUtils.getCityId(this);
        loadHospitalFilter();
        loadDepartmentFilter();
        handler.sendEmptyMessage(0);
    }

    private class DoctorAdapter extends ListBaseAdapter<DoctorInfo> {

        public DoctorAdapter(List<DoctorInfo> objectList) {
            super(objectList);
        }

        @Override
        public BaseViewHolder<DoctorInfo> getHolder() {
            return new DoctorHolder();
        }
    }

    private Handler handler = new Handler() {

        // Only message 0 is handled; any other what value is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 always requests the first page of 20, so paging is reset and the
                    // reply replaces the list.
                    loadingMore = false;
                    noMoreData = false;
                    loadDoctors(0, 20);
                    break;
            }
        };
    };

    /**
     * 加载医生列表
     */
    private void loadDoctors(int startIndex, int pageSize) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("doctorType", 1);
        params.put("startIndex", startIndex);
        params.put("pageSize", pageSize);
        params.put("hospitalId", hospitalId);
        params.put("professionDepartmentId", departmentId);
        params.put("orderBy", orderBy);
        params.put("cityId", cityId);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setParams(params)
                .setActivity(FindDoctorActivity.this)
                .setCallback(doctorListCallback)
                .setLoadingView(findViewById(R.id.a2c));
        RequestManager.get(this).request(requestBuilder, loadingMore);
    }

    /**
     * 加载医院筛选
     */
    private void loadHospitalFilter() {
        hospitalOptionsLoaded = false;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", cityId);
        params.put("hospitalType", 1);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setActivity(FindDoctorActivity.this)
                .setCallback(hospitalFilterCallback)
                .setParams(params)
                .setShowLoading(false);
        RequestManager.get(this).loadHospitalList(requestBuilder);
    }

    /**
     * 加载科室筛选
     */
    private void loadDepartmentFilter() {
        departmentOptionsLoaded = false;
        Map<String, Object> params = new HashMap<String, Object>();
        if (StringUtils.isNotEmpty(hospitalId)) {
            params.put("hospitalId", hospitalId);
        } else {
            params.put("hospitalId", initialIndex + "");
        }
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setCallback(departmentFilterCallback)
                .setParams(params).setActivity(this)
                .setShowLoading(false);
        RequestManager.get(this).loadDepartmentList(requestBuilder);
    }

    private ResponseCallback hospitalFilterCallback = new ResponseCallback() {

        // Each DistrictHospitalInfo in the reply becomes a parent option, and its HospitalLiteInfo
        // entries become that parent's child list. Entries of any other type are skipped.
        @Override
        public void onSuccess(JSONObject requestData, JSONObject response,
                              String url) {
            LogUtils.debug("------response: " + response);
            List<IdObject> districtList = new ArrayList<IdObject>();
            final List<OptionItem> districtItems = new ArrayList<OptionItem>();
            final List<List<OptionItem>> hospitalItems = new ArrayList<List<OptionItem>>();
            GetEntity.getQuickRegCityData(response, districtList);
            for (int i = 0; i < districtList.size(); i++) {
                IdObject idObject = districtList.get(i);
                if (idObject instanceof DistrictHospitalInfo) {
                    DistrictHospitalInfo info = (DistrictHospitalInfo) idObject;
                    OptionItem option = new OptionItem();
                    option.setItemId(info.getId());
                    option.setItemName(info.getName());
                    districtItems.add(option);

                    List<IdObject> hospitalList = info
                            .getHospitalList();
                    List<OptionItem> items = new ArrayList<OptionItem>();
                    for (int j = 0; j < hospitalList.size(); j++) {
                        IdObject object = hospitalList.get(j);
                        if (object instanceof DistrictHospitalInfo.HospitalLiteInfo) {
                            DistrictHospitalInfo.HospitalLiteInfo hospitalInfo = (DistrictHospitalInfo.HospitalLiteInfo) object;
                            OptionItem hospitalOption = new OptionItem();
                            hospitalOption.setItemId(hospitalInfo
                                    .getId());
                            hospitalOption
                                    .setItemName(hospitalInfo.getName());
                            items.add(hospitalOption);
                        }
                    }
                    hospitalItems.add(i, items);
                }
            }
            // A "全城医院" entry is put in front of both lists so parent and child lists stay matched
            // by position. Its child id is empty, so picking it clears hospitalId back to the
            // whole city.
            districtItems.add(0, new OptionItem("0", "全城医院"));
            List<OptionItem> firstHospitalItems = new ArrayList<OptionItem>();
            firstHospitalItems.add(new OptionItem("", "全城医院"));
            hospitalItems.add(0, firstHospitalItems);
            // The new option bar starts on the prepended entry, so the saved district index is
            // reset to match.
            selectedCityIndex = 0;
            firstOptionBar.setupFilter(
                    bottomView, districtItems,
                    hospitalItems.get(0), "医院",
                    new TopOptionBar.ListSelectListener() {
                        @Override
                        public void onFatherChanged(TopOptionBar.DoubleListPopAdapter popAdapter, int fatherPosition) {
                            popAdapter.setData(hospitalItems
                                    .get(fatherPosition));
                            popAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onChildSelected(int position1,
                                                    int position2, TextView textView) {
                            // Example: district 2, hospital 1 sets hospitalId to
                            // hospitalItems[2][1]. The department choice is cleared because the
                            // department options depend on the hospital. Then the department
                            // filter and page 0 are requested again.
                            selectedCityIndex = position1;
                            districtId = districtItems.get(position1)
                                    .getItemId();
                            hospitalId = hospitalItems.get(position1)
                                    .get(position2).getItemId();
                            departmentId = "";
                            departmentCategoryId = "";
                            secondOptionBar.clearSelectedIndexes();
                            selectedDepartmentIndex = 0;
                            if (BaseActivity.RefreshPage) {
                                cancelRequest();
                                loadDepartmentFilter();
                                DialogUtils.showLoading(FindDoctorActivity.this);
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onPopupShown(TopOptionBar.DoubleListPopAdapter popAdapter) {
                            popAdapter.setData(hospitalItems
                                    .get(selectedCityIndex));
                        }
                    });
            hospitalOptionsLoaded = true;
        }

        @Override
        public void onFailure(JSONObject requestData, String url) {
        }

        @Override
        public void onError(String url) {
        }
    };

    private ResponseCallback departmentFilterCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject requestData, JSONObject response,
                              String url) {
            final List<OptionItem> firstDepartments = new ArrayList<OptionItem>();
            final List<List<OptionItem>> secondDepartments = new ArrayList<List<OptionItem>>();
            List<IdObject> departmentList = new ArrayList<IdObject>();
            GetEntity.getFindDoctorDepList(response, departmentList);
            for (int i = 0; i < departmentList.size(); i++) {
                IdObject object = departmentList.get(i);
                if (object instanceof ProfessionalDepartmentInfo) {
                    ProfessionalDepartmentInfo professionalDepartmentInfo = (ProfessionalDepartmentInfo) object;
                    OptionItem option = new OptionItem();
                    option.setItemId(professionalDepartmentInfo
                            .getId());
                    option.setItemName(professionalDepartmentInfo
                            .getName());
                    List<IdObject> hospitalDepartments = professionalDepartmentInfo
                            .getHospitalDepartment();
                    List<OptionItem> optionItems = new ArrayList<OptionItem>();
                    for (int j = 0; j < hospitalDepartments.size(); j++) {
                        IdObject childObject = hospitalDepartments.get(j);
                        if (childObject instanceof ProfessionalDepartmentInfo.HospitalDepartment) {
                            ProfessionalDepartmentInfo.HospitalDepartment hospitalDepartment = (ProfessionalDepartmentInfo.HospitalDepartment) childObject;
                            OptionItem childOption = new OptionItem();
                            childOption.setItemId(hospitalDepartment
                                    .getId());
                            childOption.setItemName(hospitalDepartment
                                    .getName());
                            optionItems.add(childOption);
                        }
                    }
                    firstDepartments.add(option);
                    secondDepartments.add(i, optionItems);
                }
            }
            // As with hospitals, a "全部科室" entry heads both lists. Its child id is empty, so
            // choosing it clears departmentId.
            firstDepartments.add(0, new OptionItem("0", "全部科室"));
            List<OptionItem> basicChildItems = new ArrayList<OptionItem>();
            basicChildItems.add(new OptionItem("", "全部科室"));
            secondDepartments.add(0, basicChildItems);
            List<OptionItem> initialChidItems = null;
            // Because of the insert just above, this always gets the "全部科室" child list.
            if (secondDepartments.size() > 0) {
                initialChidItems = secondDepartments.get(0);
            }
            secondOptionBar.setupFilter(
                    bottomView, firstDepartments,
                    initialChidItems, "科室",
                    new TopOptionBar.ListSelectListener() {
                        @Override
                        public void onFatherChanged(TopOptionBar.DoubleListPopAdapter popAdapter, int fatherPosition) {
                            popAdapter.setData(secondDepartments.get(fatherPosition));
                            popAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onChildSelected(int position1,
                                                    int position2, TextView textView) {
                            // Only departmentId is sent with the doctor request; the category id
                            // is kept for the picked option.
                            selectedDepartmentIndex = position1;
                            departmentCategoryId = firstDepartments.get(
                                    position1).getItemId();
                            departmentId = secondDepartments.get(
                                    position1).get(position2).getItemId();
                            // A department pick reloads page 0 with the loading dialog; the
                            // hospital filter stays as it is.
                            if (BaseActivity.RefreshPage) {
                                cancelRequest();
                                reloadDoctors();
                            }
                        }

                        @Override
                        public void onPopupShown(TopOptionBar.DoubleListPopAdapter popAdapter) {
                            popAdapter.setData(secondDepartments.get(selectedDepartmentIndex));
                        }
                    });
            departmentOptionsLoaded = true;
        }

        @Override
        public void onFailure(JSONObject requestData, String url) {
        }

        @Override
        public void onError(String url) {
        }
    };

    /**
     * 加载医生列表的回调
     */
    private ResponseCallback doctorListCallback = new ResponseCallback() {

        @Override
        public void onSuccess(JSONObject requestData, JSONObject response,
                              String url) {
            List<DoctorInfo> infos = new ArrayList<DoctorInfo>();
            GetEntity.getDocList(response, infos, 1);
            // A non-empty page replaces or extends the list; an empty first page empties it and
            // shows the no-data view instead.
            if (infos.size() > 0) {
                if (!loadingMore) {
                    doctorList.clear();
                }
                doctorList.addAll(infos);
                doctorAdapter.notifyDataSetChanged();
                if (infos.size() < 20) {
                    noMoreData = true;
                }
            } else {
                if (!loadingMore) {
                    doctorList.clear();
                    doctorAdapter.notifyDataSetChanged();
                    DialogUtils.showNoData(FindDoctorActivity.this);
                } else {
                    noMoreData = true;
                    ToastUtils.show("没有更多数据");
                }
            }
            // The pull indicator is stopped here and in the failure and error callbacks.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(JSONObject requestData, String url) {
            refreshLayout.setRefreshing(false);
            loadingMore = false;
        }

        @Override
        public void onError(String url) {
            refreshLayout.setRefreshing(false);
            loadingMore = false;
        }
    };

    /**
     * bindData relies on doctorItem having been set by createItemView for the same holder.
     */
    private class DoctorHolder extends BaseViewHolder<DoctorInfo> {

        private DoctorItem doctorItem;

        @Override
        public void bindData() {
            DoctorInfo info = (DoctorInfo) getItem();
            doctorItem.setData(info);
        }

        @Override
        public View createItemView() {
            // Each row is a DoctorItem built with mode 0 and filled from the row's DoctorInfo.
            doctorItem = new DoctorItem(FindDoctorActivity.this, 0);
            return doctorItem;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Bundle bundle = new Bundle();
        bundle.putString("DoctorId",
                ((DoctorInfo) listView.getAdapter().getItem(position)).getDoctorId());
        bundle.putInt("Doctor_Type", 1);
        IntentUtils.startActivity((Activity) FindDoctorActivity.this, DoctorHomePageActivity.class, bundle);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case BOTTOM:
                if (noMoreData) {
                    ToastUtils.show("没有更多数据");
                    refreshLayout.setRefreshing(false);
                } else {
                    loadingMore = true;
                    loadDoctors(doctorList.size(), 20);
                }
                break;
            case TOP:
                loadingMore = false;
                noMoreData = false;
                loadDoctors(0, 20);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (200 == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                City city = (City) data.getSerializableExtra("City_Obj");
                if (city == null) {
                    LogUtils.warn("选择城市没有正确返回");
                    return;
                }
                boolean cityIdChanged = !city.getId().equals(cityId);
                // True whenever a hospital was chosen before the pick, whatever city comes back.
                boolean hospitalIdChanged = !StringUtils.isEmpty(hospitalId);
                // A new city clears the hospital and reloads the city's hospital filter and page
                // 0.
                if (cityIdChanged) {
                    titleBar.setTextTitle(city.getName().replace("市", ""));
                    cityId = city.getId();
                    hospitalId = "";
                    DialogUtils.showLoading(this);
                    loadHospitalFilter();
                    handler.sendEmptyMessage(0);
                }
                // Example: a new city picked while a hospital was set runs both blocks. The
                // department filter is then asked for with hospitalId "0", and message 0 is posted
                // twice. Picking the same city with a hospital set reloads only the departments
                // and page 0.
                if (hospitalIdChanged) {
                    DialogUtils.showLoading(this);
                    departmentCategoryId = "";
                    departmentId = "";
                    loadDepartmentFilter();
                    handler.sendEmptyMessage(0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same reset and first-page request as message 0, but sent at once and with the loading dialog
     * shown.
     */
    private void reloadDoctors() {
        DialogUtils.showLoading(FindDoctorActivity.this);
        loadingMore = false;
        noMoreData = false;
        loadDoctors(0, 20);
    }
}
