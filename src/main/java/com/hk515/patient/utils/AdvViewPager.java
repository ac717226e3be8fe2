/*
 * Shows a list of AdvInfo banners as an endlessly swipeable pager with a page indicator and timed
 * auto-advance. createView builds the container, pager, indicator and AutoScroller. refresh needs
 * createView to have run, because it uses the indicator, pager and scroller. refresh resets the
 * adapter, jumps to a far-out position, and starts or stops scrolling based on the item count. The
 * adapter maps each of its Integer.MAX_VALUE virtual positions onto the data by modulo, so the
 * same ads repeat in both directions. Touching an image pauses the scroller, and a click can log
 * an event before the ad's SwitchInfo goes to PushNotificationHandler.
 */
package com.hk515.patient.utils;

import android.content.Context;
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
import com.hk515.patient.analytics.EventTracker;
import com.hk515.patient.base.BaseDataView;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.SwitchInfo;
import com.hk515.patient.view.MyViewPager;
import com.hk515.patient.view.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;

public class AdvViewPager extends BaseDataView<List<AdvInfo>> implements
        ViewPager.OnPageChangeListener {

    private PageIndicator indicator;
    private RelativeLayout container;
    private MyViewPager viewPager;
    private AdvPagerAdapter adapter;
    private AutoScroller autoScroller;
    /**
     * Held weakly so the pager does not keep the Context from being collected; instantiateItem
     * adds no page and returns null once it is cleared.
     */
    public WeakReference<Context> context;

    private long lastTime=0;

    /**
     * Set only by setTrackKeys; while false, neither page switches nor clicks are reported.
     */
    private boolean tracking = false;
    private String trackPageKey;
    private String trackClickKey;

    private final Timer timer = new Timer();

    /**
     * A null or empty pageId skips click tracking even when tracking is on.
     */
    private String pageId;

    public AdvViewPager(WeakReference<Context> context, String pageId) {
        this.context = context;
        this.pageId = pageId;
    }

    /**
     * Each call replaces the container, pager, indicator and adapter fields. The AutoScroller is
     * kept if it exists, and its run method always reads the current viewPager field.
     */
    @Override
    public View createView() {
        container = new RelativeLayout(DensityUtils.getContext());
        // AbsListView layout params let the container sit as a row or header inside a list; the
        // height comes from DensityUtils.getAdvHeight().
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getAdvHeight());
        container.setLayoutParams(layoutParams);

        viewPager = new MyViewPager(DensityUtils.getContext());
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(pagerParams);
        adapter = new AdvPagerAdapter();
        viewPager.setAdapter(adapter);

        indicator = new PageIndicator(DensityUtils.getContext());
        indicator.setInterval(DensityUtils.dip2px(10));
        indicator.setIndicatorDrawable(DensityUtils
                .getDrawable(R.drawable.b0));
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.setMargins(0, 0, DensityUtils.dip2px(10),
                DensityUtils.dip2px(10));
        indicator.setLayoutParams(indicatorParams);
        // Selection starts at 0 before any data arrives; refresh later sets the real count.
        indicator.setSelection(0);
        viewPager.addOnPageChangeListener(this);

        container.addView(viewPager);
        container.addView(indicator);

        if (autoScroller == null) {
            autoScroller = new AutoScroller();
        }
        return container;
    }

    /**
     * Setting the same adapter again makes the pager drop its cached pages and build them again
     * from the current data.
     */
    @Override
    public void refresh() {
        // 设置广告栏个数
        int count = getData().size();
        indicator.setCount(count);
        viewPager.setAdapter(adapter);
        // Starts far from position 0 so the user can also swipe backwards. With 3 ads the pager
        // goes to item 3000, and 3000 % 3 = 0 shows the first ad; with no ads it goes to item 0.
        viewPager.setCurrentItem(getData().size() * 1000, true);

        // Auto-scroll, swiping and the indicator need two or more ads. A single ad is pinned in
        // place, and its indicator is hidden but still takes up layout space (INVISIBLE).
        if (getData().size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            autoScroller.start();
            viewPager.setScrollable(true);
        } else {
            autoScroller.stop();
            viewPager.setScrollable(false);
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Maps the virtual position back to a data index: position 3004 with 3 ads selects indicator
     * dot 1. The size check avoids a modulo by zero.
     */
    @Override
    public void onPageSelected(int arg0) {
        if (tracking) {
            EventTracker.getInstance().trackPageSwitch(trackPageKey);
        }
        if (getData().size() > 0) {
            indicator.setSelection(arg0 % getData().size());
        }
    }

    /**
     * Moves the pager one item forward every intervalMs milliseconds by rescheduling itself
     * through DensityUtils after each step; the running flag is its only state.
     */
    private class AutoScroller implements Runnable {

        private int intervalMs = 3000;
        private boolean running = false;

        public AutoScroller() {
        }

        /**
         * Calling start while already running does nothing; removing pending callbacks before
         * posting leaves exactly one step queued.
         */
        public void start() {
            if (!running) {
                running = true;
                DensityUtils.removeCallbacks(this);
                DensityUtils.postDelayed(this, intervalMs);
            }
        }

        /**
         * Clearing running also makes a step that is already queued return without rescheduling.
         */
        public void stop() {
            if (running) {
                DensityUtils.removeCallbacks(this);
                running = false;
            }
        }

        /**
         * Advancing by one virtual position does not wrap here because getCount is
         * Integer.MAX_VALUE; the modulo in onPageSelected and instantiateItem turns it into the
         * next ad.
         */
        @Override
        public void run() {
            if (running) {
                DensityUtils.removeCallbacks(this);
                int index = viewPager.getCurrentItem();
                viewPager.setCurrentItem(index + 1, true);
                DensityUtils.postDelayed(this, intervalMs);
            }
        }

    }

    /**
     * Supplies the image pages and, as their touch listener, pauses auto-scroll while a finger is
     * down.
     */
    private class AdvPagerAdapter extends PagerAdapter implements
            View.OnTouchListener {

        @Override
        public int getCount() {
            // 让广告可以无限循环
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof SimpleDraweeView && object != null) {
                container.removeView((SimpleDraweeView) object);
            }
        }

        /**
         * Builds a new SimpleDraweeView for each position with FIT_XY scaling and drawable nq in
         * its hierarchy.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView imageView = null;
            if (context != null&&context.get()!=null) {
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.get()
                        .getResources())
                        .b(DensityUtils.getDrawable(R.drawable.nq))
                        .a(DensityUtils.getDrawable(R.drawable.nq))
                        .a(ScalingUtils.ScaleType.FIT_XY).build();
                imageView = new SimpleDraweeView(context.get());
                imageView.setHierarchy(hierarchy);
                if (getData().size() > 0) {
                    // Same modulo mapping as onPageSelected: position 3001 with 3 ads shows
                    // getData().get(1).
                    int index = position % getData().size();
                    final AdvInfo info = getData()
                            .get(index);

                    imageView.setImageURI(Uri.parse(info.getImgUrl()));
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A click is reported only if pageId is non-empty and setTrackKeys was
                            // called; the switch is handled either way.
                            if(!StringUtils.isEmpty(pageId)) {
                                if (tracking) {
                                    EventTracker.getInstance().trackClick(trackClickKey);
                                }
                            }

                            SwitchInfo swichInfo = info.getSwichInfo();
                            PushNotificationHandler.getInstance().handleSwitch(
                                    context.get(), swichInfo);
                        }
                    });
                } else {
                    // Without data the page shows drawable nq as a plain background and has no
                    // click action.
                    imageView.setBackgroundResource(R.drawable.nq);
                }

                // isViewFromObject compares by identity, so this same view must be the returned
                // page object.
                container.addView(imageView, 0);
                imageView.setOnTouchListener(this);
            }
            return imageView;
        }

        /**
         * Touch down stops scrolling; up or cancel restarts it only when more than one ad exists.
         */
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                autoScroller.stop();
            } else if (arg1.getAction() == MotionEvent.ACTION_UP
                    || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                if(getData().size() > 1)
                    autoScroller.start();
            }
            // Returning false leaves the event unconsumed, so the click listener and the pager's
            // swipe handling still receive it.
            return false;
        }
    }

    /**
     * autoScroller is null until createView runs, so this does nothing before then; starting also
     * requires at least two ads.
     */
    public void startAutoScroll()
    {
        if (autoScroller != null && getData().size() > 1)
        {
            autoScroller.start();
        }
    }

    /**
     * Safe to call before createView, since a null scroller is skipped.
     */
    public void stopAutoScroll()
    {
        if (autoScroller != null)
        {
            autoScroller.stop();
        }
    }

    /**
     * Turns tracking on for good; nothing in this class turns it off again.
     */
    public void setTrackKeys(String pageKey, String clickKey) {
        tracking = true;
        trackPageKey = pageKey;
        trackClickKey = clickKey;
    }
}
