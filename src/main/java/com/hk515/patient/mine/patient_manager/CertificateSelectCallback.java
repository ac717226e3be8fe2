/*
 * Applies a pick from the update form's certificate popup: the popup closes, the option's id is
 * written to the patient as an int, the bar shows the name, and Save turns on.
 */
package com.hk515.patient.mine.patient_manager;

import com.hk515.patient.activity.base.callback.IndexCallback;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.OptionItem;

/** A new certificate type is kept in the patient and shown. */
class CertificateSelectCallback implements IndexCallback {

    private final UpdatePatientActivity activity;

    CertificateSelectCallback(UpdatePatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        ListPopupWindowUtils.dismiss();
        OptionItem type = activity.certificateOptions.get(index);
        // Item ids are strings; an id that is not a decimal integer makes parseInt throw
        // NumberFormatException before the bar or Save change.
        activity.patient.setIdentityCardType(Integer.parseInt(type.getItemId()));
        activity.certificateBar.setRightText(type.getItemName());
        activity.enableSaveButton();
    }
}
