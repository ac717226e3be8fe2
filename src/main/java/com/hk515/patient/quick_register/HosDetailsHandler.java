/*
 * Copies the details reply's hospitalInfo texts into the page's fields and then calls
 * checkAndShowDetails to display them. Any arg1 other than 1 shows the retry prompt instead.
 */
package com.hk515.patient.quick_register;

import android.os.Handler;
import android.os.Message;

import com.hk515.util.ActivityUtils;

/** The hospital details reply (5005): the texts are shown, a failure offers to try again. */
class HosDetailsHandler extends Handler {

    private final HosDetailsActivity activity;

    HosDetailsHandler(HosDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 5005) {
            return;
        }
        // The progress closes for both outcomes, before the branch.
        ActivityUtils.dismissProgress(activity);
        if (msg.arg1 == 1) {
            // The reply's data is read from the activity's hospitalInfo, not from msg.obj.
            activity.description = activity.hospitalInfo.getHosDescription();
            activity.telephone = activity.hospitalInfo.getTelephone();
            activity.address = activity.hospitalInfo.getHospitalAddress();
            activity.busLine = activity.hospitalInfo.getBusLine();
            activity.checkAndShowDetails();
        } else {
            activity.showPermissionDialog();
        }
    }
}
