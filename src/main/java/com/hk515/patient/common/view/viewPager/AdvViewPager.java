/*
 * Shows a looping banner of ads as a list row: createView builds a RelativeLayout holding a
 * MyViewPager with an IndicatorView pinned at the bottom, and onDataChanged, run after a new
 * List<AdvInfo> is bound, resizes the indicator, jumps to a far-off virtual page and turns swiping
 * and auto-scroll on or off. The adapter reports an effectively endless page count and maps each
 * virtual position onto the ad list by modulo, loading images into Fresco views and sending clicks
 * to SwitchNavigator. AutoScrollTask moves forward one page every 3 seconds through posted
 * callbacks; touches pause it and releases resume it. createView must run before onDataChanged,
 * which uses viewPager, indicator and autoScroll without null checks.
 */
package com.hk515.patient.common.view.viewPager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BindableViewHolder;
import com.hk515.patient.activity.common.SwitchNavigator;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.uiView.IndicatorView;
import com.hk515.patient.common.view.uiView.MyViewPager;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.SwitchInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class AdvViewPager extends BindableViewHolder<List<AdvInfo>> implements ViewPager.OnPageChangeListener {

    private MyViewPager viewPager;
    private AdvPagerAdapter adapter;
    private IndicatorView indicator;

    private long lastTouchTime = 0;
    private AutoScrollTask autoScroll;
    private Drawable placeholder;
    private RelativeLayout container;

    /**
     * Held weakly; instantiateItem builds a page only while this still resolves to a Context, and
     * returns null otherwise.
     */
    public WeakReference<Context> contextRef;
    /**
     * Click events are reported only when this token is non-empty.
     */
    private String userToken;

    /**
     * Becomes true only through setStatsEvents and is never reset; it gates reporting and picks
     * the sd rather than nq default image.
     */
    private boolean statsEnabled = false;
    private String pageId;
    private String viewEventName;
    private String clickEventName;

    private final Timer timer = new Timer();

    public AdvViewPager(WeakReference<Context> context, String token) {
        contextRef = context;
        userToken = token;
    }

    @Override
    public View createView() {
        //container is the parent, viewpager the child
        container = new RelativeLayout(UiUtil.getContext());
        //layout params for container
        AbsListView.LayoutParams containerLp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                UiUtil.getScaledWidth());
        // AbsListView params let the container sit as a list row; its height comes from
        // UiUtil.getScaledWidth().
        container.setLayoutParams(containerLp);

        //add viewpager
        viewPager = new MyViewPager(UiUtil.getContext());
        RelativeLayout.LayoutParams vpLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        viewPager.setLayoutParams(vpLp);
        adapter = new AdvPagerAdapter();
        viewPager.setAdapter(adapter);

        //add indicator
        indicator = new IndicatorView(UiUtil.getContext());
        indicator.setInterval(UiUtil.dpToPx(10));
        indicator.setIndicatorDrawable(UiUtil.getDrawable(R.drawable.b0));
        RelativeLayout.LayoutParams indLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        indLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indLp.setMargins(0, 0, UiUtil.dpToPx(10), UiUtil.dpToPx(10));
        indicator.setLayoutParams(indLp);
        indicator.setSelection(0);

        // Page selections reach onPageSelected, which keeps the indicator and view stats in step
        // with the pager.
        viewPager.addOnPageChangeListener(AdvViewPager.this);
        container.addView(viewPager);
        container.addView(indicator);

        // The task is created once and reused if createView runs again, so a running task is not
        // lost.
        if (autoScroll == null) {
            autoScroll = new AutoScrollTask();
        }

        return container;
    }

    @Override
    public void onDataChanged() {
        List<AdvInfo> list = getData();
        indicator.setCount(list.size());
        // getCount is constant, so setting the adapter again makes the pager rebuild its pages
        // from the new data. The start page is size*1000: with 4 ads it is 4000, and 4000 % 4 = 0
        // shows the first ad; an empty list starts at 0.
        viewPager.setAdapter(adapter);
        //start deep inside the virtual page range so the pager can scroll both ways
        viewPager.setCurrentItem(list.size() * 1000, true);
        // Only two or more ads allow swiping, show the indicator and auto-scroll; one ad or none
        // freezes the pager and hides the dots while keeping their space.
        if (getData().size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            autoScroll.start();
            viewPager.setScrollable(true);
        } else {
            autoScroll.stop();
            viewPager.setScrollable(false);
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    public void startAutoScroll() {
        // Null before createView has run; a single ad is never auto-scrolled.
        if (autoScroll != null && getData().size() > 1) {
            autoScroll.start();
        }
    }

    public void stopAutoScroll() {
        if (autoScroll != null) {
            autoScroll.stop();
        }
    }

    private class AutoScrollTask implements Runnable {

        /**
         * Makes start and stop no-ops when already in the wanted state.
         */
        private boolean bRunning = false;
        private int nInterval = 3000;//1000*3=3s


        public void start() {
            if (!bRunning) {
                bRunning = true;
                // Clearing pending posts first keeps at most one queued run of this task.
                UiUtil.removeCallbacks(this);
                UiUtil.postDelayed(this, nInterval);
            }
        }

        public void stop() {
            if (bRunning) {
                UiUtil.removeCallbacks(this);
                bRunning = false;
            }
        }

        @Override
        public void run() {
            // A run that arrives after stop does nothing and does not post itself again.
            if (bRunning) {
                UiUtil.removeCallbacks(this);
                int index = viewPager.getCurrentItem();
                // Always steps forward; with Integer.MAX_VALUE pages and a start near size*1000
                // the end is practically never reached.
                viewPager.setCurrentItem(index + 1, true);

                UiUtil.postDelayed(this, nInterval);
            }

        }
    }

    private class AdvPagerAdapter extends PagerAdapter implements View.OnTouchListener {

        @Override
        public int getCount() {
            // Endless virtual pages make the banner loop; each real ad is position % size.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem can return null when the context is gone, hence the check.
            if (object != null && (object instanceof SimpleDraweeView)) {
                container.removeView((SimpleDraweeView) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView view = null;
            if (contextRef != null && contextRef.get() != null) {
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(contextRef.get().getResources());
                GenericDraweeHierarchy hierarchy = null;
                // A caller-supplied placeholder doubles as the failure image; otherwise both use
                // sd or nq depending on statsEnabled.
                if (placeholder != null) {
                    hierarchy = builder
                            .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FIT_XY)
                            .setFailureImage(placeholder, ScalingUtils.ScaleType.FIT_XY)
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                            .build();
                } else {
                    hierarchy = builder
                            .setPlaceholderImage(UiUtil.getDrawable(statsEnabled ? R.drawable.sd : R.drawable.nq), ScalingUtils.ScaleType.FIT_XY)
                            .setFailureImage(UiUtil.getDrawable(statsEnabled ? R.drawable.sd : R.drawable.nq
                            ), ScalingUtils.ScaleType.FIT_XY)
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                            .build();
                }

                //设置占位图
                view = new SimpleDraweeView(contextRef.get());
                view.setHierarchy(hierarchy);
                if (getData().size() > 0) {
                    final AdvInfo advInfo;
                    // Example: 3 ads at position 3001 gives 3001 % 3 = 2, the third ad.
                    advInfo = getData().get(position % getData().size());
                    //设置图片
                    view.setImageURI(Uri.parse(advInfo.getImgUrl()));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reporting needs a token, enabled stats and an ad id, but navigation
                            // below happens either way.
                            if (!StringUtils.isEmpty(userToken) && statsEnabled && advInfo != null && !StringUtils.isEmpty(advInfo.getAdvId())) {
                                ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
                                map.put("AD_ID", advInfo.getAdvId());
                                DataReportManager.getInstance().reportActionWithParams(clickEventName, map);
                            }
                            SwitchInfo swichInfo = advInfo.getSwichInfo();
                            SwitchNavigator.getInstance().navigate(contextRef.get(), swichInfo);
                        }
                    });
                } else {
                    // With no ads the page only gets a background: sq if a placeholder was set,
                    // else sd or nq.
                    if (placeholder != null) {
                        view.setBackgroundResource(R.drawable.sq);
                    } else {
                        view.setBackgroundResource(statsEnabled ? R.drawable.sd : R.drawable.nq);
                    }

                }
                // Added at index 0 of the pager's children.
                container.addView(view, 0);
                view.setOnTouchListener(this);

            }
            return view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the pager still swipe and the click listener still fire; down
            // pauses auto-scroll, and up or cancel restarts it only when there is more than one
            // ad.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                autoScroll.stop();
            } else {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && getData().size() > 1) {
                    autoScroll.start();
                }
            }
            return false;
        }
    }

    /**
     * Call before pages are built so placeholders and click reporting pick up the stats mode.
     */
    public void setStatsEvents(String _pageId, String _viewEvt, String _clickEvt) {
        statsEnabled = true;
        pageId = _pageId;
        viewEventName = _viewEvt;
        clickEventName = _clickEvt;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    public int getContainerHeight() {
        // -1 means createView has not run; before layout the height is 0.
        return container != null ? container.getHeight() : -1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (statsEnabled) {
            // Counted on every selection, including those made by auto-scroll.
            DataReportManager.getInstance().countPendingAction(viewEventName, pageId);
        }
        if (getData().size() > 0) {
            // Maps the virtual position back to a dot, e.g. 4002 with 4 ads selects dot 2.
            indicator.setSelection(position % getData().size());
        }
    }
}
