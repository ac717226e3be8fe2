/*
 * Lists registration orders in four tabs inside an IndicatorViewPager, each tab a
 * RegistrationOrderFragment created with its own status code. The fragments are built once and
 * handed out by position through a FragmentPagerAdapter. The activity also keeps a list of
 * distinct status codes behind addStatusCode, removeStatusCode and hasStatusCode. Both the
 * title-bar back arrow and the hardware back key call SysApplication's finishAll, then finish this
 * activity and call activityRightOut.
 */
package com.hk515.patient.mine.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.SysApplication;
import com.hk515.patient.view.IndicatorViewPager;
import com.hk515.patient.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约挂号订单列表
 */
public class RegistrationOrderActivity extends BaseActivity {


    private List<Fragment> fragments;
    private IndicatorViewPager viewPager;
    /**
     * Holds distinct status codes in insertion order; it starts empty on each new instance.
     */
    private ArrayList<Integer> statusCodes = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.bj);
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("挂号订单");
        setPageCode("GHDD1000");
        viewPager = (IndicatorViewPager) findViewById(R.id.sa);
        ArrayList<String> tabTiles = new ArrayList<>();
        tabTiles.add("全部");
        tabTiles.add("待付款");
        tabTiles.add("待就诊");
        tabTiles.add("待评价");
        fragments = new ArrayList<>();

        // Fragment order must match tabTiles, since adapter position i is shown under title i; for
        // example, position 2 is the fragment built with 6, under the third title.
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
                // The same fragment instances from the list are returned on every call rather than
                // new ones.
                return fragments.get(position);
            }
        };
        viewPager.setPagerLimitCount(5);
        viewPager.setup(tabTiles, adapter);


        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysApplication.getInstance().finishAll();
                finish();
                activityRightOut();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only calls the superclass.
        super.onCreate(savedInstanceState);


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press runs the exit once and not again on ACTION_UP;
        // returning true keeps the superclass from also handling the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //按了物理返回键的处理
            SysApplication.getInstance().finishAll();
            finish();
            activityRightOut();
            return true;
        }
        return super.dispatchKeyEvent(event);

    }


    /**
     * 添加查询条件
     */
    public void addStatusCode(int statusCode) {
        // The contains check keeps codes distinct: calling addStatusCode(4) twice leaves one 4.
        if (!statusCodes.contains(statusCode))
            statusCodes.add(statusCode);
    }

    /**
     * 移除查询条件
     */
    public void removeStatusCode(int statusCode) {
        // The Integer cast selects remove(Object). Without it, removeStatusCode(20) would call
        // remove(int) and try to delete index 20.
        if (statusCodes.contains(statusCode))
            statusCodes.remove((Integer) statusCode);
    }

    /**
     * 查询条件是否有
     */
    public boolean hasStatusCode(int statusCode) {
        return statusCodes.contains(statusCode);
    }
}
