/*
 * Delays a ViewPager page's loading until the fragment is both resumed and visible to the user.
 * Either onResume or setUserVisibleHint can complete that condition, whichever comes last. The
 * first time it holds, lazyLoad runs; after that, onPageVisible runs. Requests sent with the
 * class-name tag are cancelled when the view is destroyed.
 */
package com.hk515.patient.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk515.patient.common.baseModule.request.HttpManager;

/**
 * 封装ViewPager加载Fragment数据
 */
public abstract class BasePagerFragment extends Fragment {
    /**
     * 页面是否已经加载
     */
    private boolean loaded;

    /**
     * Both are needed because ViewPager can set the visibility hint before the fragment is
     * resumed.
     */
    private boolean resumed, visible;

    protected String tag = this.getClass().getSimpleName();

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset in onCreate, so a recreated fragment loads its data again.
        loaded = false;
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (visible) {
            if (!loaded) {
                loaded = true;
                lazyLoad();
            } else {
                onPageVisible();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public abstract void lazyLoad();

    public abstract void onPageVisible();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only requests registered under this tag are cancelled.
        HttpManager.getInstance(getActivity()).cancel(tag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // For example, if the hint arrives before onResume, nothing runs here, and onResume then
        // calls lazyLoad.
        if (isVisibleToUser && resumed) {
            if (!loaded) {
                loaded = true;
                lazyLoad();
            } else {
                onPageVisible();
            }
        }
    }
}
