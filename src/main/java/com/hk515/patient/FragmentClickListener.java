package com.hk515.patient;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/** The title bar's back button of a BaseFragmentActivity page: closes the page with its exit animation. */
class FragmentClickListener implements View.OnClickListener {

    private final FragmentActivity activity;

    FragmentClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // Must follow finish so that closing the page uses these animations instead of the default
        // transition.
        activity.overridePendingTransition(R.anim.enter, R.anim.anim_exit);
    }
}
