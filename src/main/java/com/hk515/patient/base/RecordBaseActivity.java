/*
 * Base screen for record lists: it binds a list, title bar, pull-to-refresh layout and action
 * button from one layout, then initData prepares the list and calls loadData, which subclasses
 * override to fill it.
 */
package com.hk515.patient.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.view.TitleBar;

public class RecordBaseActivity extends BaseActivity {

    //views
    protected MyListView listView;
    protected TitleBar titleBar;
    protected SwipyRefreshLayout refreshLayout;
    protected Button actionButton;

    @Override
    protected void initView() {
        setContentView(R.layout.b_);

        listView = (MyListView) findViewById(R.id.gb);
        titleBar = (TitleBar) findViewById(R.id.ck);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        actionButton = (Button) findViewById(R.id.ps);
    }

    @Override
    public void initData() {
        // Removes dividers and adds a 10dp spacer header that cannot be selected, so items start
        // below a gap.
        listView.setDividerHeight(0);
        View headerView = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtils.dp2px(10));
        headerView.setLayoutParams(params);
        listView.addHeaderView(headerView, null, false);

        // Pull-to-refresh starts disabled; subclasses must enable it if they support refreshing.
        refreshLayout.setEnabled(false);

        loadData();
    }

    //加载数据
    protected void loadData() {}

}
