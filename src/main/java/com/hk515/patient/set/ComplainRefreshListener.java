package com.hk515.patient.set;

import com.hk515.view.DropdownListView;

/** Pulling the list down loads older complaints, one load at a time. */
class ComplainRefreshListener implements DropdownListView.OnHeadRefreshListener {
    private final SetComplainActivity activity;

    ComplainRefreshListener(SetComplainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // While a load is running, the header closes at once instead of starting a second load.
        if (activity.isLoading) {
            activity.listView.onRefreshComplete();
        } else {
            activity.checkLoginAndRefresh();
        }
    }
}
