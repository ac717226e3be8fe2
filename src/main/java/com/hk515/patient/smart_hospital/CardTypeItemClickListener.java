/*
 * Applies a pick from the document-kind popup: the chosen CertificateInfo's id and name go into
 * the booking activity's cardTypeId and txtCardType, and then the popup closes.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.CertificateInfo;

import java.util.List;

/** A document kind chosen for the patient. */
class CardTypeItemClickListener implements AdapterView.OnItemClickListener {

    private final BespeakConfirmActivity activity;
    private final List<CertificateInfo> cardTypes;

    CardTypeItemClickListener(BespeakConfirmActivity activity, List<CertificateInfo> cardTypes) {
        this.activity = activity;
        this.cardTypes = cardTypes;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes cardTypes directly, so this must be the same list, in the same
        // order, that the popup shows.
        CertificateInfo kind = cardTypes.get(position);
        // Narrowing to int keeps only the low 32 bits of the id.
        activity.cardTypeId = (int) kind.getCertificateID();
        activity.txtCardType.setText(kind.getCertificateName());
        activity.cardTypePopup.dismiss();
    }
}
