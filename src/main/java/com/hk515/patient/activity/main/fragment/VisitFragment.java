/*
 * Builds and drives the visit tab. The tab is a pull-to-refresh list of hot hospitals, and its
 * header holds an advert banner, four fixed entry icons, a top advert grid, an icon advert grid, a
 * tag row and a reminder card. Data enters through loadAdverts, loadRemind and loadHotHospitals.
 * Their callbacks fill the shared adverts map and hospitals list, then redraw the matching header
 * section. onRefresh and the location broadcast restart these loads, and paging state lives in
 * isLoadMore and hasMore. createView must run before initData, because initData and every loader
 * use the views it looks up.
 */
package com.hk515.patient.activity.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.BaseFragment;
import com.hk515.patient.activity.base.adapter.BaseHospitalListAdapter;
import com.hk515.patient.activity.base.listener.ScrollOffsetListener;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.StringArrayUtil;
import com.hk515.patient.activity.common.city.CitySelectActivity;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.pay.PayWebViewActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.patientInfo.AddPatientInfoActivity;
import com.hk515.patient.activity.visit.common.VisitSearchActivity;
import com.hk515.patient.activity.visit.doctor.search.CaptureActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalListActivity;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.activity.visit.register.guide.StartGuideActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.h5.H5Consts;
import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.photos.PhotoSelectWebViewActivity;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.ColorTagView;
import com.hk515.patient.common.view.uiView.DivideBlock;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.SearchHotView;
import com.hk515.patient.entity.AdverInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.HomeRemindInfo;
import com.hk515.patient.entity.HospitalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the top bar, header, footer button and top advert cells,
 * and for the view passed to showRetryButton. It is also the refresh listener of refreshLayout, so
 * onClick and onRefresh dispatch on view id or direction for many sources.
 */
public class VisitFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private MyListView hospitalList;
    private RelativeLayout rootView;
    private LinearLayout headerView;
    /**
     * Footer attached while more pages may follow; its button opens the full hot hospital list.
     */
    private RelativeLayout loadingFooter;
    /**
     * Footer attached when the hospital list is empty.
     */
    private RelativeLayout emptyFooter;
    private RelativeLayout headerLayout;
    private GridLayout topAdGrid;
    private GridLayout iconGrid;
    private RelativeLayout remindContainer;
    private LinearLayout tagContainer;
    private SearchHotView hotSearchView;

    private BaseHospitalListAdapter hospitalAdapter;
    private TextView headerTitle;
    private TextView headerSubtitle;
    private Button footerButton;
    /**
     * Public, unlike the other views; createView enables it in both directions with this fragment
     * as listener.
     */
    public SwipyRefreshLayout refreshLayout;
    private RelativeLayout topBar;
    private ImageView topBarLeftIcon;
    private ImageView topBarRightIcon;
    private TextView topBarTitle;
    private View topBarShade;
    private RelativeLayout iconSection;
    private RelativeLayout tagSection;
    private DivideBlock remindDivider;
    private DivideBlock iconDivider;
    private DivideBlock tagDivider;
    private GridLayout entryGrid;

    /**
     * 广告响应
     */
    public JSONArray advertArray = new JSONArray();

    /**
     * 标记是否是上拉加载数据,第一次默认是false
     */
    private boolean isLoadMore;
    /**
     * Backing list shared with hospitalAdapter. Refreshes clear and refill this same instance so
     * notifyDataSetChanged sees the new rows, while the empty and cached paths replace it together
     * with a new adapter.
     */
    private ArrayList<HospitalInfo> hospitals = new ArrayList<>();

    /**
     * True after a load-more page comes back non-empty, false once a later page is empty or the
     * location changes; initData uses it to restore the loading footer.
     */
    private boolean hasMore;

    /**
     * Times of the current and previous touch reported by MainActivity; a gap over 500 ms between
     * them re-enables pull-to-refresh.
     */
    private long touchTime;
    private long prevTouchTime;

    /**
     * Inflates the root layout, the list header and the two footers, caches every child view in
     * fields and wires the top bar clicks. The footers are attached only later, by initData or the
     * hospital callbacks. initIconGrid runs here so its layout listener is registered before the
     * grid is first measured.
     */
    @Override
    public View createView(LayoutInflater inflater) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.ce, null);
        hospitalList = (MyListView) rootView.findViewById(R.id.v1);
        headerView = (LinearLayout) View.inflate(activity, R.layout.cp, null);
        loadingFooter = (RelativeLayout) View.inflate(activity, R.layout.c7, null);
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.vu);
        // Inflated against the list for its layout params but not attached here.
        emptyFooter = (RelativeLayout) LayoutInflater.from(UiUtil.getContext()).inflate(R.layout.gl, hospitalList, false);
        headerTitle = (TextView) headerLayout.findViewById(R.id.vv);
        headerSubtitle = (TextView) headerLayout.findViewById(R.id.vw);
        footerButton = (Button) loadingFooter.findViewById(R.id.u2);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ik);
        // Holds the display density cut to an int, not a height, so the refresh trigger distance
        // is that factor times 100 px. A density of 2.75 gives 2 and a distance of 200 px.
        int deviceHeight = (int) UiUtil.getResources().getDisplayMetrics().density;
        refreshLayout.setmRefreshYDis(deviceHeight * 100);
        refreshLayout.setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);
        topBar = (RelativeLayout) rootView.findViewById(R.id.a7y);
        topBarLeftIcon = (ImageView) topBar.findViewById(R.id.t3);
        topBarRightIcon = (ImageView) topBar.findViewById(R.id.st);
        topBarTitle = (TextView) topBar.findViewById(R.id.t2);
        RelativeLayout citySelector = (RelativeLayout) topBar.findViewById(R.id.t1);
        RelativeLayout searchLayout = (RelativeLayout) topBar.findViewById(R.id.a7z);
        topBarShade = topBar.findViewById(R.id.kz);
        entryGrid = (GridLayout) headerView.findViewById(R.id.a9w);
        topAdGrid = (GridLayout) headerView.findViewById(R.id.a9x);
        iconGrid = (GridLayout) headerView.findViewById(R.id.a_1);
        remindContainer = (RelativeLayout) headerView.findViewById(R.id.a9z);
        tagContainer = (LinearLayout) headerView.findViewById(R.id.a_3);
        hotSearchView = (SearchHotView) headerView.findViewById(R.id.a_4);
        remindDivider = (DivideBlock) headerView.findViewById(R.id.a9y);
        iconDivider = (DivideBlock) headerView.findViewById(R.id.a5x);
        tagDivider = (DivideBlock) headerView.findViewById(R.id.a65);
        iconSection = (RelativeLayout) headerView.findViewById(R.id.a_0);
        tagSection = (RelativeLayout) headerView.findViewById(R.id.a_2);
        searchLayout.setOnClickListener(this);
        topBarRightIcon.setOnClickListener(this);
        citySelector.setOnClickListener(this);
        initIconGrid();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver spans the whole fragment
        // life and keeps reacting while the view is not shown.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_changed");
        intentFilter.addAction("user_logoff");
        activity.registerReceiver(receiver, intentFilter);
        // Tab index 0, which onResume and onPause compare with MainActivity's current tab to
        // decide whether this page counts as shown.
        setPageIndex(0);
    }

    /**
     * 页面逻辑
     */
    @Override
    public void initData() {
        // Runs each time the view is built. The header sections are blanked first. Then either a
        // first network load starts or, when an adapter survives from an earlier view, that
        // adapter is reattached with the footers the saved state calls for.
        headerSubtitle.setVisibility(View.GONE);
        headerLayout.setOnClickListener(this);
        footerButton.setOnClickListener(this);
        headerView.setOnClickListener(this);
        isFirstLoad = true;
        isLoadMore = false;
        resetSections();
        if (hospitalAdapter == null) {
            hasMore = false;
            loadInitialData();
        } else {
            hospitalList.setAdapter(hospitalAdapter);
            // Footers are removed before being added, since adding the same footer twice would
            // show it twice. With more pages the loading footer returns and only pull-down stays
            // enabled.
            if (hasMore) {
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                hospitalList.removeFooterView(loadingFooter);
                hospitalList.removeFooterView(emptyFooter);
                hospitalList.addFooterView(loadingFooter);
            }

            // An empty saved list swaps the loading footer for the empty footer.
            if (hospitals.size() > 0) {
                hospitalList.removeFooterView(emptyFooter);
            } else {
                hospitalList.removeFooterView(loadingFooter);
                hospitalList.addFooterView(emptyFooter);
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            }
            initHospitalClick();
        }
        // Registered with MainActivity below. Each touch is compared with the previous one, so
        // only the first touch after a pause of more than 500 ms turns refreshing back on.
        MainActivity.TouchListener touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                touchTime = System.currentTimeMillis();
                if (touchTime - prevTouchTime > 500) {
                    refreshLayout.setEnabled(true);
                }
                prevTouchTime = touchTime;
            }
        };
        hospitalList.setOnScrollListener(new ScrollOffsetListener(new ScrollOffsetListener.OffsetListener() {
            @Override
            public void onOffsetChanged(int firstVisibleItem, int offset) {
                // offset is the negative scroll of the list, so scrollHeight grows as content
                // moves up. Between the top bar height and the banner height the bar is expanded
                // with alpha scrollHeight / advHeight; past the banner it is fully opaque, and
                // below the bar height it collapses. Example: bar 150, banner 600 and scroll 300
                // give alpha 0.5, while scroll 100 collapses it.
                int scrollHeight = -offset;
                float headerHeight = topBar.getHeight();
                float advHeight = getAdvViewPager().getContainerHeight();
                // Zero heights mean the views are not laid out yet, so the bar is left unchanged
                // then.
                if (getAdvViewPager() != null && headerHeight != 0 && advHeight != 0) {
                    if (scrollHeight >= headerHeight && scrollHeight < getAdvViewPager().getContainerHeight()) {
                        setTopBarExpanded();
                        setTopBarAlpha(scrollHeight / advHeight);
                    } else if (scrollHeight >= getAdvViewPager().getContainerHeight()) {
                        setTopBarAlpha(1);
                    } else {
                        setTopBarCollapsed();
                    }
                }
            }
        }));
        // The touch listener is added only while the fragment has an activity, which is cast to
        // MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).addTouchListener(touchListener);
        }
    }

    /**
     * 初始化入口图标
     */
    private void initIconGrid() {
        // Builds the four fixed entry icons once the grid has a size. The three arrays are
        // parallel by index (drawable, title, view id), and the id is what the shared listener
        // switches on.
        final int ICON_SIZE = 4;
        final int[] iconDrawable = {R.drawable.r2, R.drawable.qy, R.drawable.r3, R.drawable.r4};
        final int[] iconTitle = {R.string.m2, R.string.ma, R.string.ny, R.string.mk};
        final int[] entryId = {R.id.a48, R.id.a47, R.id.a4a, R.id.a4_};
        final View.OnClickListener iconListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case reports its stat code first, then navigates; a48 opens the hospital
                // list with the hot flag false, unlike the header and footer paths.
                switch (v.getId()) {
                    case R.id.a48:
                        DataReportManager.getInstance().reportAction("JZ100031");
                        Bundle hospitalBundle = new Bundle();
                        hospitalBundle.putBoolean(HospitalListActivity.KEY_IS_HOT_HOSPITAL, false);
                        ActivityNavigator.startWithBundle(activity, HospitalListActivity.class, hospitalBundle);
                        break;
                    case R.id.a47:
                        DataReportManager.getInstance().reportAction("JZ100041");
                        Bundle selectionBundle = new Bundle();
                        selectionBundle.putInt("TYPE_KEY", 2);
                        ActivityNavigator.startWithBundle(activity, SecondarySelectionActivity.class, selectionBundle);
                        break;
                    case R.id.a4a:
                        DataReportManager.getInstance().reportAction("JZ100051");
                        // Needs a logged-in user whose info has non-empty getAccid and getImToken
                        // values; otherwise login opens. A user without a valid patient is sent to
                        // add one as the main account, and only a user with one starts the guide.
                        if (LoginManager.getInstance().isLoggedIn()
                                && !StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getAccid())
                                && !StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getImToken())) {
                            if (!LoginManager.getInstance().hasValidPatient()) {//没有有效就诊人
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("EXTRA_MAIN_ACCOUNT", true);
                                ActivityNavigator.startWithBundle(activity, AddPatientInfoActivity.class, bundle);
                            } else {
                                StartGuideActivity.start(activity, null, 0);
                            }
                        } else {
                            ActivityNavigator.launch(activity, LoginActivity.class);
                        }
                        break;
                    case R.id.a4_:
                        DataReportManager.getInstance().reportAction("JZ100061");
                        ((MainActivity) getActivity()).selectTab(1);
                        break;
                }
            }
        };
        entryGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the icons are added on the first layout pass only; otherwise
                // every later layout would append four more. The width is split into four equal
                // cells, so 1080 px gives 270 px each, and each cell takes the full grid height.
                entryGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final int gridItemWidth = entryGrid.getMeasuredWidth() / ICON_SIZE;
                final int gridItemHeight = entryGrid.getMeasuredHeight();
                for (int i = 0; i < iconDrawable.length; i++) {
                    View convertView = LayoutInflater.from(UiUtil.getContext()).inflate(R.layout.gf, null);
                    SimpleDraweeView sdv = (SimpleDraweeView) convertView.findViewById(R.id.a_r);
                    TextView titleTv = (TextView) convertView.findViewById(R.id.a_s);
                    GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(UiUtil.getResources());
                    sdv.setHierarchy(hierarchyBuilder.setPlaceholderImage(iconDrawable[i]).build());
                    titleTv.setText(iconTitle[i]);
                    convertView.setId(entryId[i]);
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(gridItemWidth, gridItemHeight));
                    convertView.setOnClickListener(iconListener);
                    entryGrid.addView(convertView);
                }
            }
        });
    }

    /**
     * Shows up to four top adverts in one row once the grid is about to draw, or hides the grid
     * for a null or empty list. Each cell carries its advert as tag and uses this fragment as
     * click listener, so onClick maps the cell id to a stat code and openPhotoAdvert.
     */
    private void showTopAdverts(final List<AdvertList> advertLists) {
        if (advertLists != null && !advertLists.isEmpty()) {
            topAdGrid.setVisibility(View.VISIBLE);
            ViewTreeObserver observer = topAdGrid.getViewTreeObserver();
            final int[] entryId = {R.id.a46, R.id.a4k, R.id.a49, R.id.a4b};
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself and clears old cells, so a new advert list
                    // replaces the row instead of adding to it.
                    topAdGrid.getViewTreeObserver().removeOnPreDrawListener(this);
                    topAdGrid.removeAllViews();
                    int gridItemWidth = topAdGrid.getMeasuredWidth() / 4;
                    int gridItemHeight = topAdGrid.getMeasuredHeight();
                    for (int i = 0; i < advertLists.size(); i++) {
                        AdvertList advertList = advertLists.get(i);
                        // A null entry is skipped but still uses up its index, so ids stay tied to
                        // list position.
                        if (advertList == null) {
                            continue;
                        }
                        // Stops at index 4 because entryId and the four-column width cover only
                        // four cells.
                        if (i >= 4) {
                            return true;
                        }
                        View convertView = LayoutInflater.from(UiUtil.getContext()).inflate(R.layout.gf, null);
                        SimpleDraweeView sdv = (SimpleDraweeView) convertView.findViewById(R.id.a_r);
                        TextView titleTv = (TextView) convertView.findViewById(R.id.a_s);
                        sdv.setImageURI(StringUtils.nullToEmpty(advertList.getAdvertImgUrl()));
                        titleTv.setText(StringUtils.nullToEmpty(advertList.getAdvertTitle()));
                        convertView.setId(entryId[i]);
                        convertView.setLayoutParams(new ViewGroup.LayoutParams(gridItemWidth, gridItemHeight));
                        convertView.setTag(advertList);
                        convertView.setOnClickListener(VisitFragment.this);
                        topAdGrid.addView(convertView);
                    }
                    return true;
                }
            });
        } else {
            topAdGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a grid of up to eight icon adverts, four per row, or hides the section, grid and
     * divider for a null or empty list. Each click reports a stat code picked by cell id, with the
     * advert id as AD_ID, then opens the advert link through openH5Advert.
     */
    private void showIconAdverts(@NonNull final List<AdvertList> advertLists) {
        if (advertLists != null && !advertLists.isEmpty()) {
            iconSection.setVisibility(View.VISIBLE);
            iconGrid.setVisibility(View.VISIBLE);
            iconDivider.setVisibility(View.VISIBLE);
            iconGrid.removeAllViews();
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String statCode;
                    switch (v.getId()) {
                        case R.id.a4c:
                            statCode = "JZ100161";
                            break;
                        case R.id.a4d:
                            statCode = "JZ100171";
                            break;
                        case R.id.a4e:
                            statCode = "JZ100181";
                            break;
                        case R.id.a4f:
                            statCode = "JZ100191";
                            break;
                        case R.id.a4g:
                            statCode = "JZ100201";
                            break;
                        case R.id.a4h:
                            statCode = "JZ100211";
                            break;
                        case R.id.a4i:
                            statCode = "JZ100221";
                            break;
                        case R.id.a4j:
                            statCode = "JZ100231";
                            break;
                        // Ids outside the eight known cells report an empty stat code.
                        default:
                            statCode = "";
                    }
                    // The tag set during layout holds the advert, so the click needs no index
                    // lookup.
                    final AdvertList advertList = (AdvertList) v.getTag();
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    params.put("AD_ID", advertList.getAdvertId());
                    DataReportManager.getInstance().reportActionWithParams(statCode, params);
                    openH5Advert(advertList);
                }
            };
            ViewTreeObserver observer = iconGrid.getViewTreeObserver();
            final int[] entryId = {R.id.a4c, R.id.a4d, R.id.a4e, R.id.a4f,
                    R.id.a4g, R.id.a4h, R.id.a4i, R.id.a4j};
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The cell count is the list size capped at eight, the number of ids: 10
                    // adverts give 8 cells and 3 give 3. Cells are a quarter of the width and half
                    // the height, so a 1080 by 400 px grid gives 270 by 200 px cells in two rows.
                    final int ICON_SIZE = advertLists.size() > entryId.length ? entryId.length : advertLists.size();
                    iconGrid.getViewTreeObserver().removeOnPreDrawListener(this);
                    int gridItemWidth = iconGrid.getMeasuredWidth() / 4;
                    int gridItemHeight = iconGrid.getMeasuredHeight() / 2;
                    for (int i = 0; i < ICON_SIZE; i++) {
                        AdvertList advertList = advertLists.get(i);
                        View convertView = LayoutInflater.from(UiUtil.getContext()).inflate(R.layout.gf, null);
                        SimpleDraweeView sdv = (SimpleDraweeView) convertView.findViewById(R.id.a_r);
                        TextView titleTv = (TextView) convertView.findViewById(R.id.a_s);
                        convertView.setLayoutParams(new ViewGroup.LayoutParams(gridItemWidth, gridItemHeight));
                        ViewGroup.LayoutParams params = sdv.getLayoutParams();
                        // Icon width is fixed at 25 dp, and the height follows through the 1:1
                        // aspect ratio.
                        params.width = UiUtil.dpToPxWithContext(UiUtil.getContext(), 25);
                        sdv.setLayoutParams(params);
                        sdv.setAspectRatio(1.0F);
                        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(UiUtil.getResources());
                        sdv.setHierarchy(hierarchyBuilder.setPlaceholderImage(R.drawable.sb).build());
                        sdv.setImageURI(advertList.getAdvertImgUrl());
                        titleTv.setText(advertList.getAdvertTitle());
                        convertView.setTag(advertList);
                        convertView.setOnClickListener(clickListener);
                        convertView.setId(entryId[i]);
                        iconGrid.addView(convertView);
                    }
                    return true;
                }
            });
        } else {
            iconSection.setVisibility(View.GONE);
            iconGrid.setVisibility(View.GONE);
            iconDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each advert into a clickable colored tag and hands the array to hotSearchView, or
     * hides the tag section for a null or empty list. A click reports the advert id and the slot
     * id read from string array item 4, then opens the link in the plain web view.
     */
    private void showTagAdverts(@NonNull List<AdvertList> advertLists) {
        if (advertLists != null && !advertLists.isEmpty()) {
            tagSection.setVisibility(View.VISIBLE);
            tagContainer.setVisibility(View.VISIBLE);
            tagDivider.setVisibility(View.VISIBLE);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AdvertList advertList = (AdvertList) v.getTag();
                    String adSlotId = StringArrayUtil.getStringArrayItem(UiUtil.getContext(), 4);
                    ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();
                    params.put("AD_ID", advertList.getAdvertId());
                    params.put("AD_SLOT_ID", adSlotId);
                    DataReportManager.getInstance().reportActionWithParams("JZ200011", params);
                    openH5Advert(advertList);
                }
            };
            // One tag per advert with no cap; a null title becomes empty text.
            ColorTagView[] tags = new ColorTagView[advertLists.size()];
            for (int i = 0; i < advertLists.size(); i++) {
                final AdvertList advertList = advertLists.get(i);
                String text = StringUtils.nullToEmpty(advertList.getAdvertTitle());
                ColorTagView tag = ColorTagView.createTagView(BaseApplication.getInstance(),
                        0, 5, 7, text, advertList);
                tag.setPaddingDp(10, 10);
                tag.setDefaultStrokeColor("#F5F5F5");
                tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tag.setTextColor(Color.parseColor("#0099FF"));
                tag.setIsStroke(false);
                tag.setOnClickListener(clickListener);
                tag.setColor("#F5F5F5");
                tags[i] = tag;
            }
            hotSearchView.addViews(tags);
        } else {
            tagSection.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
            tagDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the advert link in DynamicH5WebViewActivity together with its share flag, title, image
     * and summary; only the default reminder image uses it.
     */
    private void openDynamicAdvert(AdvertList advert) {
        Bundle bundle = new Bundle();
        bundle.putString("url", advert.getLinkUrl());
        bundle.putBoolean("showSharIcon", advert.isShare());
        bundle.putString("sharTitle", advert.getShareTitle());
        bundle.putString("shareImageUrl", advert.getShareImgUrl());
        bundle.putString("shareSummary", advert.getShareContent());
        ActivityNavigator.startWithBundle(getActivity(), DynamicH5WebViewActivity.class, bundle);
    }

    /**
     * Opens only the link, without share data; used by the icon and tag adverts.
     */
    private void openH5Advert(AdvertList advert) {
        Bundle bundle = new Bundle();
        bundle.putString("url", advert.getLinkUrl());
        ActivityNavigator.startWithBundle(getActivity(), H5WebViewAcitivty.class, bundle);
    }

    /**
     * Fills the reminder card. A real reminder shows order details and opens either the hospital
     * home or the booking detail page. A null reminder shows the first advert of the slot named by
     * string array item 2, or hides the card when that slot has none. It reads the adverts map, so
     * the default card depends on what loadAdverts last stored.
     */
    private void showRemind(HomeRemindInfo remind) {
        if (remindContainer != null) {
            // Built before the null check but attached only in the non-null branch, so remind is
            // never read here while null.
            View.OnClickListener clickL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (remind.isSmartHos()) {
                        Intent intent = new Intent();
                        intent.putExtra("HOS_ID", remind.getHospitalId());
                        ActivityNavigator.startWithIntent(intent, getActivity(), HospitalHomeActivity.class);
                    } else {
                        Intent intent = new Intent();
                        // The booking detail page gets the order id as the appointmentOrderId
                        // query parameter.
                        intent.putExtra("url", H5Consts.getH5URL("page/bookdetail.html") + "?appointmentOrderId=" + remind.getOrderId());
                        ActivityNavigator.startWithIntent(intent, getActivity(), PayWebViewActivity.class);
                    }
                }
            };
            View remindView;
            // The single card view is reused: it is taken out of the container and added back at
            // the end, so the container always ends with exactly one child.
            if (remindContainer.getChildCount() == 0) {
                remindView = LayoutInflater.from(UiUtil.getContext()).inflate(R.layout.ge, remindContainer, false);
            } else {
                remindView = remindContainer.getChildAt(0);
                remindContainer.removeAllViews();
            }
            SimpleDraweeView remindDefaultImg = (SimpleDraweeView) remindView.findViewById(R.id.a_q);
            if (remind != null) {
                remindDivider.setVisibility(View.VISIBLE);
                remindContainer.setVisibility(View.VISIBLE);
                remindView.setOnClickListener(clickL);
                remindDefaultImg.setVisibility(View.GONE);
                remindView.setClickable(true);
                Button doctorAvatar = (Button) remindView.findViewById(R.id.z4);
                TextView hospitalNameTest = (TextView) remindView.findViewById(R.id.a_h);
                TextView orderStateText = (TextView) remindView.findViewById(R.id.a_f);
                TextView timeText = (TextView) remindView.findViewById(R.id.a_j);
                TextView doctorText = (TextView) remindView.findViewById(R.id.a_m);
                TextView patientText = (TextView) remindView.findViewById(R.id.a_o);
                TextView actionText = (TextView) remindView.findViewById(R.id.a_p);
                // Smart hospital reminders get one state text, color set and action label and show
                // the doctor button; other orders get another set and hide it.
                if (remind.isSmartHos()) {
                    orderStateText.setText(R.string.p0);
                    orderStateText.setTextColor(UiUtil.getResources().getColor(R.color.gn));
                    actionText.setTextColor(UiUtil.getResources().getColor(R.color.gn));
                    actionText.setBackgroundColor(UiUtil.getResources().getColor(R.color.gm));
                    doctorAvatar.setVisibility(View.VISIBLE);
                    actionText.setText(UiUtil.getString(R.string.o2));
                } else {
                    orderStateText.setText(R.string.pd);
                    orderStateText.setTextColor(UiUtil.getResources().getColor(R.color.av));
                    actionText.setTextColor(UiUtil.getResources().getColor(R.color.av));
                    actionText.setBackgroundColor(UiUtil.getResources().getColor(R.color.gk));
                    doctorAvatar.setVisibility(View.GONE);
                    actionText.setText(UiUtil.getString(R.string.o3));
                }
                hospitalNameTest.setText(remind.getHospitalName());
                timeText.setText(remind.getTimeEclipse());
                doctorText.setText(remind.getDoctorName());
                patientText.setText(remind.getPatientName());
            } else {
                // The default card itself is not clickable; only the advert image inside opens a
                // link.
                remindView.setOnClickListener(null);
                remindDefaultImg.setVisibility(View.VISIBLE);
                remindView.setClickable(false);
                // Index 2 names the slot whose first advert fills the default card.
                AdverInfo adverInfo = adverts.get(StringArrayUtil.getStringArrayItem(UiUtil.getContext(), 2));
                if (adverInfo != null && adverInfo.getAdvertList() != null && adverInfo.getAdvertList().size() > 0) {
                    remindDivider.setVisibility(View.VISIBLE);
                    remindContainer.setVisibility(View.VISIBLE);
                    final AdvertList advert = adverInfo.getAdvertList().get(0);
                    remindDefaultImg.setImageURI(advert.getAdvertImgUrl());
                    remindDefaultImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View lv) {
                            openDynamicAdvert(advert);
                        }
                    });
                } else {
                    remindDivider.setVisibility(View.GONE);
                    remindContainer.setVisibility(View.GONE);
                }
            }
            remindContainer.addView(remindView);
        }
    }

    /**
     * 初始化医院的点击事件
     */
    private void initHospitalClick() {
        hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int nofotifynum = hospitalList.getHeaderViewsCount();
                // Maps a list position to a hospital: positions must be past the header rows and
                // below the adapter count, which excludes headers and footers. With one header and
                // four hospitals, position 3 opens hospitals[2], and footer position 5 is ignored
                // since 5 - 1 is not below 4.
                if (position > hospitalList.getHeaderViewsCount() - 1 && position - hospitalList.getHeaderViewsCount() < hospitalAdapter.getCount()) {
                    HospitalInfo hospital = hospitals.get(position - nofotifynum);
                    ConcurrentHashMap<String, Object> hParams = new ConcurrentHashMap<>();
                    hParams.put("CITY_ID", LocationUtil.getLocationCityId(UiUtil.getContext()));
                    hParams.put("HOSPITAL_ID", hospital.getHospitalId());
                    hParams.put("SEQUENCE", hospital.getSort());
                    DataReportManager.getInstance().reportActionWithParams("JZ190012", hParams);
                    DataReportManager.getInstance().reportAction("JZ190021");
                    Bundle bundle = new Bundle();
                    bundle.putString("HOS_ID", hospital.getHospitalId());
                    ActivityNavigator.startWithBundle(activity, HospitalHomeActivity.class, bundle);
                }
            }
        });
    }

    /**
     * When set, the success-without-data and error paths show its object as the hospital list
     * instead of the current one.
     */
    private CacheObject cacheObject;
    /**
     * 缓存广告数据的key
     */
    private final String advertArrayKey = "VISIT_ADV_ARRAY";

    /**
     * onDestroy writes advertArray to the cache only while this is true.
     */
    private boolean advertCached;

    /**
     * Remembers that the last visibility hint was true, so a hide is reported only after a show.
     */
    private boolean userVisible;

    /**
     * 获取广告
     */
    private void loadAdverts() {
        // Requests all five advert slots in one call. On a non-empty answer it rebuilds the
        // adverts map keyed by slot id, then redraws banner, tags, icons, default reminder and top
        // grid. Errors leave everything as it is; an empty answer clears the map but redraws
        // nothing.
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, String responseInfo) {
            }

            @Override
            public void onSuccessWithData(JSONObject result, JSONObject data, String errorInfo) {
                adverts.clear();
                List<AdverInfo> advertList = GetEntity.getAdvert(data);
                if (advertList != null && advertList.size() != 0) {
                    for (AdverInfo info : advertList) {
                        adverts.put(info.getAdvertPid(), info);
                    }
                    // Slot ids come from a string array by index; index 1 feeds the banner and its
                    // stat events.
                    String headerPid = StringArrayUtil.getStringArrayItem(UiUtil.getContext(), 1);
                    AdverInfo header = adverts.get(headerPid);
                    if (header != null) {
                        loadAdvList(header.getAdvertList(), hospitalList, headerView, "就诊");
                        getAdvViewPager().setStatsEvents(headerPid, "JZ100021", "JZ100022");
                    }

                    String tagPid = StringArrayUtil.getStringArrayItem(UiUtil.getContext(), 4);
                    AdverInfo tagsAdvert = adverts.get(tagPid);
                    showTagAdverts(tagsAdvert == null ? null : tagsAdvert.getAdvertList());

                    String badgePid = StringArrayUtil.getStringArrayItem(UiUtil.getContext(), 3);
                    AdverInfo badgesAdvert = adverts.get(badgePid);
                    showIconAdverts(badgesAdvert == null ? null : badgesAdvert.getAdvertList());

                    // Redrawn with the default card only when no real reminder has arrived, so an
                    // advert reply does not overwrite a loaded reminder.
                    if (useDefaultRemind) {
                        showRemind((HomeRemindInfo) null);
                    }

                    String topAdvertPid = StringArrayUtil.getStringArrayItem(UiUtil.getContext(), 20);
                    AdverInfo topAdvert = adverts.get(topAdvertPid);
                    showTopAdverts(topAdvert != null ? topAdvert.getAdvertList() : null);
                }
            }

            @Override
            public void onError(String errorMsg) {
            }
        };
        // Array indexes of the slot ids to request; each request entry also carries the current
        // city and the install channel.
        int[] pids = new int[]{1, 2, 3, 20, 4};
        JSONArray advert = new JSONArray();
        // A JSONException ends the loop; it is logged, and the entries built so far are still
        // sent.
        try {
            for (int i = 0; i < pids.length; i++) {
                JSONObject json = new JSONObject();
                json.put("advertPid", StringArrayUtil.getStringArrayItem(UiUtil.getContext(), pids[i]));
                json.put("cityId", LocationUtil.getLocationCityId(UiUtil.getContext()));
                json.put("sourceType", ChannelUtil.getChannel(UiUtil.getContext()));
                advert.put(json);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("advert", advert);
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setActivity(getActivity()).setParams(params).setCallback(callback);
        HttpManager.getInstance(UiUtil.getContext()).queryAdvertListByPosition(requestConfig);
    }

    private Map<String, AdverInfo> adverts = new HashMap<>();

    /**
     * 没有提醒数据时显示默认的广告条目
     */
    private boolean useDefaultRemind = true;

    /**
     * 获取首页上的提醒数据
     */
    private void loadRemind() {
        // Fetches the reminder only for logged-in users. A reply with a data object shows it and
        // turns off the default card, while a reply without data or an error shows the default
        // card. Logged-out users only get the flag set, and the card is left as it is.
        if (LoginManager.getInstance().isLoggedIn()) {
            JsonCallback callback = new JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject, String responseInfo) {
                    useDefaultRemind = true;
                    showRemind((HomeRemindInfo) null);
                }

                @Override
                public void onSuccessWithData(JSONObject result, JSONObject data, String errorInfo) {
                    // A payload without an inner data object changes neither the flag nor the
                    // card.
                    if (data.optJSONObject("data") != null) {
                        useDefaultRemind = false;
                        HomeRemindInfo bean = GetEntity.getHomeRemindInfo(data.optJSONObject("data"));
                        showRemind(bean);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    useDefaultRemind = true;
                    showRemind((HomeRemindInfo) null);
                }
            };
            RequestConfig config = new RequestConfig();
            config.setCallback(callback).setActivity(getActivity());
            HttpManager.getInstance(UiUtil.getContext()).queryDoctorRemind(config);
        } else {
            useDefaultRemind = true;
        }
    }

    /**
     * Set on any reply with data, even an empty one; onDestroy caches the hospital list only after
     * that.
     */
    private boolean hospitalLoaded;

    /**
     * 获取热门医院数据
     */
    private void loadHotHospitals(final int start, final int pageSize) {
        // Requests hot hospitals of the current city from index start, with the other filters at
        // 0. The callback replaces the list (refresh), appends to it (load more) or shows an empty
        // footer. All paths reattach the item click handler and stop the refresh spinner.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("cityId", LocationUtil.getLocationCityId(activity));
        map.put("districtId", 0);
        map.put("hospitalService", 0);
        map.put("isHot", 1);
        map.put("startIndex", start);
        map.put("pageSize", pageSize);
        map.put("orderBy", 0);
        map.put("hospitalType", 0);
        JsonCallback hotHosCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject, String responseInfo) {
                StatusViewUtils.hideStatusView(rootView);
                refreshLayout.setRefreshing(false);
                // Without cached data the current list is redrawn as it stands.
                if (cacheObject != null) {
                    hospitals = (ArrayList<HospitalInfo>) cacheObject.getObject();
                    hospitalAdapter = new BaseHospitalListAdapter(hospitals, activity);
                    hospitalList.setAdapter(hospitalAdapter);
                    initHospitalClick();
                } else {
                    showHospitalCache();
                }
            }

            @Override
            public void onSuccessWithData(JSONObject result, JSONObject data, String errorInfo) {
                StatusViewUtils.hideStatusView(rootView);
                JSONArray jsonArray = data.optJSONArray("data");
                hospitalLoaded = true;
                if (jsonArray != null && jsonArray.length() > 0) {
                    ConcurrentHashMap<String, Object> mParams = new ConcurrentHashMap<>();
                    mParams.put("CITY_ID", LocationUtil.getLocationCityId(UiUtil.getContext()));
                    // PAGE_INDEX is start / pageSize, so starts 0 and 5 with size 5 report pages 0
                    // and 1; PAGE_SIZE is the count actually returned.
                    mParams.put("PAGE_INDEX", start / pageSize);
                    mParams.put("PAGE_SIZE", jsonArray.length());
                    DataReportManager.getInstance().reportActionWithParams("JZ190011", mParams);
                    // A refresh clears the same list instance and refills it, so an existing
                    // adapter needs only releaseTags and a notify.
                    if (!isLoadMore) {
                        hospitalList.removeFooterView(emptyFooter);
                        hospitals.clear();
                        hospitalList.removeFooterView(loadingFooter);
                        GetEntity.getHotHospitalList(data, hospitals);
                        if (hospitalAdapter != null) {
                            hospitalAdapter.releaseTags();
                            hospitalAdapter.notifyDataSetChanged();
                        } else {
                            hospitalAdapter = new BaseHospitalListAdapter(hospitals, activity);
                            hospitalList.setAdapter(hospitalAdapter);
                        }
                    } else {
                        // Load more appends and keeps the loading footer at the list end, removing
                        // it first so it is never added twice.
                        GetEntity.getHotHospitalList(data, hospitals);
                        hospitalList.removeFooterView(loadingFooter);
                        hospitalList.addFooterView(loadingFooter);
                        hasMore = true;
                        if (hospitalAdapter != null) {
                            hospitalAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // An empty load-more page ends paging. An empty refresh builds a new adapter
                    // on an empty list and attaches the empty footer. Either way only pull-down
                    // stays enabled.
                    if (isLoadMore) {
                        hasMore = false;
                        ToastUtils.show("没有更多数据了");
                    } else {
                        if (hospitals != null && hospitals.size() > 0) {
                            hospitals.clear();
                        } else {
                            hospitals = new ArrayList<>();
                        }
                        hospitalAdapter = new BaseHospitalListAdapter(hospitals, activity);
                        hospitalList.setAdapter(hospitalAdapter);
                        hospitalList.removeFooterView(emptyFooter);
                        hospitalList.addFooterView(emptyFooter);
                    }
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                }
                initHospitalClick();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMsg) {
                StatusViewUtils.hideStatusView(rootView);
                refreshLayout.setRefreshing(false);
                if (cacheObject != null) {
                    hospitals = (ArrayList<HospitalInfo>) cacheObject.getObject();
                    hospitalAdapter = new BaseHospitalListAdapter(hospitals, activity);
                    hospitalList.setAdapter(hospitalAdapter);
                    initHospitalClick();
                } else {
                    showHospitalCache();
                }
            }
        };
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(map).setCallback(hotHosCallback).setShowLoading(false)
                .setView(rootView).setActivity(getActivity()).setNeedLogin(false);
        // The second argument is true for any start other than 0.
        HttpManager.getInstance(UiUtil.getContext()).queryHospitals(requestConfig, start != 0);
    }

    /**
     * 用当前的医院数据重建列表
     */
    private void showHospitalCache() {
        // Rebuilds the adapter on whatever hospitals already holds, attaches the empty footer when
        // it holds nothing, and limits refreshing to pull-down.
        hospitalAdapter = new BaseHospitalListAdapter(hospitals, activity);
        hospitalList.setAdapter(hospitalAdapter);
        initHospitalClick();
        if (hospitals.size() == 0) {
            hospitalList.removeFooterView(emptyFooter);
            hospitalList.addFooterView(emptyFooter);
        }
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    /**
     * 重置各种模块
     */
    private void resetSections() {
        // Called by initData before any data returns. Empty lists hide the tag and icon sections,
        // loadAdvList gets a null banner list, and a null reminder shows the default advert card
        // from the current adverts map or hides the card.
        loadAdvList(null, hospitalList, headerView, "就诊");
        showTagAdverts(new ArrayList<AdvertList>());
        showIconAdverts(new ArrayList<AdvertList>());
        showRemind((HomeRemindInfo) null);
    }

    /**
     * Dispatches the top bar, header, footer and top advert cell clicks by view id; each advert
     * cell reports its own stat code before opening its tagged link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a7z:
                DataReportManager.getInstance().reportAction("JZ100071");
                Bundle sBundle = new Bundle();
                sBundle.putInt("SEARCH_TYPE", 1);
                ActivityNavigator.startWithBundle(activity, VisitSearchActivity.class, sBundle);
                break;
            case R.id.st:
                ActivityNavigator.open(activity, CaptureActivity.class);
                break;
            case R.id.t1:
                DataReportManager.getInstance().reportAction("JZ100011");
                ActivityNavigator.start(activity, CitySelectActivity.class);
                getActivity().overridePendingTransition(R.anim.h, R.anim.q);
                break;
            case R.id.u2:
                // The footer button reports two codes: one through openHospitalListWithStat and
                // one after it.
                openHospitalListWithStat("JZ100111");
                DataReportManager.getInstance().reportAction("JZ190031");
                break;
            case R.id.vu:
                openHospitalListWithStat("JZ190021");
                break;
            // Reloads only when the network is reported available, showing the loading view and
            // running the same path as a pull-down.
            case R.id.a2i:
                if (!AppUtil.isNetworkUnavailable(UiUtil.getContext())) {
                    StatusViewUtils.showLoadingView(rootView);
                    onRefresh(SwipyRefreshLayoutDirection.TOP);
                }
                break;
            case R.id.a46:
                DataReportManager.getInstance().reportAction("JZ100121");
                openPhotoAdvert(v);
                break;
            case R.id.a49:
                DataReportManager.getInstance().reportAction("JZ100141");
                openPhotoAdvert(v);
                break;
            case R.id.a4b:
                DataReportManager.getInstance().reportAction("JZ100151");
                openPhotoAdvert(v);
                break;
            case R.id.a4k:
                DataReportManager.getInstance().reportAction("JZ100131");
                openPhotoAdvert(v);
                break;
        }
    }

    /**
     * Does nothing when the cell has no advert tag or an empty link.
     */
    private void openPhotoAdvert(View v) {
        AdvertList advert = (AdvertList) v.getTag();
        if (advert != null && !StringUtils.isEmpty(advert.getLinkUrl())) {
            Bundle bundle = new Bundle();
            bundle.putString("url", advert.getLinkUrl());
            ActivityNavigator.startWithBundle(activity, PhotoSelectWebViewActivity.class, bundle);
        }
    }

    /**
     * An empty code skips the report; the list always opens in hot mode here.
     */
    private void openHospitalListWithStat(String lastViewHospitalPageCode) {
        if (!StringUtils.isEmpty(lastViewHospitalPageCode)) {
            DataReportManager.getInstance().reportAction(lastViewHospitalPageCode);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(HospitalListActivity.KEY_IS_HOT_HOSPITAL, true);
        ActivityNavigator.startWithBundle(activity, HospitalListActivity.class, bundle);
    }

    /**
     * Pull-down resets paging, reloads the reminder, the adverts and the first five hospitals, and
     * re-enables pull-up. Pull-up requests five hospitals from index 5 and leaves only pull-down
     * enabled.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                isLoadMore = false;
                loadRemind();
                loadAdverts();
                loadHotHospitals(0, 5);
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                break;
            case BOTTOM:
                isLoadMore = true;
                loadHotHospitals(5, 5);
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                break;
        }
    }

    /**
     * Without network only the retry view is shown, with this fragment as its click listener; the
     * reminder is not loaded here.
     */
    private void loadInitialData() {
        if (!AppUtil.isNetworkUnavailable(UiUtil.getContext())) {
            loadAdverts();
            loadHotHospitals(0, 5);
        } else {
            StatusViewUtils.showRetryButton(rootView, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        activity.unregisterReceiver(receiver);
        ArrayList<HospitalInfo> temps = new ArrayList<HospitalInfo>();
        // Caches at most seven hospitals. Lists under eight are copied whole and longer ones
        // through subList(0, 7), so 12 hospitals cache the first 7.
        if (hospitals.size() < 8) {
            temps.addAll(hospitals);
        } else {
            temps.addAll(hospitals.subList(0, 7));
        }
        if (hospitalLoaded) {
            // The key combines the city id with SAVE_CITY_HOS, so each city has its own cached
            // list.
            CacheManager.getInstance(activity).put(AppUtil.buildCacheKey("", LocationUtil.getLocationCityId(activity) + SAVE_CITY_HOS, false), temps);
        }
        if (advertCached) {
            CacheManager.getInstance(activity).put(AppUtil.buildCacheKey("", advertArrayKey, false), advertArray);
        }
    }

    /**
     * Reports page show and hide on tab switches. onPageShow runs only once the view exists, and
     * onPageHide only if the page had been shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            setPageCode("JZ1000");
            if (rootView != null) {
                onPageShow();
            }
        } else if (userVisible) {
            onPageHide();
            userVisible = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the host to be MainActivity. The page counts as shown only when it is the
        // current tab, and the city label is handed to the host on every resume.
        MainActivity host = (MainActivity) getActivity();
        if (host.getCurrentTab() == getPageIndex()) {
            onPageShow();
        }
        host.setCityTextView(topBarTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (((MainActivity) getActivity()).getCurrentTab() == getPageIndex()) {
            onPageHide();
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // The reminder is fetched again on every show, not only on refresh.
        loadRemind();
    }

    /**
     * Suffix of the per-city hospital cache key built in onDestroy.
     */
    private final String SAVE_CITY_HOS = "SAVE_CITY_HOS";

    /**
     * Handles location_changed by reloading the tab and user_logoff by resetting the reminder
     * card.
     */
    private LocationLogoffReceiver receiver = new LocationLogoffReceiver();

    class LocationLogoffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts that arrive while the fragment is not attached, since the handlers
            // use its views and activity.
            if (!isAdded()) {
                return;
            }
            if ("location_changed".equals(intent.getAction())) {
                // A city change drops paging state and the loading footer, shows the loading view,
                // and reloads the adverts and the first page; the reminder is not reloaded here.
                isLoadMore = false;
                hasMore = false;
                hospitalList.removeFooterView(loadingFooter);
                StatusViewUtils.showLoadingView(rootView);
                loadInitialData();
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            } else if ("user_logoff".equals(intent.getAction())) {
                // After logoff the card falls back to the default advert or hides.
                showRemind((HomeRemindInfo) null);
            }
        }
    }

    /**
     * Opaque state: solid background color, alternate icons and title color, shade visible.
     */
    public void setTopBarExpanded() {
        topBar.setBackgroundColor(UiUtil.getResources().getColor(R.color.c7));
        topBarTitle.setTextColor(UiUtil.getResources().getColor(R.color.c1));
        topBarLeftIcon.setImageResource(R.drawable.rv);
        topBarRightIcon.setImageResource(R.drawable.rx);
        topBarShade.setVisibility(View.VISIBLE);
    }

    /**
     * Resets to the drawable background, which also gives setTopBarAlpha a background to fade.
     */
    public void setTopBarCollapsed() {
        topBar.setBackgroundDrawable(UiUtil.getResources().getDrawable(R.drawable.pv));
        topBarTitle.setTextColor(UiUtil.getResources().getColor(R.color.c3));
        topBarLeftIcon.setImageResource(R.drawable.ru);
        topBarRightIcon.setImageResource(R.drawable.rw);
        topBarShade.setVisibility(View.GONE);
    }

    /**
     * @param alpha 取值范围0.f~1.f
     */
    public void setTopBarAlpha(float alpha) {
        // A null background leaves nothing to fade, so the bar collapses. Alpha from 0 to 1 maps
        // to 0 to 255 and is also applied to the shade, so 0.5 gives 127. Above 1 the bar expands,
        // and a negative value only invalidates.
        if (topBar.getBackground() != null) {
            if (alpha >= 0 && alpha <= 1) {
                topBar.getBackground().setAlpha((int) (255 * alpha));
                topBarShade.setAlpha(alpha);
            } else if (alpha > 1) {
                setTopBarExpanded();
            }
        } else {
            setTopBarCollapsed();
        }
        topBar.invalidate();
    }
}
