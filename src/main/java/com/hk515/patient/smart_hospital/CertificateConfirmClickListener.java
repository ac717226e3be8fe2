package com.hk515.patient.smart_hospital;

import android.view.View;

/**
 * 确定: keeps the checked certificate type in "tempfile", where the page that asked reads it on
 * return, and closes the list.
 */
final class CertificateConfirmClickListener implements View.OnClickListener {

    private final GetSurveyReport activity;

    CertificateConfirmClickListener(GetSurveyReport activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // apply writes to disk in the background but updates memory at once, so the asking page
        // reads the new values on its return.
        activity.getSharedPreferences("tempfile", GetSurveyReport.MODE_PRIVATE).edit()
                .putLong("certificateID", activity.selectedCertificateId)
                .putString("certificateName", activity.selectedCertificateName)
                .apply();
        activity.finish();
    }
}
