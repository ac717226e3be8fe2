/*
 * Base fragment. onCreate caches the host activity and context, onCreateView delegates to
 * createContentView, and onActivityCreated runs initData. loadAdvertisements turns a JSON array
 * into AdvInfo banners and places them in an AdvViewPager as a ListView header, replacing the
 * previous header on later calls. onPageResume and onPagePause are not tied to fragment lifecycle
 * methods here, so callers must invoke them to report page analytics and to start or stop banner
 * auto-scroll.
 */
package com.hk515.patient.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hk515.patient.R;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.PageTrack;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.utils.ActivityTracker;
import com.hk515.patient.utils.AdvViewPager;
import com.hk515.patient.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轻度封装的fragment
 */
public abstract class BaseFragment extends Fragment {

    private AdvViewPager advViewPager;

    private View headerView;

    /**
     * True until the first banner header is added. From then on, each load removes the old header
     * before adding the new one.
     */
    public boolean isFirstLoad = true;

    protected String alreadyInVisitKey = "IS_ALREADY_IN_VISIT";
    protected String alreadyInAdviceKey = "IS_ALREADY_IN_ADVICE";

    public abstract View createContentView(LayoutInflater inflater);

    public Activity activity;


    private Context context;

    private int pageIndex = -1;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here, so activity is what animateLeftIn, animateUpIn and onPageResume use later.
        activity = getActivity();
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs only after the host activity's onCreate has finished.
        initData();
    }

    public void initData() {
    }

    protected PageTrack pageTrack = null;

    /**
     * Each array element becomes one AdvInfo carrying a SwitchInfo, in array order. A null data
     * array gives an empty banner list. Any exception is only printed, so a failure partway leaves
     * the list with whatever header state it had reached.
     */
    public void loadAdvertisements(JSONArray data, ListView listView, SwipyRefreshLayout ptrFrame, String navClass) {
        List<AdvInfo> advBanners = new ArrayList<>();
        try {
            if (data != null) {
                int advCount = data.length();
                for (int i = 0; i < advCount; i++) {
                    AdvInfo advInfo = new AdvInfo();
                    SwitchInfo switchInfo = new SwitchInfo();
                    JSONObject obj = data.optJSONObject(i);
                    advInfo.setAdvId(StringUtils.nullToEmpty(obj.optString("advertId")));
                    advInfo.setImgUrl(StringUtils.nullToEmpty(obj.optString("itemPicURL")));
                    switchInfo.setSwitchType(obj.optInt("itemType"));
                    switchInfo.setSwitchExtraId(StringUtils.nullToEmpty(obj.optString("itemID")));
                    switchInfo.setSwitchUrl(StringUtils.nullToEmpty(obj.optString("itemLinkURL")));
                    switchInfo.setExtraData(StringUtils.nullToEmpty(obj.optString("itemData")));
                    switchInfo.setShareImage(StringUtils.nullToEmpty(obj.optString("shareImage")));
                    switchInfo.setShareSummary(StringUtils.nullToEmpty(obj.optString("shareSummary")));
                    switchInfo.setShareTitle(StringUtils.nullToEmpty(obj.optString("shareTitle")));
                    // A missing showShareBtn reads as false, so the share icon is hidden. Only an
                    // explicit true shows it.
                    switchInfo.setIsHideShareIcon(!obj.optBoolean("showShareBtn"));
                    advInfo.setSwichInfo(switchInfo);
                    advBanners.add(advInfo);
                }
            }
            // Once the fragment is detached, getContext is null, no new pager is built, and the
            // pager from an earlier call is used below.
            if (getContext() != null) {
                advViewPager = new AdvViewPager(new WeakReference<>(getContext()), navClass);
                advViewPager.setData(advBanners);
            }
            // Removing the previous header first keeps repeated loads, such as a pull-to-refresh,
            // from stacking banner headers.
            if (!isFirstLoad) {
                listView.removeHeaderView(headerView);
            }
            headerView = advViewPager.getView();
            listView.addHeaderView(headerView);
            isFirstLoad = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateLeftIn() {
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    public void animateUpIn() {
        activity.overridePendingTransition(R.anim.a2, R.anim.q);
    }

    protected String pageCode = "";

    protected void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    /**
     * Also re-records the host activity with ActivityTracker. Auto-scroll starts only once
     * loadAdvertisements has created a pager.
     */
    public void onPageResume() {
        ActivityTracker.trackActivity(activity);
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageStart(pageCode);
        }
        if (advViewPager != null)
            advViewPager.startAutoScroll();
    }

    /**
     * Mirrors onPageResume: the page end is reported only when a pageCode is set, and auto-scroll
     * stops if a pager exists.
     */
    public void onPagePause() {
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageEnd(pageCode);
        }
        if (advViewPager != null)
            advViewPager.stopAutoScroll();
    }

    public AdvViewPager getAdvViewPager() {
        return advViewPager;
    }
}
