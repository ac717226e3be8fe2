package com.hk515.patient.set;

import com.hk515.view.ListViewNew;

/** Pull to refresh: reloads the record when a user is logged in and no load is running. */
class DossierRefreshListener implements ListViewNew.OnHeadRefreshListener {
    private final SetDossierActivity activity;

    DossierRefreshListener(SetDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (activity.loading) {
            // The header is still closed here, or it would keep spinning while the running load
            // finishes.
            activity.dossierList.onRefreshComplete();
            return;
        }
        activity.checkLoginAndRefresh();
    }
}
