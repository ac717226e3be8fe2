/*
 * Displays a doctor's expertise. The disease summary and the detailed description arrive as intent
 * extras and are placed into two text views.
 */
package com.hk515.patient.activity.visit.doctor.info;

import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.TitleBar;

/**
 * 我的医生-医生主页-擅长详情
 */
public class DoctorGoodAtDetail extends BaseActivity {
    //头布局
    private TitleBar titleBar;
    //擅长病例描述
    private TextView diseaseView;
    //擅长详情
    private TextView detailView;

    @Override
    protected void initView() {
        setContentView(R.layout.ai);

        setPageCode("YSZY1100");

        detailView = (TextView) findViewById(R.id.j_);
        diseaseView = (TextView) findViewById(R.id.j9);
        // The title bar is only looked up here; no title text is set on it.
        titleBar = (TitleBar) findViewById(R.id.ck);

    }


    @Override
    public void initData() {
        super.initData();
        String disease = getIntent().getStringExtra("Doctor_Disease");
        String detail = getIntent().getStringExtra("Doctor_Detail");
        // An absent or empty extra leaves that view with its layout text, so each of the two
        // fields is set independently.
        if (!StringUtils.isEmpty(detail)) {
            detailView.setText(detail);
        }
        if (!StringUtils.isEmpty(disease)) {
            diseaseView.setText(disease);
        }

    }

}
