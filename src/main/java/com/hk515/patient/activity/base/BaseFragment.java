/*
 * Base class for the app's fragments. It keeps the host activity and context from onCreate, builds
 * its view through the abstract createView, and calls initData once the host activity exists. The
 * host calls onPageShow and onPageHide as the fragment becomes visible or hidden; these report
 * page timing and start or stop the ad carousel. The two ad loaders turn JSON or AdvertList items
 * into AdvInfo objects, build a new AdvViewPager and put its view at the top of a ListView,
 * replacing the previous header on reloads. onDestroyView cancels HttpManager requests tagged with
 * the class name.
 */
package com.hk515.patient.activity.base;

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
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.viewPager.AdvViewPager;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.AdvertList;
import com.hk515.patient.entity.PageTrack;
import com.hk515.patient.entity.SwitchInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until onCreate, so helpers that use it, such as animateLeftIn and onPageShow, must not
     * run before then.
     */
    public Activity activity;
    public boolean isFirstLoad = true;
    protected String visitFlagKey = "IS_ALREADY_IN_VISIT";
    protected String adviceFlagKey = "IS_ALREADY_IN_ADVICE";
    /**
     * Requests tagged with this name are cancelled in onDestroyView.
     */
    protected String tag = this.getClass().getSimpleName();
    /**
     * 封装页面的追踪信息
     */
    protected PageTrack pageTrack = null;
    /**
     * 界面代码
     */
    protected String pageCode = "";
    private Context context;
    private View headerView;
    private AdvViewPager advViewPager;
    /**
     * Stays -1 until the host calls setPageIndex.
     */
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
        activity = getActivity();
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater);
    }

    public abstract View createView(LayoutInflater inflater);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the host activity's onCreate has finished, so initData can use the activity
        // and its views.
        initData();
    }

    public void initData() {
    }

    /**
     * 广告页解析
     *
     * @param advertlist json数组
     * @param listView   添加广告头部的列表
     * @param pageType   页面的类型
     * @param refreshLayout 刷新layout
     */
    public void loadAdvFromJson(JSONArray advertlist, ListView listView, SwipyRefreshLayout refreshLayout, String pageType) {
        List<AdvInfo> advInfos = new ArrayList<>();

        try {
            if (advertlist != null) {
                int length = advertlist.length();
                for (int i = 0; i < length; i++) {
                    AdvInfo advInfo = new AdvInfo();
                    SwitchInfo swichInfo = new SwitchInfo();
                    // A non-object element makes jsonObject null; the exception that follows is
                    // caught below, and no header is changed in that call.
                    JSONObject jsonObject = advertlist.optJSONObject(i);
                    advInfo.setAdvId(StringUtils.nullToEmpty((jsonObject.optString("advertId"))));
                    advInfo.setImgUrl(StringUtils.nullToEmpty(jsonObject.optString("itemPicURL")));
                    // optInt and optBoolean default to 0 and false when a field is absent, so such
                    // an item gets switch type 0 and no share icon.
                    swichInfo.setSwitchType(jsonObject.optInt("itemType"));
                    swichInfo.setSwitchExtraId(StringUtils.nullToEmpty(jsonObject.optString("itemID")));
                    swichInfo.setSwitchUrl(StringUtils.nullToEmpty(jsonObject.optString("itemLinkURL")));
                    swichInfo.setExtraData(StringUtils.nullToEmpty(jsonObject.optString("itemData")));

                    swichInfo.setShareImage(StringUtils.nullToEmpty(jsonObject.optString("shareImage")));
                    swichInfo.setShareSummary(StringUtils.nullToEmpty(jsonObject.optString("shareSummary")));
                    swichInfo.setShareTitle(StringUtils.nullToEmpty(jsonObject.optString("shareTitle")));
                    swichInfo.setShowShareIcon(jsonObject.optBoolean("showShareBtn"));

                    advInfo.setSwichInfo(swichInfo);
                    advInfos.add(advInfo);
                }
            }

            // When the fragment is detached, no new pager is built and the header below comes from
            // whatever advViewPager already holds.
            if (getContext() != null) {
                advViewPager = new AdvViewPager(new WeakReference<Context>(getContext()), pageType);
                advViewPager.setData(advInfos);
            }

            // isFirstLoad becomes false after the first successful call by either loader, so later
            // calls first remove the header this fragment added.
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

    public void loadAdvList(List<AdvertList> advertList, ListView listView, ViewGroup mHomeContentLayout, String pageType) {
        List<AdvInfo> advInfos = new ArrayList<>();
        try {
            if (advertList != null) {
                for (int i = 0; i < advertList.size(); i++) {
                    AdvInfo advInfo = new AdvInfo();
                    SwitchInfo swichInfo = new SwitchInfo();
                    AdvertList advert = advertList.get(i);
                    advInfo.setAdvId(StringUtils.nullToEmpty(advert.getAdvertId()));

                    advInfo.setImgUrl(advert.getAdvertImgUrl());
                    // Every item from this list gets switch type 200. Apart from the advert id,
                    // the fields are passed on without the null-to-empty conversion used for JSON.
                    swichInfo.setSwitchType(200);
                    swichInfo.setSwitchUrl(advert.getLinkUrl());

                    swichInfo.setShareImage(advert.getShareImgUrl());
                    swichInfo.setShareSummary(advert.getShareContent());
                    swichInfo.setShareTitle(advert.getShareTitle());
                    swichInfo.setShowShareIcon(advert.isShare());

                    advInfo.setSwichInfo(swichInfo);
                    advInfos.add(advInfo);
                }
            }
            if (getContext() != null) {
                advViewPager = new AdvViewPager(new WeakReference<Context>(getContext()), pageType);
                advViewPager.setData(advInfos);
            }
            // Trace: the first call sees 0 headers and adds the pager, then mHomeContentLayout. A
            // second call sees 2, removes both and adds them again, so the pager stays above the
            // content block. Headers added by other code also count here.
            if (listView.getHeaderViewsCount() != 0) {
                isFirstLoad = false;
                listView.removeHeaderView(mHomeContentLayout);
                listView.removeHeaderView(headerView);
            }
            headerView = advViewPager.getView();

            listView.addHeaderView(headerView);
            listView.addHeaderView(mHomeContentLayout);
            isFirstLoad = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateLeftIn() {
        // Same transition pair as BaseActivity.activityLeftIn; it must follow a startActivity or
        // finish on the host to take effect.
        activity.overridePendingTransition(R.anim.m, R.anim.r);
    }

    /**
     * 在调用setContentView或者initData()之前调用
     *
     * @param pageCode
     */
    protected void setPageCode(String pageCode) {
        this.pageCode = pageCode;
    }

    /**
     * Each call should be matched by onPageHide, since MobclickAgent pairs page starts with page
     * ends by name.
     */
    public void onPageShow() {
        UpdateBubbleManager.checkVersion(activity);

        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageStart(pageCode);
        }

        if (advViewPager != null) {
            advViewPager.startAutoScroll();
        }
    }

    public void onPageHide() {
        if (!StringUtils.isEmpty(pageCode)) {
            MobclickAgent.onPageEnd(pageCode);
        }

        if (advViewPager != null) {
            advViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled when the view is destroyed rather than in onDestroy, so no callback is left to
        // touch views that no longer exist.
        HttpManager.getInstance(getActivity()).cancelByTag(tag);
    }

    public AdvViewPager getAdvViewPager() {
        // Null until one of the ad loaders has built a pager.
        return advViewPager;
    }

    // refresh: the oldest version's tab pages (MineMainActivity) reload their data here, with the
    // loading indicator when showLoading is set; a page with nothing to reload ignores it.
    public void refresh(boolean showLoading) {
    }

    // The oldest version's fragment tabs (BaseFragmentActivity.switchFragment): whether the tab is
    // the one shown, and the host's word that a screen it opened has returned.
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** refresh: the shown data must be loaded again. */
    public void onActivityReturn(boolean refresh) {
    }
}
