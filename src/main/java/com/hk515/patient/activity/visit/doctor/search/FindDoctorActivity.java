/*
 * Shows a paged list of doctors for one city, filtered by district and hospital and by a two-level
 * department, and ordered by one of three sort options. onLoadReset wires the title bar, list and
 * sort bar, then requests hospital and department options and queues the first doctor page through
 * messageHandler. The hospital and department callbacks build two-level option lists for firstBar
 * and secondBar. Choosing an entry there rewrites hospitalId, districtId or the department ids
 * and, while RefreshPage is set, reloads the list. loadDoctors reads those shared fields at call
 * time, and doctorListCallback uses loadingMore to decide whether a response replaces or extends
 * doctorList.
 */
package com.hk515.patient.activity.visit.doctor.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.SortBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.DoctorItem;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.TopOptionBar;
import com.hk515.patient.entity.City;
import com.hk515.patient.entity.DistrictHospitalInfo;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.IdObject;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.entity.ProfessionalDepartmentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own list item click listener and pull-to-refresh listener; titleBar, filterBar,
 * firstBar, secondBar, listView, refreshLayout, emptyView and RefreshPage are inherited rather
 * than declared here.
 */
public class FindDoctorActivity extends SortBaseActivity implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Start index of a first page; every first-page load sends 0 with a page size of 20.
     */
    private final int pageStart = 0;
    private String cityId;
    private String districtId = "";
    /**
     * An empty string means no hospital filter; loadDepartmentOptions turns an empty hospitalId
     * into "0".
     */
    private String hospitalId = "";
    //科室筛选
    private String firstDepartmentId = "";
    /**
     * Only secondDepartmentId is sent to the server, as professionDepartmentId; the first-level id
     * and both names serve to restore the department bar's selection and tab text.
     */
    private String secondDepartmentId = "";
    private String firstDepartmentName = "";
    private String secondDepartmentName = "";
    /**
     * Sort order sent as orderBy, taken from the sort option ids 0, 1 or 2.
     */
    private int orderBy = 0;
    //数据列表
    private List<DoctorInfo> doctorList = new ArrayList<>();
    private DoctorListAdapter doctorAdapter;
    //分页
    private boolean noMoreData = false;
    private boolean loadingMore = false;
    /**
     * Set false when an options request starts and true once its success callback has built the
     * bar; onError leaves them false.
     */
    private boolean hospitalOptionsLoaded = false;
    private boolean departmentOptionsLoaded = false;
    /**
     * First-level index last confirmed in each bar, used to refill the second-level list when the
     * popup is populated again; index 0 is the inserted "all" entry.
     */
    private int hospitalSelectedIndex;
    private int departmentSelectedIndex;
    /**
     * Message 0 posts a first-page load to the main looper, so the request is sent after the
     * current call, such as onLoadReset, has returned rather than inside it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingMore = false;
                    noMoreData = false;
                    loadDoctors(pageStart, 20);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Department preselection is read from the intent extras before the options requests, so
     * departmentCallback can match it and mark it as selected.
     */
    @Override
    protected void onLoadReset() {
        super.onLoadReset();
        setPageCode("YSLB1000");
        //get intent data
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            secondDepartmentId = bundle.getString("SECOND_DEPARTMENT_ID", "");
            firstDepartmentId = bundle.getString("FIRST_DEPARTMENT_ID", "");
            secondDepartmentName = bundle.getString("SECOND_DEPARTMENT_NAME", "");
            firstDepartmentName = bundle.getString("FIRST_DEPARTMENT_NAME", "");
        }
        //设置标题
        titleBar.showRightSecondIcon();
        titleBar.showRightFirstIcon();
        titleBar.showRightThirdIcon();
        // The first right icon opens the doctor search with SEARCH_TYPE 2 and DOC_TYPE 1; the
        // second launches the capture screen.
        titleBar.setImageClickListener(new TitleBar.OnImageClickListener() {
            @Override
            public void onRightFirstIconClick() {
                Bundle searchBundle = new Bundle();
                searchBundle.putInt("SEARCH_TYPE", 2);
                searchBundle.putInt("DOC_TYPE", 1);
                ActivityNavigator.openActivity(FindDoctorActivity.this, SearchActivity.class, searchBundle);
            }

            @Override
            public void onRightSecondIconClick() {
                ActivityNavigator.launchActivity(FindDoctorActivity.this, CaptureActivity.class);
            }
        });
        // Tapping the title opens the city picker with request code 200, the only code
        // onActivityResult acts on.
        titleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindDoctorActivity.this, CitySelectActivity.class);
                intent.putExtra("PickCity", true);
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.h, R.anim.q);
            }
        });
        // The title shows the located city name with every "市" character removed.
        titleBar.setTextTitle(LocationUtil.getLocationCityName(this).replace("市", ""));
        //设置选项
        showFilterBar = true;
        //列表
        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The zero-height header is added only once; the count check keeps repeated resets from
        // stacking headers.
        if (listView.getHeaderViewsCount() == 0) {
            View view = new View(this);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    0);
            view.setLayoutParams(lp);
            listView.addHeaderView(view);
        }
        //设置数据
        doctorAdapter = new DoctorListAdapter(doctorList);
        listView.setAdapter(doctorAdapter);
        // Option ids are the indexes written as strings, so the listener can turn the chosen id
        // straight back into orderBy.
        List<OptionItem> sortOptions = new ArrayList<>();
        String[] sortNames = {"智能排序", "职称最高", "评价最高"};
        for (int i = 0; i < 3; i++) {
            sortOptions.add(new OptionItem(i + "", sortNames[i]));
        }
        filterBar.setOptions(sortOptions, emptyView, new TopOptionBar.OptionIdListener() {
            @Override
            public void onOptionIdChanged(String id) {
                orderBy = Integer.valueOf(id);
                cancelRequest();
                reloadDoctors();
                // RefreshPage is cleared after a sort reload; the hospital and department bar
                // listeners reload doctors only while it is set.
                RefreshPage = false;
            }
        });
        StatusViewUtils.showLoadingView(this);
        //获取选项
        cityId = LocationUtil.getLocationCityId(this);
        loadHospitalOptions();
        loadDepartmentOptions();
        // The doctor list load runs from the handler once this method returns; hospital and
        // department options arrive separately through their own callbacks.
        messageHandler.sendEmptyMessage(0);
    }


    /**
     * Builds the query from the current filter fields at call time, so callers change fields first
     * and load afterwards. doctorType is fixed at 1, and an empty hospitalId covers the whole
     * city. loadingMore is passed to queryDoctors along with a config bound to view R.id.a2c.
     */
    private void loadDoctors(int startIndex, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorType", 1);
        map.put("startIndex", startIndex);
        map.put("pageSize", pageSize);
        map.put("hospitalId", hospitalId);
        map.put("professionDepartmentId", secondDepartmentId);
        map.put("orderBy", orderBy);
        map.put("cityId", cityId);

        RequestConfig config = new RequestConfig();
        config.setParams(map).setActivity(this).setCallback(doctorListCallback).setView(findViewById(R.id.a2c));
        HttpManager.getInstance(this).queryDoctors(config, loadingMore);

    }


    /**
     * Fetches district-grouped hospitals for cityId without a loading indicator; the answer goes
     * to cityCallback, which rebuilds firstBar.
     */
    private void loadHospitalOptions() {
        hospitalOptionsLoaded = false;
        Map<String, Object> map = new HashMap<>();
        map.put("cityId", cityId);
        map.put("hospitalType", 1);

        RequestConfig config = new RequestConfig();
        config.setActivity(this).setCallback(cityCallback).setParams(map).setShowLoading(false);
        HttpManager.getInstance(this).queryCityHospitals(config);

    }

    /**
     * Department options depend on the selected hospital; with no hospital chosen the id "0" is
     * sent.
     */
    private void loadDepartmentOptions() {
        departmentOptionsLoaded = false;
        Map<String, Object> map = new HashMap<>();
        if (StringUtils.isNotEmpty(hospitalId)) {
            map.put("hospitalId", hospitalId);
        } else {
            map.put("hospitalId", "0");
        }
        RequestConfig config = new RequestConfig();
        config.setCallback(departmentCallback).setParams(map).setActivity(FindDoctorActivity.this).setShowLoading(false);
        HttpManager.getInstance(this).getDoctorProfessionalDepartment(config);
    }

    /**
     * position counts the header row, and listView.getAdapter() returns the header-aware wrapper
     * rather than doctorAdapter, so the lookup matches the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("DoctorId", ((DoctorInfo) listView.getAdapter().getItem(position)).getDoctorId());
        bundle.putInt("Doctor_Type", 1);
        ActivityNavigator.openActivity(FindDoctorActivity.this, DoctorHomePageActivity.class, bundle);
    }

    /**
     * changCity and clearHospital are both computed before any field changes, so clearHospital
     * reflects whether a hospital was chosen before this result. Example: switching city with a
     * hospital selected runs both blocks, resetting hospital and departments and queueing two
     * first-page loads. Picking the same city with a hospital selected resets only the
     * departments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 检测是不是市县类型并且返回成功
        if (200 == requestCode && RESULT_OK == resultCode && data != null) {
            City city = (City) data.getSerializableExtra("City_Obj");
            if (city == null) {
                AppLogger.d("选择城市没有正确返回");
                return;
            }
            boolean changCity = !city.getId().equals(cityId);
            boolean clearHospital = !StringUtils.isEmpty(hospitalId);
            if (changCity) {
                titleBar.setTextTitle(city.getName().replace("市", ""));
                cityId = city.getId();
                hospitalId = "";
                // Index 0 is the whole-city entry, so the hospital popup refills from it.
                hospitalSelectedIndex = 0;
                StatusViewUtils.showLoadingView(this);
                loadHospitalOptions();
                messageHandler.sendEmptyMessage(0);
            }
            if(clearHospital){
                StatusViewUtils.showLoadingView(this);
                firstDepartmentId = "";
                secondDepartmentId = "";
                loadDepartmentOptions();
                messageHandler.sendEmptyMessage(0);
            }
        }
        // super runs for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A TOP pull reloads page one and lets the response replace the list. A BOTTOM pull appends,
     * using the current row count as start index: with 40 rows shown it requests rows from 40.
     * Once noMoreData is set, a bottom pull only shows a toast and stops the spinner.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                loadingMore = false;
                noMoreData = false;
                loadDoctors(pageStart, 20);
                break;
            case BOTTOM:
                if (noMoreData) {
                    ToastUtils.show("没有更多数据");
                    refreshLayout.setRefreshing(false);
                    return;
                }
                loadingMore = true;
                loadDoctors(doctorList.size(), 20);
                break;
        }
    }


    /**
     * Holds doctorList itself, so clearing or adding to that list followed by notifyDataSetChanged
     * updates the rows.
     */
    private class DoctorListAdapter extends ListBaseAdapter<DoctorInfo> {

        public DoctorListAdapter(List<DoctorInfo> list) {
            super(list);
        }

        @Override
        public ViewHolder<DoctorInfo> getHolder() {
            return new DoctorViewHolder();
        }
    }

    /**
     * Each holder creates one DoctorItem in createView and refills that same view with the row's
     * DoctorInfo in bindView.
     */
    private class DoctorViewHolder extends ViewHolder<DoctorInfo> {

        private DoctorItem doctorItem;

        @Override
        public void bindView() {
            DoctorInfo item = getData();
            doctorItem.setData(item);
        }

        @Override
        public View createView() {
            doctorItem = new DoctorItem(FindDoctorActivity.this, 0);
            return doctorItem;
        }
    }


    /**
     * Same first-page load as message 0, but it shows the loading view first; used after sort and
     * filter changes.
     */
    private void reloadDoctors() {
        StatusViewUtils.showLoadingView(FindDoctorActivity.this);
        loadingMore = false;
        noMoreData = false;
        loadDoctors(pageStart, 20);
    }

    //=================
    // callback
    //=================
    private JsonCallback cityCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String msg) {
        }

        // Builds districtOptions and a parallel list of hospital lists, one per district, then
        // inserts a whole-city entry at index 0 of both so that positions in firstBar's two levels
        // line up. Example: districts A and B give districts [全城医院, A, B] and hospitals [[全城医院],
        // A's hospitals, B's hospitals].
        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
            AppLogger.log("------response: " + data);
            List<IdObject> list = new ArrayList<>();
            final List<List<OptionItem>> hospitalOptions = new ArrayList<>();
            final List<OptionItem> districtOptions = new ArrayList<>();
            // Fills list with the parsed entries; only DistrictHospitalInfo entries are used
            // below.
            GetEntity.getQuickRegCityData(data, list);
            for (int i = 0; i < list.size(); i++) {
                IdObject object = list.get(i);
                if (object instanceof DistrictHospitalInfo) {
                    DistrictHospitalInfo districtHospitalInfo = (DistrictHospitalInfo) object;
                    OptionItem districtOption = new OptionItem();
                    districtOption.setItemId(districtHospitalInfo.getId());
                    districtOption.setShowItemId(true);
                    districtOption.setItemName(districtHospitalInfo.getName());
                    districtOptions.add(districtOption);
                    List<IdObject> hosArray = districtHospitalInfo.getHospitalList();
                    List<OptionItem> hospitalList = new ArrayList<>();
                    for (int j = 0; j < hosArray.size(); j++) {
                        IdObject idObject = hosArray.get(j);
                        if (idObject instanceof DistrictHospitalInfo.HospitalLiteInfo) {
                            DistrictHospitalInfo.HospitalLiteInfo hospital = (DistrictHospitalInfo.HospitalLiteInfo) idObject;
                            OptionItem hosItem = new OptionItem();
                            hosItem.setItemId(hospital.getId());
                            hosItem.setShowItemId(true);
                            hosItem.setItemName(hospital.getName());
                            hospitalList.add(hosItem);
                        }
                    }
                    // Inserted at the district's own index i, keeping hospitalOptions aligned with
                    // districtOptions before the "all" entries shift both lists by one.
                    hospitalOptions.add(i, hospitalList);
                }
            }
            //添加第一个选项"全城医院"
            districtOptions.add(0, new OptionItem("0", "全城医院"));
            List<OptionItem> hosList = new ArrayList<>();
            // The whole-city hospital entry has an empty id, so choosing it clears hospitalId and
            // the doctor query covers the whole city.
            hosList.add(new OptionItem("", "全城医院"));
            hospitalOptions.add(0, hosList);
            // firstBar starts with the whole-city hospital list as its second level and 医院 as tab
            // text.
            firstBar.setDoubleOptions(emptyView, districtOptions, hospitalOptions.get(0), "医院", new TopOptionBar.OptionSelectListener() {
                @Override
                public void onFirstLevelPopulated(TopOptionBar.DoubleListPopAdapter secondAdapter) {
                    // Refills the second level with the hospitals of the district last confirmed,
                    // not the one last browsed.
                    secondAdapter.setData(hospitalOptions.get(hospitalSelectedIndex));
                }

                @Override
                public void onFirstLevelSelected(TopOptionBar.DoubleListPopAdapter secondAdapter, int position) {
                    // Positions beyond the list are ignored instead of indexing out of range.
                    if (hospitalOptions == null || hospitalOptions.size() - 1 < position) {
                        return;
                    }
                    secondAdapter.setData(hospitalOptions.get(position));
                    secondAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSecondLevelSelected(int firstIndex, int secondIndex, TextView tabText) {
                    // Stored before the bounds checks, so it changes even when the selection is
                    // then rejected.
                    hospitalSelectedIndex = firstIndex;
                    //选择市区
                    if (districtOptions == null || districtOptions.size() - 1 < firstIndex) {
                        return;
                    }
                    districtId = districtOptions.get(firstIndex).getItemId();
                    if (hospitalOptions == null || hospitalOptions.size() - 1 < firstIndex || hospitalOptions.get(firstIndex) == null
                            || hospitalOptions.get(firstIndex).size() - 1 < secondIndex) {
                        return;
                    }
                    // Choosing a hospital resets the department filter and bar, because department
                    // options are fetched per hospital.
                    hospitalId = hospitalOptions.get(firstIndex).get(secondIndex).getItemId();
                    //重新加载科室列表
                    secondDepartmentId = "";
                    firstDepartmentId = "";
                    secondBar.clearSelectStatus();
                    departmentSelectedIndex = 0;
                    // Only while RefreshPage is set are the departments for the new hospital
                    // requested and the doctors reloaded.
                    if (RefreshPage) {
                        cancelRequest();
                        loadDepartmentOptions();
                        StatusViewUtils.showLoadingView(FindDoctorActivity.this);
                        reloadDoctors();
                    }

                }
            });
            hospitalOptionsLoaded = true;
        }

        @Override
        public void onError(String error) {

        }
    };

    /**
     * Builds first-level department groups and their second-level lists, and looks for the
     * intent's preselected ids in them. firstIndex and secondIndex stay -1 when nothing matches.
     * Matches use indexes in the raw response list.
     */
    private JsonCallback departmentCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String msg) {
        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
            final List<OptionItem> firstList = new ArrayList<>();
            final List<List<OptionItem>> secondListArray = new ArrayList<>();
            List<IdObject> professionDepList = new ArrayList<>();
            GetEntity.getFindDoctorDepList(data, professionDepList);

            int firstIndex = -1;
            int secondIndex = -1;

            for (int i = 0; i < professionDepList.size(); i++) {
                IdObject object = professionDepList.get(i);
                if (object instanceof ProfessionalDepartmentInfo) {
                    ProfessionalDepartmentInfo depFirst = (ProfessionalDepartmentInfo) object;
                    OptionItem itemFirst = new OptionItem();
                    String firstId = depFirst.getId();
                    // A group whose id matches records its raw index i; secondIndex is overwritten
                    // by every group holding a matching item id, so the last match wins.
                    if (firstDepartmentId.equals(firstId)) {
                        firstIndex = i;
                    }
                    itemFirst.setItemId(firstId);
                    itemFirst.setShowItemId(true);
                    itemFirst.setItemName(depFirst.getName());

                    List<IdObject> depSecondArray = depFirst.getHospitalDepartment();
                    List<OptionItem> optionItems = new ArrayList<>();

                    for (int j = 0; j < depSecondArray.size(); j++) {
                        IdObject idObject = depSecondArray.get(j);
                        if (idObject instanceof ProfessionalDepartmentInfo.HospitalDepartment) {
                            ProfessionalDepartmentInfo.HospitalDepartment depSecond = (ProfessionalDepartmentInfo.HospitalDepartment) idObject;
                            OptionItem option = new OptionItem();
                            String secondId = depSecond.getId();
                            if (secondDepartmentId.equals(secondId)) {
                                secondIndex = j;
                            }
                            option.setItemId(secondId);
                            option.setShowItemId(true);
                            option.setItemName(depSecond.getName());
                            optionItems.add(option);

                        }

                    }
                    firstList.add(itemFirst);
                    secondListArray.add(i, optionItems);
                }
            }

            List<OptionItem> optionSecond = null;
            // When both are found, the select status stores them shifted by one, because a 全部科室
            // entry is inserted at index 0 below. Example: group 2, item 3 are stored as 3 and 4.
            if (secondIndex >= 0 && firstIndex >= 0) {
                secondBar.getSelectStatus().add(0, firstIndex + 1);
                secondBar.getSelectStatus().add(1, secondIndex + 1);
                optionSecond = secondListArray.get(firstIndex);

            } else {
                // When no match is found but an id came from the intent, a group built from the
                // intent's ids and names is put at the front. It ends at index 1 once 全部科室 is
                // added, with its item 0 selected.
                if (StringUtils.isNotEmpty(secondDepartmentId)) {
                    firstList.add(0, new OptionItem(firstDepartmentId, firstDepartmentName));
                    List<OptionItem> arrayS = new ArrayList<>();
                    arrayS.add(new OptionItem(secondDepartmentId, secondDepartmentName));
                    secondListArray.add(0, arrayS);
                    secondBar.getSelectStatus().add(0, 1);
                    secondBar.getSelectStatus().add(1, 0);
                    optionSecond = secondListArray.get(0);
                }
            }

            //add 'all' to the first list
            firstList.add(0, new OptionItem("0", "全部科室"));
            List<OptionItem> secondItems = new ArrayList<>();
            secondItems.add(new OptionItem("", "全部科室"));
            secondListArray.add(0, secondItems);

            // Without a preselection the second level opens on the 全部科室 list; the size check
            // always passes here, since one list was just added.
            if (optionSecond == null && secondListArray.size() > 0) {
                optionSecond = secondListArray.get(0);
            }

            // Tab text is the preselected second-level name, or 科室 when none was given.
            secondBar.setDoubleOptions(emptyView, firstList, optionSecond, StringUtils.isEmpty(secondDepartmentName) ? "科室" : secondDepartmentName,
                    new TopOptionBar.OptionSelectListener() {
                        @Override
                        public void onFirstLevelPopulated(TopOptionBar.DoubleListPopAdapter secondAdapter) {
                            // Refills from the group last confirmed.
                            secondAdapter.setData(secondListArray.get(departmentSelectedIndex));
                        }

                        @Override
                        public void onFirstLevelSelected(TopOptionBar.DoubleListPopAdapter secondAdapter, int position) {
                            secondAdapter.setData(secondListArray.get(position));
                            secondAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSecondLevelSelected(int firstIndex, int secondIndex, TextView tabText) {
                            // Follows the hospital bar: the group index is stored first, then both
                            // ids are read from the lists. Choosing 全部科室 gives firstDepartmentId
                            // "0" and an empty secondDepartmentId, so an empty
                            // professionDepartmentId is sent.
                            departmentSelectedIndex = firstIndex;
                            //选择一级科室
                            if (firstList == null || firstList.size() - 1 < firstIndex) {
                                return;
                            }
                            firstDepartmentId = firstList.get(firstIndex).getItemId();
                            if (secondListArray == null || secondListArray.size() - 1 < firstIndex || secondListArray.get(firstIndex) == null
                                    || secondListArray.get(firstIndex).size() - 1 < secondIndex) {
                                return;
                            }
                            secondDepartmentId = secondListArray.get(firstIndex).get(secondIndex).getItemId();
                            if (RefreshPage) {
                                cancelRequest();
                                reloadDoctors();
                            }
                        }
                    }
            );
            departmentOptionsLoaded = true;
        }

        @Override
        public void onError(String error) {

        }
    };


    /**
     * Parses a page into doctorInfoArray, then replaces or appends depending on loadingMore; a
     * page shorter than 20 rows marks the end. Example: a first page of 13 rows replaces the list
     * and sets noMoreData, so the next bottom pull only shows a toast.
     */
    private JsonCallback doctorListCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject response, String msg) {
        }

        @Override
        public void onSuccessWithData(JSONObject response, JSONObject data, String msg) {
            List<DoctorInfo> doctorInfoArray = new ArrayList<>();
            GetEntity.getDocList(data, doctorInfoArray, 1);
            if (doctorInfoArray.size() > 0) {
                // Rows are cleared only when a first-page response arrives, so the old list stays
                // visible while a reload is in flight.
                if (!loadingMore) {
                    doctorList.clear();
                }
                doctorList.addAll(doctorInfoArray);
                doctorAdapter.notifyDataSetChanged();
                if (doctorInfoArray.size() < 20) {
                    noMoreData = true;
                }
            } else {
                // An empty first page empties the list and shows the empty state. An empty
                // appended page only ends paging and keeps the rows already shown.
                if (!loadingMore) {
                    doctorList.clear();
                    doctorAdapter.notifyDataSetChanged();
                    //加载空状态页面
                    StatusViewUtils.showEmptyView(FindDoctorActivity.this);
                } else {
                    noMoreData = true;
                    ToastUtils.show("没有更多数据");
                }
            }
            // Stops the spinner after every successful response, whether a pull or a queued load
            // started it.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String error) {

        }
    };
}
