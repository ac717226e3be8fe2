/*
 * Shows one hospital's doctors as a paged list, in consult or registration mode, with sort and
 * department or district filters, a date-picker popup and, for one entry type, an ad header.
 * initData reads the launch extras, picks the mode from typeKey and doctorListType, and starts
 * several requests in parallel: server date, ticket release notice, departments or districts, the
 * first page of doctors, and ads. Every filter change ends in requestDoctorList for page one, and
 * pulling at the bottom asks for the next page. The calendar adapter and the popup dismiss
 * callback share selectedDates. The department tree is cached in onDestroy and read back in
 * loadFromCache when the network fails.
 */
package com.hk515.patient.activity.visit.doctor.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.SortBaseActivity;
import com.hk515.patient.activity.base.adapter.BaseDoctorListAdapter;
import com.hk515.patient.activity.base.adapter.BaseListAdapter;
import com.hk515.patient.activity.base.adapter.CommonViewHolder;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.activity.visit.common.SearchActivity;
import com.hk515.patient.activity.visit.doctor.search.CaptureActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.popupWindow.PopupHelper;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.common.view.uiView.TopOptionBar;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.CalenderItem;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HospitalDepartment;
import com.hk515.patient.entity.OptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks (the date popup buttons and the ad header), for swipe
 * refresh in both directions and for the title bar's function text and icons, so each of those
 * callbacks below is reached through this instance.
 */
public class DoctorListActivity extends SortBaseActivity implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener, TitleBar.OnFunctionClickListener, TitleBar.OnImageClickListener {

    /**
     * Backing list for doctorAdapter. A first-page load clears and refills it, a load-more appends
     * to it, and its size is the startIndex of the next page.
     */
    private List<DoctorInfo> doctorList = new ArrayList<DoctorInfo>();
    /**
     * Department tree from the network or the cache. loadDepartments hands it to the parser,
     * loadFromCache replaces it with the cached list, and onDestroy writes it back to the cache.
     */
    private ArrayList<HospitalDepartment> departmentList = new ArrayList<HospitalDepartment>();
    /**
     * Created anew on every non-empty first-page result; a load-more result only notifies it.
     */
    private BaseDoctorListAdapter doctorAdapter;

    private String hospitalId;
    private String hospitalName;
    private int cityId;
    /**
     * Static, so it is shared by every instance; opening a second DoctorListActivity from the ad
     * overwrites it, so each instance puts back its own value from listType in onResume.
     */
    public static int doctorListType;
    /**
     * Per-instance copy of the list type read from the extras, used by onResume to put back the
     * static doctorListType.
     */
    private int listType;
    private int typeKey; // 入口类型，今日挂号时为255，不显示医院等级时为238
    private int registType; // 排班类型，默认0
    /**
     * Ad position id, read in initView before any ad request can be sent. It is sent with the ad
     * request and used to pick the matching AdverInfo from the response.
     */
    private String advertPid;
    /**
     * First ad of the matching position. It is also set as the ad container's tag, so onClick can
     * tell an ad tap from a button tap.
     */
    private AdvertList advertItem;
    private boolean showHosLevel;
    private boolean todayReg; // 是否今日挂号
    /**
     * Keeps advertView from being added to the container twice, since both the ad callback and the
     * doctor list callback may call showAdvert.
     */
    private boolean adShown;
    /**
     * False for a first-page request, true for a bottom pull. requestDoctorList's callback reads
     * it to choose between replacing and appending, so each caller sets it before the request goes
     * out.
     */
    private boolean isLoadingMore = false;
    private int orderBy = 0; // (0:默认，1:职称，2:评分)
    private Date currentDate = new Date(System.currentTimeMillis());// 后台给当前时间
    private int districtId = 0;  //地区筛选
    private boolean haveSchedulingOnly = false; // 只显示 有号源
    /**
     * Updated at the end of every popup dismissal, so a change of haveSchedulingOnly alone is
     * enough to force a reload when no dates are chosen before or after.
     */
    private boolean lastHaveSchedulingOnly = false; // 上次的只显示有号源状态

    private String[] schedulingDates; // 需要检索有排班的日期
    /**
     * Set only by a department or district response that carries data. onDestroy caches
     * departmentList only when this is true, so a list that was read from the cache is not saved
     * again.
     */
    private boolean dataLoaded;
    /**
     * Counts failed department requests. loadFromCache retries the network only while it is below
     * 4, and a response with data resets it to 0.
     */
    private int retryCount;
    /**
     * Set once a doctor response has been handled, so an ad that arrives later knows it can be
     * shown at once.
     */
    private boolean docListLoaded;
    /**
     * Dates toggled in the calendar, held as the items' date strings. They are kept across popup
     * openings and turned into schedulingDates when the popup is dismissed.
     */
    private List<String> selectedDates;
    private GridView calendarGrid;
    private View popupView;

    /**
     * Parent row last chosen in the department popup. It is used to show that parent's children
     * again when the popup is reopened.
     */
    private int selectedParentIndex;
    /**
     * Last cache entry read by loadFromCache. The fallback paths in loadDistricts also read its
     * object as an option list.
     */
    private CacheObject cacheObject;
    private String parentDepartmentId;
    private String professionalDepId;

    /**
     * Window position of the title bar's bottom edge, x then y, passed to PopupHelper to place the
     * date popup. It is corrected after the first layout.
     */
    private int[] windowLocation;
    /**
     * List header that holds the ad view once it is shown. It is added as not selectable, so taps
     * on it are handled by its own click listener and do not count as list item clicks.
     */
    private LinearLayout adContainer;
    private View advertView;
    /**
     * Empty view added as a list footer when the first page comes back empty. The same callback
     * removes it again.
     */
    private View footerView;

    private String listTitle;
    /**
     * Child options for each parent, indexed like firstOptions: entry 0 is the single
     * all-departments child, and entry i+1 holds the children of departmentList entry i.
     */
    private List<ArrayList<OptionItem>> subDepartmentOptions;

    @Override
    protected void initView() {
        showFilterBar = false;
        super.initView();

        // The ad position id has to be in place before initData can trigger loadAdverts.
        advertPid = StringArrayUtil.getStringArrayItem(getApplicationContext(), 19);
        titleBar.setImageClickListener(this);
        adContainer = new LinearLayout(this);
        adContainer.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(params);
        // The header is attached here, before any adapter is set on the list, and stays empty
        // until showAdvert fills it.
        listView.addHeaderView(adContainer, null, false);
        footerView = new View(this);
    }

    @Override
    public void initData() {
        // All setup that depends on the launch extras runs only when a bundle is present. Without
        // one, the method still requests the first page using the field defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hospitalId = bundle.getString("HOS_ID");
            hospitalName = bundle.getString("HOS_NAME");
            cityId = bundle.getInt("CITY_ID");
            typeKey = bundle.getInt("TYPE_KEY");
            registType = bundle.getInt("registType", 0);
            // showHosLevel defaults to true. When a caller sets it false, the entry type below is
            // overwritten whatever TYPE_KEY held.
            showHosLevel = bundle.getBoolean("showHosLevel", true);
            todayReg = bundle.getBoolean("todayReg", false);
            if (!showHosLevel) {
                if (todayReg) {
                    typeKey = 255;
                } else {
                    typeKey = 238;
                }
            }

            // The ad click in onClick launches with TYPE_KEY 1. That hides both option bars, the
            // filter bar, the content and bottom views and the ad header, leaving a plain doctor
            // list that also skips the sort-bar setup below.
            if (typeKey == 1) {
                showHosLevel = false;
                firstBar.setVisibility(View.GONE);
                secondBar.setVisibility(View.GONE);
                filterBar.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                listView.removeHeaderView(adContainer);
            }

            // A missing DOCTOR_LIST_TYPE reads as 0. That takes the registration title and date
            // function below, but it matches neither department request in loadDepartments.
            doctorListType = bundle.getInt("DOCTOR_LIST_TYPE");
            listType = doctorListType;
            setPageCode(doctorListType == 2 ? "YSLB1100" : "YSLB1200");
            selectedDates = new LinkedList<String>();

            listTitle = "";
            // 1: 咨询医生 2：挂号医生
            if (doctorListType == 1) {
                listTitle = "咨询医生列表";
                titleBar.hideFunctionView();
                titleBar.hideImageView();
            } else {
                titleBar.setFunctionText("日期");
                titleBar.setFunctionClickListener(this);
                listTitle = "挂号医生列表";
                // Registration lists ask for the next ticket release time, which is shown in
                // messageText if the server provides one.
                loadReleaseTicketDate();
            }

            // Today's registration pins schedulingDates to the local current date and turns the
            // date function off. requestDoctorList does not send the array while todayReg is set.
            if (todayReg) {
                currentDate = new Date(System.currentTimeMillis());
                String currentDateText = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
                schedulingDates = new String[]{currentDateText};
                titleBar.setFunctionTextEnable(false);
                titleBar.setFunctionText("");
                titleBar.setFunctionClickListener(null);
                haveSchedulingOnly = false;
            }

            titleBar.setTextTitle(hospitalName);
            professionalDepId = "";
            parentDepartmentId = "";
            // Entry types 1 and 2 take the department from SECOND_LEVEL_DEP_ID instead of loading
            // the hospital's tree. Type 2 also loads the districts of the located city into the
            // first bar.
            if (typeKey != 1 && typeKey != 2) {
                loadDepartments();
            } else {
                professionalDepId = bundle.getString("SECOND_LEVEL_DEP_ID", "");
                if (typeKey == 2) {
                    loadDistricts(Integer.parseInt(LocationUtil.getLocationCityId(UiUtil.getContext())));
                }
            }
            // When the server date arrives it replaces currentDate, so a calendar built afterwards
            // starts from the server's day.
            loadServerDate();
        }
        // The first page of 20 uses the filters as they stand now: the department from the extras
        // if there is one, district 0 and the default order.
        StatusViewUtils.showLoadingView(this);
        requestDoctorList(0, 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
        loadAdverts();
        // Both touch listeners report analytics only on ACTION_DOWN and return false, so the bars
        // still receive and handle the touch themselves.
        firstBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (2 == typeKey) {
                        DataReportManager.getInstance().reportAction("JZ180011");
                    } else if (238 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM120021");
                    } else if (255 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM110011");
                    }
                }
                return false;
            }
        });
        secondBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (2 == typeKey) {
                        DataReportManager.getInstance().reportAction("JZ180021");
                    } else if (238 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM120031");
                    } else if (255 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM110021");
                    }
                }
                return false;
            }
        });
        // Option ids are parsed into orderBy. The rating option is offered only for consult lists,
        // and the hospital-level option only when showHosLevel is true.
        firstOptions = new ArrayList<OptionItem>();
        firstOptions.add(new OptionItem("0", "智能排序"));
        firstOptions.add(new OptionItem("1", "职称最高"));
        if (doctorListType == 1) {
            firstOptions.add(new OptionItem("2", "评价最高"));
        }
        if (showHosLevel) {
            firstOptions.add(new OptionItem("3", "医院等级"));
        }
        // Entry type 1 gets no sort options, in line with its hidden bars.
        if (typeKey != 1) {
            secondBar.setOptions(firstOptions, emptyView, new TopOptionBar.OptionIdListener() {
                @Override
                public void onOptionIdChanged(String optionId) {
                    if (2 == typeKey) {
                        DataReportManager.getInstance().reportAction("JZ180022");
                    } else if (238 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM120032");
                    } else if (255 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM110022");
                    }
                    // A new sort drops any load-more state and cancels pending requests before
                    // fetching page one with the new orderBy.
                    isLoadingMore = false;
                    orderBy = Integer.parseInt(optionId);
                    cancelRequest();
                    StatusViewUtils.showLoadingView(DoctorListActivity.this);
                    requestDoctorList(0, 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
                }
            });
        }
        refreshLayout.setOnRefreshListener(this);
        // Filled with the title bar's position now, and corrected after the first layout pass once
        // the height is known.
        windowLocation = new int[2];
        titleBar.getLocationInWindow(windowLocation);
        titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once, so the position is computed only after the
                // first layout and later layouts leave windowLocation as it is.
                titleBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int titleHeight = titleBar.getHeight();
                titleBar.getLocationInWindow(windowLocation);
                // Adding the height moves y to the bottom edge. For example, a bar at y 50 with
                // height 96 gives 146, which is where the popup is placed.
                windowLocation[1] += titleHeight;
            }
        });
        // Inflated once and reused by every onRightFirstIconClick, which looks up its views and
        // sets their listeners again each time.
        popupView = getLayoutInflater().inflate(R.layout.ex, null); // 生成PopupView实例。

    }

    /**
     * Fetches the server's date into currentDate. Only onSuccessWithData uses the response, so a
     * failed request keeps the device date set when the field was initialised.
     */
    private void loadServerDate() {
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccess(JSONObject objects, String requestTag) {
            }

            @Override
            public void onSuccessWithData(JSONObject objects, JSONObject data, String requestTag) {
                if (objects != null) {
                    String dataCurrentDate = objects.optString("currentDate");
                    // Only the part before the first space is parsed. A text with no space stays
                    // whole after the split, and an empty text fails to parse, so currentDate
                    // falls back to the device clock.
                    String[] split = dataCurrentDate.split(" ");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        currentDate = sdf.parse(split[0]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        currentDate = new Date(System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onError(String requestTag) {
            }
        };

        RequestConfig config = new RequestConfig();
        config.setCallback(callback).setTag(mTag).setActivity(this);
        HttpManager.getInstance(this).getCurrentDate(config);
    }

    /**
     * Not sent for entry type 2. For the other types it posts the hospital id and schedule type,
     * and when the server says the next release should be shown and gives a non-empty text, it
     * puts that text in messageText.
     */
    private void loadReleaseTicketDate() {
        if (typeKey != 2) {
            Map<String, Object> mapParams = new HashMap<String, Object>();
            mapParams.put("hospitalId", hospitalId);
            mapParams.put("schedulingType", registType);
            JsonCallback callback = new JsonCallback() {

                @Override
                public void onSuccess(JSONObject objects, String requestTag) {

                }

                @Override
                public void onSuccessWithData(JSONObject objects, JSONObject data, String requestTag) {
                    if (null == objects) {
                        return;
                    }
                    if (objects.optBoolean("isShowNextHaoYuan")) {
                        String releaseTicketDateTime = objects.optString("releaseTicketDateTime");
                        if (!StringUtils.isEmpty(releaseTicketDateTime)) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(releaseTicketDateTime);
                        }
                    }
                }

                @Override
                public void onError(String requestTag) {
                }
            };

            RequestConfig config = new RequestConfig();
            config.setActivity(this).setCallback(callback).setTag(mTag).setParams(mapParams);
            HttpManager.getInstance(this).getReleaseTicketDate(config);
        }
    }

    /**
     * Only entry type 2 requests ads. The body is a one-element JSON array describing the slot
     * (position id, located city, channel and department). The callback walks the returned
     * positions and, for the one whose id matches advertPid, builds the header view from its first
     * ad.
     */
    private void loadAdverts() {
        if (typeKey == 2) {
            JsonCallback callback = new JsonCallback() {

                @Override
                public void onSuccess(JSONObject objects, String requestTag) {

                }

                @Override
                public void onSuccessWithData(JSONObject objects, JSONObject data, String requestTag) {

                    List<AdverInfo> advertInfos = GetEntity.getAdvert(data);
                    if (advertInfos == null || advertInfos.isEmpty()) {
                        return;
                    }
                    for (AdverInfo info : advertInfos) {
                        if (info != null && !StringUtils.isEmpty(info.getAdvertPid()) && info.getAdvertPid().equals(advertPid)) {
                            List<AdvertList> themeHospitalInfos = info.getAdvertList();
                            if (themeHospitalInfos == null || themeHospitalInfos.isEmpty()) {
                                // An empty ad list for the matching position ends the whole
                                // callback, so later positions are not examined.
                                return;
                            }
                            advertItem = themeHospitalInfos.get(0);
                            if (advertItem == null) {
                                return;
                            }
                            advertView = LayoutInflater.from(DoctorListActivity.this).inflate(R.layout.g8, null);
                            SimpleDraweeView advertImg = (SimpleDraweeView) advertView.findViewById(R.id.a9q);
                            TextView advertTitle = (TextView) advertView.findViewById(R.id.a9s);
                            TextView advertSummary = (TextView) advertView.findViewById(R.id.a9t);
                            advertImg.setImageURI(Uri.parse(StringUtils.nullToEmpty(advertItem.getAdvertImgUrl())));
                            advertTitle.setText(StringUtils.nullToEmpty(advertItem.getAdvertTitle()));
                            advertSummary.setText(StringUtils.nullToEmpty(advertItem.getAdvertIntro()));
                            // The tag marks the container for onClick, which opens the ad's target
                            // when it finds an AdvertList tag.
                            adContainer.setTag(advertItem);
                            adContainer.setOnClickListener(DoctorListActivity.this);
                            // The ad and the doctor list load in parallel. If the list has already
                            // been handled, the ad goes in now; otherwise requestDoctorList's
                            // callback adds it, and adShown stops a second add.
                            if (docListLoaded && !adShown) {
                                showAdvert();
                            }
                        }
                    }
                }

                @Override
                public void onError(String requestTag) {

                }
            };

            // If a put throws, the param object never reaches the array and an empty array is
            // sent.
            JSONObject param = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                param.put("advertPid", advertPid);
                param.put("cityId", LocationUtil.getLocationCityId(getApplicationContext()));
                param.put("sourceType", ChannelUtil.getChannel(getApplicationContext()));
                param.put("professionalDepartmentId", professionalDepId);
                jsonArray.put(param);
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            Map<String, Object> mapParams = new HashMap<String, Object>();
            mapParams.put("advert", jsonArray);

            RequestConfig config = new RequestConfig();
            config.setActivity(this).setParams(mapParams).setTag(mTag).setCallback(callback);

            HttpManager.getInstance(this).queryAdvertListByPosition(config);
        }

    }

    /**
     * Adds the built ad view to the header container and reports the impression with the slot id.
     * It does nothing until an ad has been parsed.
     */
    private void showAdvert() {
        if (advertItem != null) {
            adShown = true;
            adContainer.addView(advertView);
            ConcurrentHashMap<String, Object> viewParamsMap = new ConcurrentHashMap<>();
            viewParamsMap.put("AD_SLOT_ID", advertPid);
            DataReportManager.getInstance().reportActionWithParams("JZ180041", viewParamsMap);
        }

    }

    /**
     * Fallback after a department request that failed or had no data. It reads the tree cached by
     * onDestroy under a key made from the hospital id and list type. A fresh entry is used as it
     * is; a stale or missing one leads to another network attempt while retryCount is below 4.
     * Example: three failures raise the count to 3 and each one retries, the fourth makes it 4 and
     * the chain stops, so at most four requests go out.
     */
    private void loadFromCache() {
        if (doctorListType == 2) {
            cacheObject = CacheManager.getInstance(UiUtil.getContext()).getCache(
                    AppUtil.buildCacheKey("", hospitalId + "REG_DOC_KEY", false));
        } else if (doctorListType == 1) {
            cacheObject = CacheManager.getInstance(UiUtil.getContext()).getCache(
                    AppUtil.buildCacheKey("", hospitalId + "HK_DOC_KEY", false));
        }
        if (cacheObject != null) {
            if (!cacheObject.isOutOfDate()) {
                // The unchecked cast matches what onDestroy stores under the same key, an
                // ArrayList of HospitalDepartment.
                departmentList = (ArrayList<HospitalDepartment>) cacheObject.getObject();
                buildDepartmentOptions();
                if (firstOptions.size() > 0) {
                    showDepartmentFilter();
                }
            } else if (retryCount < 4) {
                loadDepartments();
            }
        } else if (retryCount < 4) {
            loadDepartments();
        }
    }

    /**
     * Loads the districts under parentId into the first bar as single-level options, with an
     * all-city entry of id 0 first.
     */
    private void loadDistricts(int parentId) {
        //加载行政区域
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("parentId", parentId);
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject objects, String requestTag) {
                // A response without data falls back to whatever cacheObject holds as the option
                // list. With no cache entry, the bar stays as it was.
                if (cacheObject != null) {
                    firstBar.setVisibility(View.VISIBLE);
                    firstOptions = (ArrayList<OptionItem>) cacheObject.getObject();
                    firstBar.setOptions(firstOptions, emptyView, new TopOptionBar.OptionIdListener() {
                        @Override
                        public void onOptionIdChanged(String optionId) {
                            districtId = Integer.parseInt(optionId);
                            refreshDoctorList();
                        }
                    });
                }
            }

            @Override
            public void onSuccessWithData(JSONObject objects, JSONObject data, String requestTag) {
                JSONArray jsonArray = data.optJSONArray("data");
                dataLoaded = true;
                if (jsonArray != null) {
                    firstBar.setVisibility(View.VISIBLE);
                    firstOptions = new ArrayList<OptionItem>();
                    // Entry 0 stands for the whole city. requestDoctorList sends district 0 as an
                    // empty string, so choosing it removes the district filter.
                    firstOptions.add(new OptionItem("0", "全城"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        firstOptions.add(new OptionItem(jsonObject.optString("areaId"), jsonObject.optString("areaName")));
                    }
                    firstBar.setOptions(firstOptions, emptyView, new TopOptionBar.OptionIdListener() {
                        @Override
                        public void onOptionIdChanged(String optionId) {
                            if (2 == typeKey) {
                                DataReportManager.getInstance().reportAction("JZ180012");
                            }
                            // A non-numeric area id leaves districtId at its last value, and the
                            // list still reloads.
                            try {
                                districtId = Integer.parseInt(optionId);
                            } catch (Exception e) {
                            }
                            refreshDoctorList();
                        }
                    });
                }
            }

            @Override
            public void onError(String requestTag) {
                // On error, the same cache fallback as in onSuccess is used.
                if (cacheObject != null) {
                    firstBar.setVisibility(View.VISIBLE);
                    firstOptions = (ArrayList<OptionItem>) cacheObject.getObject();
                    firstBar.setOptions(firstOptions, emptyView, new TopOptionBar.OptionIdListener() {
                        @Override
                        public void onOptionIdChanged(String optionId) {
                            districtId = Integer.parseInt(optionId);
                            refreshDoctorList();
                        }
                    });
                }
            }

        };

        RequestConfig config = new RequestConfig();
        config.setActivity(this).setParams(params).setTag(mTag).setCallback(callback);
        HttpManager.getInstance(this).getChildAreaListByParentId(config);
    }

    /**
     * Reloads page one after a district change and enables pulls in both directions again, since
     * an earlier short or empty page may have limited them to TOP.
     */
    private void refreshDoctorList() {
        StatusViewUtils.showLoadingView(DoctorListActivity.this);
        cancelRequest();
        isLoadingMore = false;
        requestDoctorList(0, 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
    }

    //科室信息
    private void loadDepartments() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("hospitalId", hospitalId);
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject objects, String requestTag) {
                // A response without data counts as a failure: the counter goes up and the cache
                // fallback runs, which may retry.
                retryCount++;
                loadFromCache();
            }

            @Override
            public void onSuccessWithData(JSONObject objects, JSONObject data, String requestTag) {
                dataLoaded = true;
                // A response with data resets the retry budget.
                retryCount = 0;
                if (doctorListType == 2) {
                    GetEntity.getDepartmentList(data, departmentList);
                } else if (doctorListType == 1) {
                    GetEntity.getAdviceDepList(data, departmentList);
                }

                // Options are rebuilt only when there are departments. Otherwise firstOptions
                // keeps the sort options set in initData, and showDepartmentFilter returns early
                // while subDepartmentOptions is still null.
                if (departmentList.size() > 0) {
                    buildDepartmentOptions();
                }
                if (firstOptions.size() > 0) {
                    showDepartmentFilter();
                }
            }

            @Override
            public void onError(String requestTag) {
                retryCount++;
                loadFromCache();
            }
        };
        RequestConfig config = new RequestConfig();
        config.setParams(params).setActivity(this).setTag(mTag).setCallback(callback);
        HttpManager httpManager = HttpManager.getInstance(this);
        if (doctorListType == 2) {
            httpManager.queryHospitalDepartments(config);
        } else if (doctorListType == 1) {
            httpManager.getDoctorProfessionalDepartment(config);
        }
    }

    //科室筛选
    private void showDepartmentFilter() {
        if (typeKey != 1) {
            firstBar.setVisibility(View.VISIBLE);
            if (firstOptions == null || firstOptions.size() <= 0 || subDepartmentOptions == null || subDepartmentOptions.size() <= 0) {
                return;
            }
            firstBar.setDoubleOptions(emptyView, firstOptions, subDepartmentOptions.get(0), firstOptions.get(0).getItemName(), new TopOptionBar.OptionSelectListener() {
                @Override
                public void onFirstLevelSelected(TopOptionBar.DoubleListPopAdapter secondLevelAdapter, int position) {
                    // position indexes firstOptions, which lines up with subDepartmentOptions
                    // because buildDepartmentOptions fills both in step.
                    secondLevelAdapter.setData(subDepartmentOptions.get(position));
                }

                @Override
                public void onSecondLevelSelected(int parentIndex, int childIndex, TextView navItem) {
                    if (238 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM120022");
                    } else if (255 == typeKey) {
                        DataReportManager.getInstance().reportAction("HM110012");
                    }
                    selectedParentIndex = parentIndex;
                    ArrayList<OptionItem> subList = subDepartmentOptions.get(parentIndex);
                    // Both ids come from the chosen child. The all-departments child carries empty
                    // ids, which clears the department filter.
                    professionalDepId = subList.get(childIndex).getChildDepId();
                    parentDepartmentId = subList.get(childIndex).getFatherDepId();
                    // The list reloads only while the shared BaseActivity.RefreshPage flag is set.
                    // Otherwise the ids are only stored, and the next request uses them.
                    if (BaseActivity.RefreshPage) {
                        cancelRequest();
                        isLoadingMore = false;
                        StatusViewUtils.showLoadingView(DoctorListActivity.this);
                        requestDoctorList(0, 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
                    }
                }

                @Override
                public void onFirstLevelPopulated(TopOptionBar.DoubleListPopAdapter secondLevelAdapter) {
                    // Reopening the popup shows the children of the last chosen parent, not those
                    // of the first row.
                    secondLevelAdapter.setData(subDepartmentOptions.get(selectedParentIndex));
                }
            });
        }
    }

    /**
     * Builds the parallel lists for the popup. Index 0 is the all-departments parent with one
     * child whose ids are empty. Each department then adds one parent option and one child list,
     * which may be empty. For a department with children, the parent option's id is the father id
     * of its last child; with none, it is the department's own id. Example: two departments give
     * three entries in each list.
     */
    private void buildDepartmentOptions() {
        subDepartmentOptions = new ArrayList<ArrayList<OptionItem>>();
        firstOptions = new ArrayList<OptionItem>();
        // secondOptions is reassigned for each department below, so after the loop it holds the
        // last department's children.
        secondOptions = new ArrayList<OptionItem>();
        firstOptions.add(new OptionItem("", "全部科室"));
        OptionItem first = new OptionItem();
        first.setItemId("");
        first.setFatherDepId("");
        first.setChildDepId("");
        first.setShowItemId(true);
        first.setItemName("全部科室");
        secondOptions.add(first);
        subDepartmentOptions.add(secondOptions);
        for (int i = 0; i < departmentList.size(); i++) {
            HospitalDepartment hospitalDepartment = departmentList.get(i);
            String fatherDepId = hospitalDepartment.getProfessionalDepartmentId();
            String fatherDepName = hospitalDepartment.getProfessionalDepartmentName();
            List<HospitalDepartment.ChildHospitalDepartment> childDepartmentList = hospitalDepartment.getChildList();
            secondOptions = new ArrayList<OptionItem>();
            if (childDepartmentList != null && childDepartmentList.size() > 0) {
                for (int j = 0; j < childDepartmentList.size(); j++) {
                    HospitalDepartment.ChildHospitalDepartment childDepartment = childDepartmentList.get(j);
                    String childId = childDepartment.getChildHospitalDepartmentId();
                    String childName = childDepartment.getChildHospitalDepartmentName();
                    childDepartment.getTicketPoolName();
                    fatherDepId = childDepartment.getFatherProfessionalDepartmentId();
                    OptionItem option = new OptionItem();
                    option.setItemId(childId);
                    option.setShowItemId(true);
                    option.setFatherDepId(fatherDepId);
                    option.setChildDepId(childId);
                    option.setItemName(childName);
                    secondOptions.add(option);
                }
            }
            subDepartmentOptions.add(secondOptions);
            firstOptions.add(new OptionItem(fatherDepId, fatherDepName));
        }
    }

    //加载医生列表
    private void requestDoctorList(int startIndex, int pageSize, boolean showProgress, String professionalDepId,
                                   String parentDepartmentId, int districtId, int orderBy) {

        // Builds the query from the arguments plus the activity's fields (list type, entry type,
        // schedule dates, the only-with-schedule flag and the schedule type) and posts it. The
        // callback then replaces or extends doctorList according to isLoadingMore.
        Map<String, Object> params = new HashMap<>(); // 参数
        params.put("hospitalId", hospitalId); // 医院
        params.put("startIndex", startIndex); // 起始
        params.put("pageSize", pageSize); // 分页参数
        params.put("orderBy", orderBy); // 排序方式
        params.put("doctorType", doctorListType); // 医生类型
        // Entry type 2 and consult lists filter by professional department; all others send the
        // same id under the hospital-department key.
        if (2 == typeKey || doctorListType == 1) {
            params.put("professionDepartmentId", professionalDepId);
        } else {
            params.put("hospitalDepartmentId", professionalDepId);
        }
        params.put("cityId", cityId);
        // Chosen dates are sent as a JSON array, except for today's registration (entry type 255
        // or the todayReg flag). With no dates chosen, the key is left out.
        if (schedulingDates != null && typeKey != 255 && !todayReg) {
            JSONArray dateArray = new JSONArray();
            for (String item : schedulingDates) {
                dateArray.put(item);
            }
            params.put("schedulingDates", dateArray);
        }
        // District 0 is sent as an empty string, replacing the number just put, so the server gets
        // no district filter.
        params.put("districtId", districtId);
        if (districtId == 0) {
            params.put("districtId", "");
        }
        params.put("isHaveSchedulingOnly", haveSchedulingOnly);
        params.put("schedulingType", registType);

        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject objects, JSONObject data, String requestTag) {
                if (objects != null) {
                    JSONArray doctors = objects.optJSONArray("doctorUserEs");
                    JSONArray docWithSchedule = objects.optJSONArray("appointmentDoctorEs");
                    // A page counts as empty unless both arrays are present and together hold at
                    // least one entry. The doctors themselves are parsed from data, not from these
                    // arrays.
                    if (doctors != null && docWithSchedule != null && doctors.length() + docWithSchedule.length() > 0) {

                        // First page: the list is refilled and bound to a new adapter, and the ad
                        // is added here if it arrived first.
                        if (!isLoadingMore) {
                            doctorList.clear();
                            GetEntity.getDocList(data, doctorList, doctorListType);
                            if (typeKey == 255 || typeKey != 238) {
                            }
                            doctorAdapter = new BaseDoctorListAdapter(doctorList, DoctorListActivity.this, doctorListType, showHosLevel, registType);
                            listView.setAdapter(doctorAdapter); // 设置adapter

                            docListLoaded = true;
                            if (typeKey == 2 && advertView != null && !adShown) {
                                showAdvert();
                            }

                            // Fewer than 20 doctors means there is no further page, so only
                            // pull-down stays enabled. For example, 12 results turn bottom loading
                            // off, while 20 keep it on.
                            if (doctorList.size() < 20) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            } else {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                            }
                        } else {
                            // Load-more: the growth of doctorList is the page just received. For
                            // example, 45 before and 60 after gives 15, which is under 20, so
                            // bottom loading is turned off.
                            int currentCount = doctorList.size();
                            GetEntity.getDocList(data, doctorList, doctorListType);
                            int newCount = doctorList.size() - currentCount;
                            if (newCount < 20) {
                                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            }
                            doctorAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty load-more keeps the current list and only reports that nothing
                        // more is left.
                        if (isLoadingMore) {
                            ToastUtils.showToast("没有更多数据了");
                            isLoadingMore = false;
                        } else {
                            // An empty first page clears the list, rebinds the adapter and
                            // switches to the empty view. The footer added here is removed again
                            // just below.
                            listView.addFooterView(footerView, null, false);
                            if (doctorList != null) {
                                doctorList.clear();
                            }
                            listView.setAdapter(doctorAdapter);
                            docListLoaded = true;
                            StatusViewUtils.showEmptyView(DoctorListActivity.this);
                        }
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                    // Any footer present is removed on every response that carries an object.
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }

                    // The spinner is also stopped in onSuccess and onError, so every outcome ends
                    // the refresh.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(JSONObject objects, String requestTag) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String requestTag) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig config = new RequestConfig();
        config.setCallback(callback).setParams(params).setTag(mTag).setActivity(this);
        // With showProgress, a view from the layout is handed to the request through setView.
        // Every caller in this class passes true.
        if (showProgress) {
            config.setView(findViewById(R.id.a2c));
        }
        HttpManager.getInstance(this).queryDoctors(config, isLoadingMore);
    }

    /**
     * Tapping the title's function text opens SearchActivity with search type 2 and the current
     * list type. Only registration lists set this listener, and today's registration removes it
     * again.
     */
    @Override
    public void onFunctionClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("SEARCH_TYPE", 2);
        bundle.putInt("DOC_TYPE", doctorListType);
        ActivityNavigator.startActivity((Activity) this, SearchActivity.class, bundle);
    }

    @Override
    public void onRightSecondIconClick() {
        // 查询医生，二维码
        ActivityNavigator.startActivityWithoutExtras(DoctorListActivity.this, CaptureActivity.class);
    }

    // 刷新，获取数据
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pull-down reloads page one and, for registration lists, the release notice. Pull-up asks
        // for the next page starting at the current list size; for example, 40 loaded doctors give
        // startIndex 40.
        switch (direction) {
            case TOP:
                // top 刷新数据
                isLoadingMore = false;
                requestDoctorList(0, 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
                if (doctorListType == 2) {
                    loadReleaseTicketDate();
                }
                break;
            case BOTTOM:
                // bottom 加载更多
                isLoadingMore = true;
                requestDoctorList(doctorList.size(), 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doctorListType = listType;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tree is cached only if it came from the network during this visit and is not empty.
        // It goes under the same keys loadFromCache reads, with an expiry value of 60 * 60.
        if (dataLoaded && departmentList != null && departmentList.size() > 0) {
            if (doctorListType == 2) {
                CacheManager.getInstance(UiUtil.getContext()).saveCache(
                        AppUtil.buildCacheKey("", hospitalId + "REG_DOC_KEY", false), departmentList, 60 * 60);
            } else if (doctorListType == 1) {
                CacheManager.getInstance(UiUtil.getContext()).saveCache(
                        AppUtil.buildCacheKey("", hospitalId + "HK_DOC_KEY", false), departmentList, 60 * 60);
            }
        }
    }

    /**
     * Opens the date popup below the title bar and rebuilds its calendar on each opening. The
     * dismiss callback turns selectedDates into schedulingDates (null when none are chosen) and
     * reloads page one only when the dates or the only-with-schedule flag changed.
     */
    @Override
    public void onRightFirstIconClick() {
        trackClick("1");
        PopupHelper.showPopup(titleBar, this, popupView, windowLocation, new PopupHelper.PopupCallback() {
            @Override
            public void onPopupDismiss() {
                String[] lastDates = schedulingDates;
                if (selectedDates.size() > 0) {
                    schedulingDates = selectedDates.toArray(new String[selectedDates.size()]);
                } else {
                    schedulingDates = null;
                }
                boolean refresh = true;
                // toArray returns a new array, so the two references are equal only when both are
                // null; in that case only a change of the flag forces a reload.
                if (lastDates == schedulingDates) {
                    if (lastHaveSchedulingOnly == haveSchedulingOnly) {
                        refresh = false;
                    } else {
                        refresh = true;
                    }
                } else {
                    // Two date arrays of equal length name the same dates when their union is no
                    // larger than either. For example, {a, b} and {b, a} give a union of 2 and no
                    // reload, while {a, b} and {a, c} give 3 and a reload. A null on one side, or
                    // different lengths, keeps refresh true.
                    if (lastDates != null && schedulingDates != null) {
                        if (lastDates.length == schedulingDates.length) {
                            Set<String> check = new HashSet<String>();
                            check.addAll(Arrays.asList(lastDates));
                            check.addAll(Arrays.asList(schedulingDates));
                            if (check.size() == lastDates.length) {
                                refresh = false;
                            }
                        }
                    } else {
                        refresh = true;
                    }
                }
                // Recorded after the comparison, so the next dismissal compares against this one.
                lastHaveSchedulingOnly = haveSchedulingOnly;
                if (refresh) {
                    StatusViewUtils.showLoadingView(DoctorListActivity.this);
                    isLoadingMore = false;
                    requestDoctorList(0, 20, true, professionalDepId, parentDepartmentId, districtId, orderBy);
                }
            }
        });
        // popupView is shared, so its views are looked up and their listeners set again on every
        // opening; all three buttons route to onClick.
        calendarGrid = (GridView) popupView.findViewById(R.id.v2);
        TextView weekButton = (TextView) popupView.findViewById(R.id.rn);
        TextView removeButton = (TextView) popupView.findViewById(R.id.t8);
        TextView onlySchedule = (TextView) popupView.findViewById(R.id.a3s);
        weekButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        onlySchedule.setOnClickListener(this);
        DateUtils dateUtils = new DateUtils();
        LinkedList<CalenderItem> calenderItems = new LinkedList<>();
        // The cells start at currentDate, which may already hold the server's date.
        fillCalendarItems(currentDate, dateUtils, calenderItems);
        CalendarAdapter adapter = new CalendarAdapter(this, calenderItems, R.layout.cu);
        calendarGrid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The popup buttons only change the flag or the chosen dates and close the popup; the
        // reload decision is left to the dismiss callback passed to PopupHelper.showPopup. The
        // switch does not return, so every click also goes through the tag check below.
        switch (v.getId()) {
            // Closes the popup and keeps the chosen dates as they are.
            case R.id.rn:
                trackClick("4");
                PopupHelper.dismissPopup();
                break;
            // Turns the only-with-schedule flag off and closes the popup, leaving the chosen dates
            // unchanged.
            case R.id.t8:
                trackClick("3");
                haveSchedulingOnly = false;
                PopupHelper.dismissPopup();
                break;
            // Only-with-schedule clears every chosen date, so the dismiss callback sets
            // schedulingDates to null.
            case R.id.a3s:
                selectedDates.clear();
                haveSchedulingOnly = true;
                PopupHelper.dismissPopup();
                break;
            default:
                break;
        }
        Object tag = v.getTag();
        // Only the ad container carries an AdvertList tag, and its fields are then read from
        // advertItem, which is the same object.
        if (tag != null && tag instanceof AdvertList) {
            ConcurrentHashMap<String, Object> viewParamsMap = new ConcurrentHashMap<>();
            viewParamsMap.put("AD_SLOT_ID", advertPid);
            viewParamsMap.put("AD_ID", advertItem.getAdvertId());

            DataReportManager.getInstance().reportActionWithParams("JZ180042", viewParamsMap);
            String linkUrl = advertItem.getLinkUrl();
            String tempHosId = "";
            String tempDepId = "";
            // Link type 4 carries a hospital id and a department id as comma-separated text; for
            // example, "12,34" gives hospital 12 and department 34. Any other link type, or a text
            // with fewer than two parts, opens the list with empty ids.
            if (advertItem.getLinkType() == 4 && !StringUtils.isEmpty(linkUrl)) {
                String[] split = linkUrl.split(",");
                if (split != null && split.length >= 2) {
                    tempHosId = split[0];
                    tempDepId = split[1];
                }
            }
            // The new list is a registration list with entry type 1, so it opens without bars,
            // sort or ad and is filtered to the linked department.
            Intent intent = new Intent(getBaseContext(), DoctorListActivity.class);
            intent.putExtra("HOS_ID", tempHosId);
            // The ad title becomes the new page's title, falling back to this hospital's name.
            intent.putExtra("HOS_NAME", StringUtils.isEmpty(advertItem.getAdvertTitle()) ? hospitalName : advertItem.getAdvertTitle());
            intent.putExtra("SECOND_LEVEL_DEP_ID", tempDepId);
            intent.putExtra("DOCTOR_LIST_TYPE", 2);
            intent.putExtra("CITY_ID", Integer.parseInt(LocationUtil.getLocationCityId(UiUtil.getContext())));
            intent.putExtra("TYPE_KEY", 1);
            startActivity(intent);
            activityLeftIn();
        }
    }


    // 将数据填充到日历中。
    private void fillCalendarItems(Date date, DateUtils dateUtils, LinkedList<CalenderItem> calenderItems) {
        // 今天及之后的30天
        for (int i = 0; i < 30; i++) {
            // Each of the 30 cells takes its date text from DateUtils. The text is split on
            // hyphens, so month and day are its second and third parts, and a day of 01 makes the
            // cell show its month label.
            CalenderItem calendarData = new CalenderItem();
            String data = dateUtils.getDateString(date, i);
            calendarData.setDataStirng(data);
            String[] dateString = data.split("-");
            calendarData.setWeekday(dateUtils.getWeekday(data));
            calendarData.setWeekdayNumber(dateUtils.getWeekdayNumber(data));
            calendarData.setMonth(dateString[1]);
            calendarData.setDay(dateString[2]);
            if (calendarData.getDay().equals("01")) {
                calendarData.setShowMonth(true);
            }
            calenderItems.add(calendarData);
        }
        // 补齐今天之前的本周日期，标记为已过期
        int dayOfWeek = calenderItems.get(0).getWeekdayNumber();
        if (dayOfWeek == 0) {
            dayOfWeek = 8;
        } else {
            dayOfWeek++;
        }
        for (int i = -1; i > -dayOfWeek; i--) {
            // Padding cells are marked overdue and get no date string, so the click handler never
            // adds them to selectedDates.
            CalenderItem calenderData = new CalenderItem();
            String data = dateUtils.getDateString(date, i);
            String[] dateString = data.split("-");
            calenderData.setIsOverdue(true);
            calenderData.setWeekday(dateUtils.getWeekday(data));
            calenderData.setWeekdayNumber(dateUtils.getWeekdayNumber(data));
            calenderData.setMonth(dateString[1]);
            calenderData.setDay(dateString[2]);
            calenderItems.addFirst(calenderData);
        }
        // More than 30 cells means padding was added in front, so the first cell shows its month
        // and the grid opens with a month label.
        if (calenderItems.size() > 30) {
            calenderItems.get(0).setShowMonth(true);
        }
    }

    /**
     * Binds the calendar cells and keeps the selection in two places: the item's hasBackground
     * flag drives the cell's look, and the outer selectedDates list feeds the request. As an inner
     * class, its click handlers write to selectedDates directly.
     */
    class CalendarAdapter extends BaseListAdapter {
        public CalendarAdapter(Context context, List<CalenderItem> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void refreshView(CommonViewHolder viewHolder, int postion, Object itemObject) {
            bindView(viewHolder, postion, (CalenderItem) itemObject);
        }

        public void bindView(CommonViewHolder holder, int postion, final CalenderItem item) {
            final TextView day = (TextView) holder.findView(R.id.wa);
            final TextView month = (TextView) holder.findView(R.id.wb);
            final RelativeLayout layout = (RelativeLayout) holder.findView(R.id.w_);
            day.setText(item.getDay());
            if (!item.isShowMonth()) {
                month.setVisibility(View.GONE);
            } else {
                month.setVisibility(View.VISIBLE);
                month.setText(DateUtils.formatMonth(item.getMonth()));
            }
            // Overdue cells are disabled, so they do not respond to taps.
            if (item.isOverdue()) {
                day.setTextColor(getResources().getColor(R.color.c2));
                holder.getConvertView().setEnabled(false);
            } else {
                day.setTextColor(getResources().getColor(R.color.c1));
                holder.getConvertView().setEnabled(true);
            }
            // A date already in selectedDates is drawn as selected, so choices made during earlier
            // openings show again on the newly built cells.
            if (selectedDates.contains(item.getDataStirng())) {
                layout.setBackgroundResource(R.drawable.ap);
                item.setHasBackground(true);
                month.setTextColor(getResources().getColor(R.color.c7));
                day.setTextColor(getResources().getColor(R.color.c7));
            }
            // A tap toggles the item: selecting adds its date string to selectedDates, and
            // deselecting removes it and restores the unselected colours.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackClick("2");
                    if (!item.isHasBackground()) {
                        layout.setBackgroundResource(R.drawable.ap);
                        item.setHasBackground(true);
                        month.setTextColor(getResources().getColor(R.color.c7));
                        day.setTextColor(getResources().getColor(R.color.c7));
                        if (item.getDataStirng() != null) {
                            selectedDates.add(item.getDataStirng());
                        }
                    } else {
                        layout.setBackgroundResource(R.drawable.ce);
                        item.setHasBackground(false);
                        month.setTextColor(getResources().getColor(R.color.av));
                        day.setTextColor(getResources().getColor(R.color.c1));
                        if (selectedDates.contains(item.getDataStirng())) {
                            selectedDates.remove(item.getDataStirng());
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports a popup click by appending the given code to a prefix chosen first by schedule type,
     * then by entry type; for example, code 4 with registType 1 reports HM120014. Other entry
     * types report nothing.
     */
    private void trackClick(String code) {
        if (registType == 1) {
            DataReportManager.getInstance().reportAction("HM12001" + code);
        } else if (1 == typeKey) {
            DataReportManager.getInstance().reportAction("JZ13001" + code);
        } else if (2 == typeKey) {
            DataReportManager.getInstance().reportAction("JZ18003" + code);
        }
    }
}
