/*
 * After a login, marks the record page as loading and requests its logs again into the list's own
 * items.
 */
package com.hk515.patient.set;

import com.hk515.patient.request.ChangePwdRequest;
import com.hk515.util.ActivityUtils;

/** Logged in: the record is loaded again into the list. */
class DossierLoginCallback implements ActivityUtils.LoginCallback {
    private final SetDossierActivity activity;

    DossierLoginCallback(SetDossierActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin() {
        // Set before the request, so a pull to refresh in the meantime is turned away.
        activity.loading = true;
        // The request is kept on the page, and its reply goes to a new DossierHandler.
        activity.pendingRequest = ChangePwdRequest.getDossiers(activity, new DossierHandler(activity), activity.adapter.items,
                activity.patientDossier, 8007, "SZ1100");
    }
}
