/*
 * Shows a doctor's disease specialty and its detail text, both passed in as intent extras, on a
 * page tagged with the page code YSZY1100.
 */
package com.hk515.patient.advice;

import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.view.TitleBar;

public class DoctorGoodAtDetail extends BaseActivity {

    private TitleBar titleBar;
    private TextView diseaseView;
    private TextView detailView;

    @Override
    protected void initView() {
        setContentView(R.layout.ai);
        setPageCode("YSZY1100");
        titleBar = (TitleBar) findViewById(R.id.ck);
        diseaseView = (TextView)findViewById(R.id.j9);
        detailView = (TextView) findViewById(R.id.j_);
    }

    @Override
    public void initData() {
        super.initData();
        String disease = getIntent().getStringExtra("Doctor_Disease");
        String detail = getIntent().getStringExtra("Doctor_Detail");
        // Each extra is applied only when it is non-empty, so a missing or empty value leaves the
        // view's existing text in place.
        if (!StringUtils.isEmpty(detail)) {
            detailView.setText(detail);
        }
        if (!StringUtils.isEmpty(disease)) {
            diseaseView.setText(disease);
        }
    }
}
