package com.hk515.patient.visit.inspection;

import com.hk515.patient.common.view.uiView.TopOptionBar;

/** The report type picked above InspectionActivity's list (1 check, 2 inspection) reloads the list. */
class ReportTypeSelectListener implements TopOptionBar.OptionIdListener {

    private final InspectionActivity activity;

    ReportTypeSelectListener(InspectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionIdChanged(String id) {
        // The option id must be a decimal number; other text throws NumberFormatException here.
        activity.checkType = Integer.parseInt(id);
        activity.reloadData();
    }
}
