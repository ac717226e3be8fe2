package com.hk515.patient.mine;

import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseFragment;

/** A tab button shows its page (消息 or 已订服务) in place of the current one and is marked selected. */
final class TabClickListener implements View.OnClickListener {

    private final MineMainActivity activity;

    TabClickListener(MineMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseFragment tab = v.getId() == R.id.btn_message ? activity.messageFragment : activity.orderFragment;
        if (tab == activity.currentTab) {
            return;
        }
        activity.switchFragment(activity.tabButtonIds, activity.currentTab, tab, R.id.vp, v.getId());
        v.setSelected(true);
        activity.currentTab = tab;
    }
}
