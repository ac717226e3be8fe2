/*
 * Combines a row of text tabs, a sliding indicator bar and a ViewPager inflated from one layout.
 * setTitlesAndAdapter builds one equal-width tab per title, sizes the indicator to the screen
 * width divided by the tab count, and attaches the adapter together with a page-change listener.
 * Tab clicks only move the pager; the listener then shifts the indicator, moves the highlight
 * colour from the previous tab to the new one, records currentPosition and notifies the optional
 * OnPageSelectedListener. The context must be an Activity, because the screen width is read
 * through it.
 */
package com.hk515.patient.common.view.uiView;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部带有指示器的ViewPager
 */

public class IndicatorViewPager extends LinearLayout {

    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private List<TextView> tabViews;
    private View indicatorView;

    /**
     * Index of the highlighted tab, updated by buildTabs and by page selection.
     */
    private int currentPosition;
    /**
     * Pixel width of one tab slot, the screen width divided by the title count; 0 until tabs are
     * built.
     */
    private int tabWidth;
    private int screenWidth;
    private List<String> titles;
    private OnPageSelectedListener pageListener;


    public IndicatorViewPager(Context context) {
        super(context);

        initView();
    }

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setPagerLimitCount(int limitCount) {

        // Sets how many pages on each side of the current one the ViewPager keeps alive.
        viewPager.setOffscreenPageLimit(limitCount);
    }

    public void setTitlesAndAdapter(List<String> titles, PagerAdapter adapter) {

        this.titles = titles;

        // Tabs are built before the adapter is attached, so tabViews exists when the listener
        // first reports a page.
        buildTabs(0);//重新构造indicator

        setViewPagerAdapter(adapter);//重新设置adapter
    }

    public IndicatorViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.eh, this);

        viewPager = (ViewPager) findViewById(R.id.k1);
        tabContainer = (LinearLayout) findViewById(R.id.a2a);
        indicatorView = findViewById(R.id.a2b);
        // The cast throws ClassCastException when the view is created with a non-Activity context.
        screenWidth = UiUtil.getScreenSize((Activity) getContext()).width;
    }

    private void setViewPagerAdapter(PagerAdapter adapter) {


        viewPager.setAdapter(adapter);//设置adapter

        // setOnPageChangeListener replaces any earlier listener, so each call leaves exactly one
        // listener installed.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                // The indicator slides by whole tab widths; with tabWidth 360 and position 2 the
                // left margin becomes 720.
                params.leftMargin = (tabWidth * position);//移动指示器
                indicatorView.setLayoutParams(params);

                if (titles != null && titles.size() >= position) {//设置新旧页面tab的字体颜色

                    // The old tab is reset before the new one is coloured, so reselecting the same
                    // position leaves it highlighted.
                    tabViews.get(currentPosition).setTextColor
                            (getResources().getColor(R.color.c1));

                    tabViews.get(position).setTextColor
                            (getResources().getColor(R.color.av));

                    currentPosition = position;
                }

                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the tab row from titles, highlights the tab at index, and resizes the indicator to
     * one tab width.
     */
    private void buildTabs(int index) {

        // Null or empty titles return early and leave the existing tabs and indicator unchanged.
        if (titles == null || titles.size() <= 0) {
            return;
        }

        if (tabViews == null) {
            tabViews = new ArrayList<>();
        } else {
            tabViews.clear();
        }

        tabContainer.removeAllViews();

        for (int i = 0; i < titles.size(); i++) {

            String title = titles.get(i);
            TextView tabView = new TextView(getContext());

            // A width of 0 with weight 1 splits the container equally among the tabs.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1));

            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabView.setTextColor(getResources().getColor(R.color.c1));
            tabView.setGravity(Gravity.CENTER);
            tabView.setText(title);

            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    viewPager.setCurrentItem(position);
                }
            });

            tabViews.add(tabView);
            tabContainer.addView(tabView);
        }

        // index must be a valid position in titles, or get throws.
        tabViews.get(index).setTextColor
                (getResources().getColor(R.color.av));

        currentPosition = index;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // Integer division drops the remainder: 1080 px over 3 titles gives 360, over 7 titles
        // gives 154.
        tabWidth = screenWidth / titles.size();
        params.width = tabWidth;

        indicatorView.setLayoutParams(params);
    }

    /**
     * ViewPager的pageSelected监听事件
     */
    public interface OnPageSelectedListener {

        void onPageSelected(int position);
    }

    public int getCurrentPosition() {

        return currentPosition;
    }

    /** New tab titles (e.g. with counts), the tab at index highlighted; the pages stay. */
    public void updateTitles(List<String> titles, int index) {

        this.titles = titles;
        // Only the indicator width is recomputed, not its left margin, so index should match the
        // page currently shown.
        buildTabs(index);
    }

    public void setCurrentPager(int position) {

        // Changing the page runs the page-change listener, which moves the indicator and the tab
        // highlight.
        viewPager.setCurrentItem(position);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {

        pageListener = listener;
    }
}
