/*
 * Checks one certificate type and keeps its id and name in the activity, where the confirm button
 * reads them to save.
 */
package com.hk515.patient.user;

import android.view.View;
import android.widget.AdapterView;

/** A tap checks that certificate type only. */
class CertificateItemClickListener implements AdapterView.OnItemClickListener {

    private final ChoiceCertificateActivity activity;

    CertificateItemClickListener(ChoiceCertificateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header rows, so subtracting them gives the index into
        // certificates. With one header, position 3 is index 2. A tap on a header gives a negative
        // index and is ignored.
        int index = position - activity.listView.getHeaderViewsCount();
        if (index < 0 || index >= activity.certificates.size()) {
            return;
        }
        // Every row's state is rewritten, so exactly one stays checked.
        for (int i = 0; i < activity.certificates.size(); i++) {
            activity.adapter.checkedStates.put(i, i == index);
        }
        activity.selectedCertificateId = activity.certificates.get(index).getCertificateID();
        activity.selectedCertificateName = activity.certificates.get(index).getCertificateName();
        activity.adapter.notifyDataSetChanged();
    }
}
