/*
 * Applies the department page's replies to DepartmentExListViewActivity on the main looper,
 * holding the activity weakly so that messages arriving after it is gone are dropped. Each message
 * first hides every visible row's spinner; a non-null obj is shown as a toast and ends the
 * handling. A 5003 reply creates the adapter over departments, while 4007 and 5004 refresh it and
 * open the group whose id matches departmentId, which DepartmentGroupClickListener sets.
 */
package com.hk515.patient.smart_hospital;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.hk515.patient.R;

import java.lang.ref.WeakReference;

/**
 * Replies of the department page: 5003 the departments (the list gets its adapter), 4007 / 5004
 * the doctors of the department asked for (its group opens). A failure carries the message as obj.
 */
final class DepartmentHandler extends Handler {

    private final WeakReference<DepartmentExListViewActivity> ref;

    DepartmentHandler(DepartmentExListViewActivity activity) {
        super(Looper.getMainLooper());
        ref = new WeakReference<DepartmentExListViewActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        DepartmentExListViewActivity a = ref.get();
        if (a == null) {
            return;
        }
        // Spinners are hidden before the failure check, so a failed request does not leave one
        // spinning.
        hideProgress(a);
        if (msg.obj != null) {
            a.showToast(msg.obj.toString());
            return;
        }
        switch (msg.what) {
            case 5003:
                a.adapter = a.new DepartmentAdapter(a, a.departments);
                a.expandableList.setAdapter(a.adapter);
                break;
            case 4007:
            case 5004:
                // These cases use a.adapter, so they depend on a 5003 reply having created it
                // first.
                a.adapter.notifyDataSetChanged();
                // Every department whose id matches is expanded, not just the first.
                for (int i = 0; i < a.departments.size(); i++) {
                    if (a.departments.get(i).getDepartmentId() == a.departmentId) {
                        a.expandableList.expandGroup(i);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void hideProgress(DepartmentExListViewActivity a) {
        // Only the child views the list currently holds are walked, so rows without a view are not
        // touched.
        for (int i = 0; i < a.expandableList.getChildCount(); i++) {
            View bar = a.expandableList.getChildAt(i).findViewById(R.id.pbar);
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
        }
    }
}
