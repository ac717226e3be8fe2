package com.hk515.patient.smart_hospital;

import android.view.View;

import com.hk515.entity.DepartmentInfo;

/**
 * A tap on a department: an open one closes; a closed one asks for its doctors (the spinner shows
 * until they come, then DepartmentHandler opens the group).
 */
final class DepartmentGroupClickListener implements View.OnClickListener {

    private final DepartmentExListViewActivity.DepartmentAdapter adapter;
    /**
     * This is the group's state when the listener was built; it is not read again at click time.
     */
    private final boolean expanded;
    private final int groupPosition;
    private final DepartmentExListViewActivity.GroupViewHolder holder;

    DepartmentGroupClickListener(DepartmentExListViewActivity.DepartmentAdapter adapter, boolean expanded,
                                 int groupPosition, DepartmentExListViewActivity.GroupViewHolder holder) {
        this.adapter = adapter;
        this.expanded = expanded;
        this.groupPosition = groupPosition;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's context must be the department page, or the cast fails.
        DepartmentExListViewActivity activity = (DepartmentExListViewActivity) v.getContext();
        if (expanded) {
            activity.expandableList.collapseGroup(groupPosition);
            return;
        }
        // The id is stored so the reply handler knows which group to open when the doctors arrive.
        activity.departmentId = ((DepartmentInfo) adapter.getGroup(groupPosition)).getDepartmentId();
        // The spinner shows on this row until a reply hides every row's spinner.
        holder.progressBar.setVisibility(View.VISIBLE);
        adapter.queryDoctors();
    }
}
