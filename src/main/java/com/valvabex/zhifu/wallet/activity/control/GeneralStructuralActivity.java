/*
 * Subclasses override the empty hooks, and the base class supplies only the call order and the
 * back handling.
 */
package com.valvabex.zhifu.wallet.activity.control;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 钱包页面的基类：onCreate 中依次调用 initData、initView、initListener、afterInitView；
 * 返回键和标题栏返回按钮调用 goBack，默认交给 onBack（关闭页面）。
 */
public abstract class GeneralStructuralActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initListener();
        // afterInitView runs last, after the views and listeners exist, so it can work with both.
        afterInitView();
    }

    /** 读取 Intent 参数 */
    public void initData() {
    }

    /** 设置布局、查找控件 */
    public void initView() {
    }

    public void initListener() {
    }

    public void afterInitView() {
    }

    /** 返回：默认调用 onBack */
    public void goBack() {
        onBack();
    }

    /** 默认关闭页面 */
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so overriding goBack or onBack fully replaces the
        // default finish.
        goBack();
    }

    public Activity getActivity() {
        return this;
    }
}
