/*
 * Hosts FavoriteHospitalFragment under a "我的医院" title bar, placing it into the layout's container
 * during initView.
 */
package com.hk515.patient.activity.visit.doctor.favorite;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.view.uiView.TitleBar;

public class MyHospitalActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.ff);
        TitleBar titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("我的医院");

        setPageCode("WDSC1000");

        FavoriteHospitalFragment fragment = FavoriteHospitalFragment.newInstance();
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of it being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.a6q, fragment).commitAllowingStateLoss();
    }
}
