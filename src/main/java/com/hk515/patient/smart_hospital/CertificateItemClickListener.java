/*
 * Handles a tap in GetSurveyReport's certificate type list. It records the tapped type's id and
 * name on the activity, which CertificateConfirmClickListener later saves, and marks that row
 * alone as checked in the adapter's checkedStates.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.CertificateInfo;

/**
 * A tapped row becomes the one checked certificate type (the list's header row is not one).
 */
final class CertificateItemClickListener implements AdapterView.OnItemClickListener {

    private final GetSurveyReport activity;

    CertificateItemClickListener(GetSurveyReport activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are skipped by offset; with one header, position 0 gives -1 and is ignored,
        // and position 1 is certificate 0.
        int index = position - activity.certificateList.getHeaderViewsCount();
        if (index < 0 || index >= activity.certificates.size()) {
            return;
        }
        CertificateInfo certificate = activity.certificates.get(index);
        activity.selectedCertificateId = certificate.getCertificateID();
        activity.selectedCertificateName = certificate.getCertificateName();
        // Every index is rewritten, so a previously checked row is cleared.
        for (int i = 0; i < activity.certificates.size(); i++) {
            activity.adapter.checkedStates.put(i, i == index);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
