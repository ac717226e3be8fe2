/*
 * Shows the user's registration orders in four tabs: all, awaiting payment, awaiting visit and
 * awaiting review. Each tab is a RegistrationOrderFragment created with its own status argument.
 * Both the title-bar back button and the hardware back key call SysApplication.finishAll, then
 * finish this screen with a right-out animation. The activity also keeps a duplicate-free list of
 * selected positions that other code can add to, remove from and query.
 */
package com.hk515.patient.activity.visit.register.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.base.SysApplication;
import com.hk515.patient.common.view.uiView.IndicatorViewPager;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class RegistrationOrderActivity extends BaseActivity {
    /**
     * selectPosition keeps this list free of duplicates, and it holds positions in the order they
     * were added.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private IndicatorViewPager viewPager;
    private List<Fragment> fragments;

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        setContentView(R.layout.bj);

        TitleBar title = (TitleBar) findViewById(R.id.ck);
        title.setTextTitle("挂号订单");
        BaseApplication.foregroundCount = 2;

        setPageCode("GHDD1000");// 设置监控页面的名称
        viewPager = (IndicatorViewPager)findViewById(R.id.sa);

        ArrayList<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("待付款");
        titles.add("待就诊");
        titles.add("待评价");

        fragments = new ArrayList<>();
        // The arguments -1, 4, 6 and 20 pair with the four titles by index, so reordering one list
        // requires reordering the other in the same way.
        fragments.add(RegistrationOrderFragment.newInstance(-1));
        fragments.add(RegistrationOrderFragment.newInstance(4));
        fragments.add(RegistrationOrderFragment.newInstance(6));
        fragments.add(RegistrationOrderFragment.newInstance(20));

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

        viewPager.setPagerLimitCount(5);
        viewPager.setTitlesAndAdapter(titles, adapter);

        title.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other screens are finished before this one, and the same order is used in
                // dispatchKeyEvent.
                SysApplication.getInstance().finishAll();
                finish();
                activityRightOut();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is consumed here; the matching key-up and every other key go
        // on to super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            SysApplication.getInstance().finishAll();
            finish();
            activityRightOut();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void selectPosition(int position) {
        // Adding a position that is already selected does nothing.
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        }
    }

    public void deselectPosition(int position) {
        if (selectedPositions.contains(position)) {
            // The Integer cast calls remove(Object) instead of remove(int index); without it,
            // deselecting position 5 would remove the element at index 5.
            selectedPositions.remove((Integer)position);
        }
    }

    public boolean isPositionSelected(int position) {
        return selectedPositions.contains(position);
    }
}
