/*
 * Opens the inherited patient update page as the main patient by setting EXTRA_MAIN_PATIENT before
 * calling the inherited initView.
 */
package com.hk515.patient.activity.user.patientInfo;

/**
 * 确认实名资料页：支付插件返回资料不符（2021）时打开，即主就诊人（本人）资料的查看和修改页
 */
public class EnsureInfoActivity extends UpdatePatientInfoActivity {

    @Override
    protected void initView() {
        getIntent().putExtra("EXTRA_MAIN_PATIENT", true);
        super.initView();
    }
}
