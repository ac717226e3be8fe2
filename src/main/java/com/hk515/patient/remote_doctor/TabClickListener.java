/*
 * Switches the remote-doctor main screen between its three fragments. The clicked view's id picks
 * the fragment. After switchFragment runs, the activity's currentFragment and selectedTabId record
 * the new tab.
 */
package com.hk515.patient.remote_doctor;

import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseFragment;

/** The 医院 / 科室 / 医生 tabs: the tab's fragment is shown in R.id.vp. */
class TabClickListener implements View.OnClickListener {

    private final RemoteDoctorMainActivity activity;

    TabClickListener(RemoteDoctorMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BaseFragment next;
        if (v.getId() == R.id.remote_btn_dpt) {
            next = activity.departmentFragment;
        } else if (v.getId() == R.id.remote_btn_doc) {
            next = activity.doctorFragment;
        } else {
            // Any id other than the department and doctor buttons falls through to the hospital
            // fragment.
            next = activity.hospitalFragment;
        }
        // Tapping the tab already shown returns early, so nothing is switched or reselected.
        if (next == activity.currentFragment) {
            return;
        }
        activity.switchFragment(activity.tabIds, activity.currentFragment, next, R.id.vp, v.getId());
        v.setSelected(true);
        // currentFragment is updated only after the switch, because switchFragment receives the
        // old value as the fragment to leave.
        activity.currentFragment = next;
        activity.selectedTabId = v.getId();
    }
}
