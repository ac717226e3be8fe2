/*
 * Records the patient picked from the popup list in BespeakConfirmActivity's shared fields, shows
 * the name on the form and closes the popup.
 */
package com.hk515.patient.smart_hospital;

import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.FamilyInfo;

/** A patient chosen: the document kind chosen for the one before is cleared (its popup is rebuilt). */
class FamilyItemClickListener implements AdapterView.OnItemClickListener {

    private final BespeakConfirmActivity activity;

    FamilyItemClickListener(BespeakConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FamilyInfo family = (FamilyInfo) parent.getItemAtPosition(position);
        // Reference comparison: a different entry resets the document kind id to 0, blanks its
        // text and drops its popup so the next one is built for this patient, while re-picking the
        // same entry keeps them.
        if (family != activity.selectedFamily) {
            activity.cardTypeId = 0;
            activity.txtCardType.setText("");
            activity.cardTypePopup = null;
        }
        activity.selectedFamily = family;
        activity.familyId = family.getFamilyId();
        activity.familyName = family.getFamilyName();
        activity.txtFamilyName.setText(activity.familyName);
        activity.familyPopup.dismiss();
    }
}
