/*
 * Hosts two swipeable pages, favourite doctors and service doctors, under one title bar with a tab
 * indicator. Titles and fragments are filled in the same order, so tab 0 matches
 * FavoriteDoctorFragment and tab 1 matches ServiceDoctorFragment. Page selections are reported as
 * actions. Activity results with RESULT_OK are passed on to the fragment of the visible page.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.view.uiView.IndicatorViewPager;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyDoctorActivity extends BaseActivity {
    private List<Fragment> fragments;
    private IndicatorViewPager viewPager;
    private ArrayList<String> titles;

    @Override
    protected void initView() {
        setContentView(R.layout.bj);
        setPageCode("WDYS1000");
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("我的医生");
        viewPager = (IndicatorViewPager) findViewById(R.id.sa);

        titles = new ArrayList<>();
        // Title indexes must match the fragment order below.
        titles.add(0, "收藏的医生");
        titles.add(1, "服务的医生");

        fragments = new ArrayList<>();
        fragments.add(FavoriteDoctorFragment.newInstance());
        fragments.add(ServiceDoctorFragment.newInstance());

        // The adapter returns the prebuilt instances, so each page keeps its own fragment object.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setTitlesAndAdapter(titles, adapter);
        viewPager.setOnPageSelectedListener(new IndicatorViewPager.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 reports the favourites code, and any other page reports the service code.
                DataReportManager.getInstance().reportAction(position == 0 ? "WD130011" : "WD140011");
            }
        });
        viewPager.setCurrentPager(0);
        // Reports the favourites page once at start, since the pager opens on page 0.
        DataReportManager.getInstance().reportAction("WD130011");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, and only to the visible page's fragment; the
        // favourites list uses this to drop a doctor after returning from the home page.
        if (viewPager != null && resultCode == RESULT_OK) {
            int currentPos = viewPager.getCurrentPosition();
            Fragment fragment = fragments.get(currentPos);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
