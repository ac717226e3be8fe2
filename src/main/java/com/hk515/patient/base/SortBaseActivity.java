/*
 * Base screen for sortable, filterable lists. initView inflates one layout holding three option
 * bars, a title bar, a list with a 1-pixel divider, a bottom area with a count text and filter and
 * sort buttons, and a refresh layout that responds to pulls at both ends. It also clears the
 * dataReady flag shared with SmartHospitalBaseActivity.
 */
package com.hk515.patient.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.entity.OptionItem;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;
import com.hk515.patient.view.TopOptionBar;

import java.util.ArrayList;

public class SortBaseActivity extends BaseActivity {

    protected MyListView listView;
    /** 标题栏 */
    protected TitleBar titleBar;
    /** 筛选数据列表 */
    protected ArrayList<OptionItem> filterItems;
    /** 排序数据列表 */
    protected ArrayList<OptionItem> sortItems;
    /** 第一个选择栏 */
    protected TopOptionBar firstOptionBar;
    /** 第二个选择栏 */
    protected TopOptionBar secondOptionBar;
    /** 第三个选择栏（可见/不可见） */
    protected TopOptionBar thirdOptionBar;
    protected LinearLayout bottomLayout;
    protected TextView countText;
    /** 筛选按钮 */
    protected View filterContainer;
    /** 排序按钮 */
    protected View sortContainer;
    protected SwipyRefreshLayout refreshLayout;
    protected View bottomView;

    /**
     * Read once in initView, so a subclass must change it before initView runs for the third bar
     * to be hidden.
     */
    protected boolean showThirdBar = true;

    /**
     * 重置数据就绪标记
     */
    protected void resetDataReady() {
        // dataReady is static, so clearing it here is seen by every SmartHospitalBaseActivity and
        // any other code reading it.
        SmartHospitalBaseActivity.dataReady = false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.bk);
        firstOptionBar = (TopOptionBar) findViewById(R.id.sc);
        secondOptionBar = (TopOptionBar) findViewById(R.id.sd);
        thirdOptionBar = (TopOptionBar) findViewById(R.id.se);
        titleBar = (TitleBar) findViewById(R.id.ck);
        bottomView = findViewById(R.id.a4z);
        listView = (MyListView) findViewById(R.id.gb);
        bottomLayout = (LinearLayout) findViewById(R.id.sb);
        countText = (TextView) findViewById(R.id.ko);
        filterContainer = findViewById(R.id.cl);
        sortContainer = findViewById(R.id.cn);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ik);
        refreshLayout.setEnabled(true);
        // BOTH lets the user pull from the top and from the bottom of the list.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setupRefresh();
        listView.setDivider(getResources().getDrawable(R.color.ad));
        listView.setDividerHeight(1);
        resetDataReady();
        // GONE removes the bar from the layout instead of only hiding it.
        thirdOptionBar.setVisibility(showThirdBar ? View.VISIBLE : View.GONE);
    }

}
