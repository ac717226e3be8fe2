/*
 * Intro pager: four inflated guide layouts are handed to GuidePagerAdapter along with this
 * activity, and the activity listens for page changes to record the selected index.
 */
package com.hk515.patient;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.hk515.d.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private List<View> pageViews;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<View>();
        // Inflated with no parent, so the adapter decides where each page is attached.
        pageViews.add(inflater.inflate(R.layout.guide_item1, null));
        pageViews.add(inflater.inflate(R.layout.guide_item2, null));
        pageViews.add(inflater.inflate(R.layout.guide_item3, null));
        pageViews.add(inflater.inflate(R.layout.guide_item4, null));
        pagerAdapter = new GuidePagerAdapter(pageViews, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager_guide);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Stores position only when it is a valid index of pageViews, 0 to 3 with four pages, and
     * differs from the stored one.
     */
    private void updateCurrentPage(int position) {
        if (position >= 0 && position <= (pageViews.size() - 1) && currentPage != position) {
            currentPage = position;
        }
    }

    /**
     * Required by the listener interface; the scroll callbacks do nothing here.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateCurrentPage(position);
    }
}
